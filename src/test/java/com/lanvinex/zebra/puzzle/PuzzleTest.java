/*
 * Tests Puzzle directly: generation, the code strings that rebuild a puzzle, deduction within a
 * row on set and exclude, saving and restoring state, the solved checks and rule sorting. solution
 * parses the tab-separated rows that toString prints, which is how tests read a puzzle's answer.
 * assertPermutations checks that each row holds 0 to n-1 exactly once.
 */
package com.lanvinex.zebra.puzzle;

import static org.junit.Assert.*;

import com.lanvinex.zebra.puzzle.rule.LeftRule;
import com.lanvinex.zebra.puzzle.rule.NextRule;
import com.lanvinex.zebra.puzzle.rule.PositionRule;
import com.lanvinex.zebra.puzzle.rule.Rule;
import com.lanvinex.zebra.puzzle.rule.SameRule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

import org.junit.Test;

public class PuzzleTest {

	/** A solution as Puzzle.toString prints it: one line a row. */
	public static int[][] solution(String printed) {
		// trim drops the final newline, and split drops each row's trailing tab, so "1\t0\t" gives
		// 1 and 0.
		String[] lines = printed.trim().split("\n");
		int[][] v = new int[lines.length][];
		for (int r = 0; r < lines.length; r++)
			v[r] = Arrays.stream(lines[r].trim().split("\t")).mapToInt(Integer::parseInt).toArray();
		return v;
	}

	static void assertPermutations(int[][] rows, int n) {
		assertEquals(n, rows.length);
		for (int[] row : rows)
			assertArrayEquals(IntStream.range(0, n).toArray(), Arrays.stream(row).sorted().toArray());
	}

	@Test
	public void mainPrintsAGeneratedFiveByFiveSolution() {
		// Puzzle.main prints to System.out, so the output is captured and the stream restored in
		// finally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			Puzzle.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertPermutations(solution(printed.toString()), 5);
	}

	@Test
	public void codesRebuildTheSamePuzzleForEverySize() {
		Set<Class<?>> kinds = new HashSet<Class<?>>();
		// Sizes 3 to 7, then more 7x7 puzzles until all four rule kinds have appeared, stopping
		// before n reaches 50.
		for (int n = 3; n <= 7 || kinds.size() < 4 && n < 50; n++) {
			Puzzle p = new Puzzle(Math.min(n, 7), Math.min(n, 7));
			Puzzle q = new Puzzle(p.toStringCode());
			assertEquals(p.toString(), q.toString());
			assertEquals(p.getRules().toString(), q.getRules().toString());
			assertPermutations(solution(q.toString()), Math.min(n, 7));
			for (Rule r : q.getRules())
				kinds.add(r.getClass());
		}
		assertEquals(4, kinds.size());
	}

	/** Packs numbers into a code as toStringCode does. */
	static String code(int... numbers) {
		// Each letter carries two numbers from 0 to 7 at index first*8+second, and an odd count
		// pads the last pair with 7. For example (2, 2) gives index 18, and a lone 0 gives index
		// 7.
		String letters = "+/abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		String s = "";
		for (int i = 0; i < numbers.length; i += 2)
			s += letters.charAt(numbers[i] * 8 + (i + 1 < numbers.length ? numbers[i + 1] : 7));
		return s;
	}

	@Test
	public void codesDecodeThePadAndRejectRulesThatDecideTooLittle() {
		// 2x2: row 0 is 1 0, a same rule puts row 1's value 0 under row 0's value 0: 11 numbers.
		String odd = code(2, 2, 0, 0, 0, 1, 1, 0, 0, 1, 0);
		Puzzle p = new Puzzle(odd);
		assertEquals("1\t0\t\n1\t0\t\n", p.toString());
		assertEquals(2, p.getRules().size());
		// The code must come back unchanged, pad included.
		assertEquals(odd, p.toStringCode());

		try {
			// A seven-number code whose rules decide no cell must throw.
			new Puzzle(code(2, 2, 1, 0, 0, 1, 0));
			fail("rules that decide no cell were accepted");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void setAndExcludeDeduceWithinTheRow() {
		Puzzle p = new Puzzle(4, 4);
		// Setting a value removes it from the other cells of the row.
		p.set(0, 1, 2);
		assertEquals(2, p.getFirstPossibility(0, 1));
		assertEquals(1, p.getPossibilitiesNum(0, 1));
		for (int c : new int[] {0, 2, 3}) {
			assertTrue(p.isExcluded(0, c, 2));
			assertEquals(3, p.getPossibilitiesNum(0, c));
		}
		assertEquals(4, p.getPossibilitiesNum(1, 1));
		// A second set on a decided cell leaves the first value, 2, in place.
		p.set(0, 1, 3);
		assertEquals(2, p.getFirstPossibility(0, 1));

		// A value left open in one column only is set there.
		p.exclude(1, 0, 0);
		p.exclude(1, 1, 0);
		p.exclude(1, 2, 0);
		assertEquals(1, p.getPossibilitiesNum(1, 3));
		assertEquals(0, p.getFirstPossibility(1, 3));

		// A cell left with one value gives it up in the others, and that goes on along the row.
		Puzzle q = new Puzzle(3, 3);
		q.set(0, 0, 0);
		// (0,0)=0 removes 0 from the row, and excluding 1 at (0,1) leaves 2 there, which in turn
		// leaves only 1 at (0,2).
		q.exclude(0, 1, 1);
		assertEquals(2, q.getFirstPossibility(0, 1));
		assertEquals(1, q.getPossibilitiesNum(0, 2));
		assertEquals(1, q.getFirstPossibility(0, 2));
	}

	@Test
	public void restoreStateReturnsToTheSavedGridWithCountsRecomputed() {
		Puzzle p = new Puzzle(4, 4);
		p.set(0, 0, 1);
		p.saveState();
		String saved = p.possibilitiesToString();
		p.set(1, 2, 3);
		p.exclude(0, 1, 2);
		p.restoreState();
		assertEquals(saved, p.possibilitiesToString());
		// Counts are recomputed: 4 at (1,2) and 3 at (0,1), where row 0 has lost value 1.
		assertEquals(4, p.getPossibilitiesNum(1, 2));
		assertEquals(3, p.getPossibilitiesNum(0, 1));

		p.reset();
		p.set(2, 2, 2);
		p.restoreState();
		// After reset, restoreState leaves the set at (2,2) in place.
		assertEquals(1, p.getPossibilitiesNum(2, 2));
	}

	@Test
	public void solvedCorrectlyAndStillSolvableFollowTheSolution() {
		Puzzle p = new Puzzle(3, 3);
		int[][] v = solution(p.toString());
		// (v+1)%3 is a wrong value for (0,0), so excluding it keeps the puzzle solvable; excluding
		// the right value at (1,1) does not.
		p.exclude(0, 0, (v[0][0] + 1) % 3);
		assertTrue(p.stillCanBeSolved());
		p.exclude(1, 1, v[1][1]);
		assertFalse(p.stillCanBeSolved());

		p.reset();
		// Setting two columns per row decides the third by deduction, so the grid is solved only
		// after the last row.
		for (int r = 0; r < 3; r++) {
			assertFalse(p.isSolvedCorrectly());
			p.set(r, 0, v[r][0]);
			p.set(r, 1, v[r][1]);
		}
		assertTrue(p.isSolvedCorrectly());

		p.reset();
		for (int r = 0; r < 3; r++) {
			// Row 2 swaps its first two values, so every row is a permutation but the grid is not
			// the solution.
			p.set(r, 0, v[r][r == 2 ? 1 : 0]);
			p.set(r, 1, v[r][r == 2 ? 0 : 1]);
		}
		assertTrue(p.isSolved());
		assertFalse(p.isSolvedCorrectly());
	}

	@Test
	public void sortRulesGroupsByTypeAndKeepsTheOrderWithinEach() {
		Puzzle p = new Puzzle(6, 6);
		List<Rule> before = new ArrayList<Rule>(p.getRules());
		p.sortRules();
		List<Rule> expected = new ArrayList<Rule>();
		for (Class<?> kind : new Class<?>[] {PositionRule.class, SameRule.class, NextRule.class, LeftRule.class})
			for (Rule r : before)
				if (kind.isInstance(r))
					expected.add(r);
		// Groups follow the kind order, and within each group the rules keep their order from
		// before.
		assertEquals(expected, p.getRules());
	}
}
