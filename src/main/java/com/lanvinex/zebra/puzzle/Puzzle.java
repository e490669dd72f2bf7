/*
 * Models a logic grid puzzle in which each row holds a permutation of 0..cols-1 across the column
 * positions. The hidden solution lives in values, each cell's remaining candidates in items, and
 * the count of those candidates in possibilitiesNum. Generation shuffles a solution, then adds
 * random clues until propagation through applyRules pins every cell, then drops clues that are not
 * needed. set and exclude narrow candidates and then call maintain, which spreads the result
 * across the row. Puzzles round-trip through a short code string.
 */
package com.lanvinex.zebra.puzzle;

import com.lanvinex.zebra.puzzle.rule.LeftRule;
import com.lanvinex.zebra.puzzle.rule.NextRule;
import com.lanvinex.zebra.puzzle.rule.PositionRule;
import com.lanvinex.zebra.puzzle.rule.Rule;
import com.lanvinex.zebra.puzzle.rule.SameRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Puzzle implements Serializable {

	private static final long serialVersionUID = 6827513801462950617L;
	
	
	/**
	 * Alphabet for the code string: the character at index a*8+b stands for the number pair (a,
	 * b), so every encoded number must lie in 0..7.
	 */
	private static final String LETTERS="+/abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * items[row][col][p] stays true while value p is still possible for that cell;
	 * possibilitiesNum must equal the number of true flags.
	 */
	private boolean[][][] items;
	private int[][] possibilitiesNum;
	private int[][] values;
	
	/**
	 * Snapshot for saveState/restoreState; reset clears it, so a restore after a reset does
	 * nothing.
	 */
	private boolean[][][] savedItems;
	
	private int rows;
	private int cols;
	
	private List<Rule> rules;
	
	/**
	 * Drives rule selection in addARule; the shuffle in generatePuzzle does not draw from it.
	 */
	Random random = new Random();
	
	
	public Puzzle(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		
		init();
		// generate ends with reset, so the caller starts with every candidate open.
		generate();
	}
	
	/**
	 * Rebuilds a puzzle from toStringCode output and recovers the solution by deduction alone, so
	 * the rules must pin every cell. For example, a first character at index 45 gives rows 5 and
	 * cols 5.
	 */
	public Puzzle(String code) {
		List<Integer> output = new ArrayList<Integer>();
		
		for(int i = 0; i < code.length(); i++) {
			final int idx = LETTERS.indexOf(code.charAt(i));
			output.add(idx / 8);
			output.add(idx % 8);
		}
		
		rows = output.remove(0);
		cols = output.remove(0);
		
		init();
		
		// A 7 where a rule type is expected is the padding added by toStringCode. Types run from 0
		// to 3; a PositionRule takes three numbers and the other kinds take four.
		while(output.size() != 0 && output.get(0) != 7) {
			final int type = output.remove(0);
			
			if(type == 0) {
				final int row = output.remove(0); 
				final int col = output.remove(0);
				final int value = output.remove(0);
				
				rules.add(new PositionRule(row, col, value));
			}
			else if(type == 1) {
				final int row1 = output.remove(0);
				final int val1 = output.remove(0);
				final int row2 = output.remove(0);
				final int val2 = output.remove(0);
				
				rules.add(new SameRule(row1, val1, row2, val2));
			}
			else if(type == 2) {
				final int row1 = output.remove(0);
				final int val1 = output.remove(0);
				final int row2 = output.remove(0);
				final int val2 = output.remove(0);
				
				rules.add(new NextRule(row1, val1, row2, val2));
			}
			else if(type == 3) {
				final int rowL = output.remove(0);
				final int valL = output.remove(0);
				final int rowR = output.remove(0);
				final int valR = output.remove(0);
				
				rules.add(new LeftRule(rowL, valL, rowR, valR));
			}
		}
		
		applyRules();
		
		// After propagation every cell must have exactly one candidate, which becomes its solution
		// value; otherwise the code is rejected. The reset below then reopens the board for play.
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				if(getPossibilitiesNum(row, col) == 1) {
					values[row][col] = getFirstPossibility(row, col);
				}
				else throw new RuntimeException("Puzzle cannot be solved");
			}
		reset();
	}
	
	private void init() {
		items = new boolean[rows][cols][cols];
		possibilitiesNum = new int[rows][cols];
		values = new int[rows][cols];
		rules = new ArrayList<Rule>();
		reset();
	}
	
	private boolean readItem(int row, int col, int poss) {
		return items[row][col][poss];
	}
	
	private void writeItem(int row, int col, int poss, boolean val) {
		items[row][col][poss] = val;
	}
	
	public int getRows() {
		return rows;
	}
	
	public int getCols() {
		return cols;
	}
	
	public List<Rule> getRules() {
		return rules;
	}
	
	/**
	 * Opens all cols candidates in every cell and discards any saved snapshot.
	 */
	public void reset() {
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				possibilitiesNum[row][col] = cols;
				
				for(int p = 0; p < cols; p++)
					writeItem(row, col, p, true);
			}
		savedItems = null;
	}
	
	/**
	 * Fixes value at (row, col) and removes it from every other column of the row, decrementing
	 * counts wherever it was possible. The loop also decrements the cell's own count, so that
	 * count is then forced back to 1. Does nothing on a cell already down to one candidate.
	 */
	public void set(int row, int col, int value) {
		if(possibilitiesNum[row][col] > 1) {
			for(int p = 0; p < cols; p++)
				writeItem(row, col, p, p == value);
			for(int c = 0; c < cols; c++) {
				if(readItem(row, c, value)) possibilitiesNum[row][c]--;
				writeItem(row, c, value, c == col);
			}
				
			possibilitiesNum[row][col] = 1;
		
			maintain(row);
		}
	}
	
	/**
	 * Ignores values that are already excluded, so each candidate is counted down only once.
	 */
	public void exclude(int row, int col, int value) {
		if(readItem(row, col, value)) {
			possibilitiesNum[row][col]--;
			writeItem(row, col, value, false);
			
			maintain(row);
		}
	}
	
	/**
	 * Makes two row-level deductions. A cell with a single candidate removes that value from the
	 * other cells, and a value possible in only one cell is set there. Both recurse through
	 * exclude and set, so one call can cascade along the row; for example, with cols 3, if value 2
	 * remains only in column 0, set(row, 0, 2) runs.
	 */
	private void maintain(int row) {
		for(int c = 0; c < cols; c++) {
			if(possibilitiesNum[row][c] == 1) {
				int p = getFirstPossibility(row, c);
				for(int cc = 0; cc < cols; cc++)
					if(c != cc) exclude(row, cc, p);
			}
		}
		
		// counts[p] is the number of columns where p is still possible; it is taken once, before
		// the set calls below.
		int [] counts = new int[cols];
		
		for(int c=0; c < cols; c++)
			for(int p=0; p < cols; p++)
				if(readItem(row, c, p)) counts[p]++;
		
		for(int c = 0; c < cols; c++) {
			for(int p = 0; p < cols; p++) {
				if(counts[p] == 1 && readItem(row, c, p) &&	possibilitiesNum[row][c] > 1)
					set(row, c, p);
			}
		}
	}
	
	/**
	 * Writes one line per row and one tab-separated field per cell, listing that cell's remaining
	 * candidates as digits.
	 */
	public String possibilitiesToString() {
		String s = "";
		for(int row = 0; row < rows; row++) {
			for(int col = 0; col < cols; col++) {
				for(int p = 0; p < cols; p++)
					if(readItem(row, col, p)) s += p;
				
				s += "\t";
			}
			s += "\n";
		}
		return s;
	}
	
	public boolean isExcluded(int row, int col, int value) {
		return readItem(row, col, value) == false;
	}
	
	public int getPossibilitiesNum(int row, int col) {
		return possibilitiesNum[row][col];
	}
	
	/**
	 * Returns the lowest remaining candidate, or -1 when the cell has none.
	 */
	public int getFirstPossibility(int row, int col) {
		for(int p = 0; p < cols; p++)
			if(readItem(row, col, p)) return p;
		return -1;
	}
	
	public void generate() {
		generatePuzzle();
		generateRules();
		reset();
	}
	
	/**
	 * Each row gets its own shuffle of 0..cols-1, so every row is a permutation.
	 */
	public void generatePuzzle() {
		List<Integer> numbers = new ArrayList<Integer>();
		
		for(int i = 0; i < cols; i++) numbers.add(i);
		
		for(int row = 0; row < rows; row++) {
			Collections.shuffle(numbers);
			for(int col = 0; col < cols; col++)
				values[row][col] = numbers.get(col);
		}
	}
	
	@Override
	public String toString() {
		String s = "";
		for(int row = 0; row  <  rows; row++) {
			for(int col = 0; col < cols; col++) {
				s += values[row][col] + "\t";
			}
			s += "\n";
		}
		return s;
	}
	
	/**
	 * Starts from an empty rule list and a fresh board, adds random clues with propagation after
	 * each until every cell is pinned, then prunes.
	 */
	private void generateRules() {
		rules.clear();
		reset();
		
		while(isSolved() == false) {
			addARule();
			applyRules();
		}
		
		removeUnnecessaryRules();
	}
	
	/**
	 * Takes out the first rule and re-solves from scratch. If the rest still solve the puzzle, the
	 * rule is dropped and the counter restarts; otherwise it goes to the end of the list. The loop
	 * stops after more consecutive rules than remain have been kept, so each surviving rule has
	 * been tested since the last drop.
	 */
	private void removeUnnecessaryRules() {
		int unsolvedCount = 0;

		do {
			reset();
			final Rule r = rules.remove(0);
			applyRules();
			
			if(isSolved()) {
				unsolvedCount = 0;
			}
			else {
				rules.add(r);
				unsolvedCount++;
			}
			
		} while(unsolvedCount <= rules.size());
	}
	
	private void addARule() {
		Rule rule = null;
		
		// The kind is drawn once: 0 gives Position, 1-2 Same, 3-4 Next and 5-6 Left, so Position
		// has weight 1 of 7 and each other kind 2 of 7. The retry loop redraws only rows and
		// columns.
		final int type = random.nextInt(7);
		
		do {
			final int row1 = random.nextInt(rows);
			final int row2 = random.nextInt(rows);
			
			int col1 = random.nextInt(cols);
			
			switch(type) {
			case 0: // Position
				// Each case builds a rule only when at least one of the cells it involves is not
				// yet pinned.
				if(possibilitiesNum[row1][col1] != 1)
					rule = new PositionRule(row1, col1, values[row1][col1]);
				break;
			case 1: // Same
			case 2:
				if(row1 != row2) {
					if(possibilitiesNum[row1][col1] != 1
							|| possibilitiesNum[row2][col1] != 1)
						rule = new SameRule(row1, values[row1][col1], row2, values[row2][col1]);
				}
				break;
			case 3: // Next
			case 4:
			{
				// Picks a neighbouring column, col1-1, or 1 when col1 is 0; for example col1 3
				// gives col2 2. The coin flip decides which of the two comes first.
				int col2 = col1 == 0? 1 : col1 - 1;
				if(random.nextBoolean()) {
					int tmp = col1;
					col1 = col2;
					col2 = tmp;
				}
				
				if(possibilitiesNum[row1][col1] != 1
						|| possibilitiesNum[row2][col2] != 1)
					rule = new NextRule(row1, values[row1][col1], row2, values[row2][col2]);
				break;
			}
			case 5: // left
			case 6:
			{
				int col2 = random.nextInt(cols);
				
				if(col1 != col2) {
					if(possibilitiesNum[row1][col1] != 1
							|| possibilitiesNum[row2][col2] != 1) {
						// Orders the columns so the first value is the one further left; for
						// example columns 4 and 1 become 1 and 4.
						if(col1 > col2) {
							int tmp = col1;
							col1 = col2;
							col2 = tmp;
						}
						rule = new LeftRule(row1, values[row1][col1], row2, values[row2][col2]);
					}
				}
				break;
			}
			default:
				break;
			}
		}while(rule == null);
		
		rules.add(rule);
	}
	
	/**
	 * Flattens the candidates by row, then column, then value, so each flag sits at
	 * (row*cols+col)*cols+p; used to detect change.
	 */
	private boolean[] toBooleanArray() {
		boolean[] ret = new boolean[rows * cols * cols];
		int idx = 0;
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				for(int p = 0; p < cols; p++) {
					ret[idx++] = readItem(row, col, p);
				}
			}
		
		return ret;
	}
	
	/**
	 * Applies every rule repeatedly until a full pass leaves the candidate grid unchanged. The
	 * first pass always repeats, because before starts as null.
	 */
	private void applyRules() {
		boolean[] before = null;
		
		do {
			for(Rule r: rules)
				r.apply(this);
		
			boolean[] after = toBooleanArray();
		
			if(Arrays.equals(after, before))
				break;
			before = after;
			
		} while(true);
	}
	
	public boolean isSolved() {
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				if(possibilitiesNum[row][col] != 1)
					return false;
			}
		return true;
	}
	
	/**
	 * Reorders the rules by kind (Position, Same, Next, Left) and keeps their order within each
	 * kind; only these four kinds are carried over.
	 */
	public void sortRules() {
		List<Rule> newRules = new ArrayList<Rule>();
		
		for(Rule r: rules)
			if(r instanceof PositionRule) newRules.add(r);
		for(Rule r: rules)
			if(r instanceof SameRule) newRules.add(r);
		for(Rule r: rules)
			if(r instanceof NextRule) newRules.add(r);
		for(Rule r: rules)
			if(r instanceof LeftRule) newRules.add(r);
		
		rules = newRules;
	}
	
	/**
	 * Unlike isSolved, also checks each cell's single candidate against the hidden solution.
	 */
	public boolean isSolvedCorrectly() {
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				if(possibilitiesNum[row][col] != 1
						|| getFirstPossibility(row, col) != values[row][col])
					return false;
			}
		return true;
	}
	
	/**
	 * Returns true while no cell has excluded its solution value, whether or not the puzzle is
	 * solved yet.
	 */
	public boolean stillCanBeSolved() {
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				if(isExcluded(row, col, values[row][col]))
					return false;
			}
		return true;
	}

	/**
	 * Emits rows and cols, then for each rule a type tag and its fields, and packs the numbers in
	 * pairs, one character per pair. For example, rows 5, cols 5 and one PositionRule give six
	 * numbers, or three characters; adding a SameRule contributes five more, making the count odd.
	 */
	public String toStringCode() {
		List<Integer> numbers = new ArrayList<Integer>();
		
		numbers.add(rows);
		numbers.add(cols);
		
		for(Rule r: rules) {
			if(r instanceof PositionRule) {
				PositionRule pr = (PositionRule)r;
				
				numbers.add(0);
				numbers.add(pr.getRow());
				numbers.add(pr.getCol());
				numbers.add(pr.getValue());
			}
			else if(r instanceof SameRule) {
				SameRule sr = (SameRule)r;
				
				numbers.add(1);
				numbers.add(sr.getRow1());
				numbers.add(sr.getValue1());
				numbers.add(sr.getRow2());
				numbers.add(sr.getValue2());
			}
			else if(r instanceof NextRule) {
				NextRule nr = (NextRule)r;
				
				numbers.add(2);
				numbers.add(nr.getRow1());
				numbers.add(nr.getValue1());
				numbers.add(nr.getRow2());
				numbers.add(nr.getValue2());
			}
			else if(r instanceof LeftRule) {
				LeftRule lr = (LeftRule)r;
				
				numbers.add(3);
				numbers.add(lr.getRowL());
				numbers.add(lr.getValueL());
				numbers.add(lr.getRowR());
				numbers.add(lr.getValueR());
			}
		}
		
		// The padding 7 completes the last pair and is also the end marker the decoding loop stops
		// on.
		if(numbers.size() % 2 == 1) numbers.add(7); // add end of sequence
		String ret = "";
		
		for(int i = 0; i < numbers.size(); i+= 2) {
			ret += LETTERS.charAt(numbers.get(i) * 8 + numbers.get(i + 1));
		}
		
		return ret;
	}
	
	/**
	 * Deep-copies only the candidates; restoreState rebuilds possibilitiesNum from them.
	 */
	public void saveState() {
		savedItems = new boolean[rows][cols][cols];
		
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				for(int p = 0; p < cols; p++)
					savedItems[row][col][p] = items[row][col][p];
			}
	}
	
	public void restoreState() {
		if(savedItems == null) return;
		
		for(int row = 0; row < rows; row++)
			for(int col = 0; col < cols; col++) {
				int pn = 0;
				
				for(int p = 0; p < cols; p++) {
					items[row][col][p] = savedItems[row][col][p];
					if(items[row][col][p]) pn++;
				}
				possibilitiesNum[row][col] = pn;
			}
	}
	
	/**
	 * Builds a random 5x5 puzzle and prints its solution grid.
	 */
	public static void main(String[] args) {
		Puzzle puzzle = new Puzzle(5, 5);
		
		System.out.println(puzzle);
	}
	
}
