/*
 * Constraint that value1 in row1 and value2 in row2 share a column. apply either sets the partner
 * cell once one side is settled, or copies exclusions across the two rows. isPossible looks for a
 * column open to both.
 */
package com.lanvinex.zebra.puzzle.rule;

import com.lanvinex.zebra.puzzle.Puzzle;

public class SameRule extends AbstractRule {
	private static final long serialVersionUID = 1447223157834322525L;

	int row1, value1;
	int row2, value2;
	
	public SameRule(int row1, int value1, int row2, int value2) {
		this.row1 = row1;
		this.value1 = value1;
		this.row2 = row2;
		this.value2 = value2;
	}
	
	public int getRow1() {
		return row1;
	}
	
	public int getValue1() {
		return value1;
	}
	
	public int getRow2() {
		return row2;
	}
	
	public int getValue2() {
		return value2;
	}
	
	@Override
	public void apply(Puzzle puzzle) {
		int cols = puzzle.getCols();
		for (int i = 0; i < cols; ++i) {
			// A cell open to value1 with only one possibility has value1 as that possibility. Row2
			// in the same column is then set to value2, and apply returns at once, skipping the
			// exclusion copying below.
			if (!puzzle.isExcluded(row1, i, value1)) {
				if (puzzle.getPossibilitiesNum(row1, i) == 1) {
					puzzle.set(row2, i, value2);
					return;
				}
			}
		}
		for (int i = 0; i < cols; ++i) {
			if (!puzzle.isExcluded(row2, i, value2)) {
				if (puzzle.getPossibilitiesNum(row2, i) == 1) {
					puzzle.set(row1, i, value1);
					return;
				}
			}
		}
		
		// Copies exclusions both ways; the second loop also sees the exclusions added by the
		// first.
		for (int i = 0; i < cols; ++i) {
			if (puzzle.isExcluded(row1, i, value1)) {
				puzzle.exclude(row2, i, value2);
			}
		}
		for (int i = 0; i < cols; ++i) {
			if (puzzle.isExcluded(row2, i, value2)) {
				puzzle.exclude(row1, i, value1);
			}
		}
	}

	@Override
	public boolean isPossible(Puzzle puzzle) {
		// Needs only one column where neither value is excluded.
		for (int i = 0; i < puzzle.getCols(); ++i) {
			if (!puzzle.isExcluded(row1, i, value1) &&
					!puzzle.isExcluded(row2, i, value2)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder(getClass().getSimpleName() )
			.append("(")
			.append(row1).append(",").append(value1)
			.append(", ")
			.append(row2).append(",").append(value2)
			.append(")")
			.toString();
	}
}
