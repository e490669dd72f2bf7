/*
 * Applies each of the four rule kinds to a blank 3x4 Puzzle and checks, through open, which
 * columns still allow a value. reset between cases returns the grid to blank.
 */
package com.lanvinex.zebra.puzzle.rule;

import static org.junit.Assert.*;

import com.lanvinex.zebra.puzzle.Puzzle;

import org.junit.Test;

/** Each rule on a blank grid of 3 rows and 4 columns. */
public class RuleTest {

	/**
	 * A fresh grid for each test method, since JUnit makes a new instance for each one.
	 */
	private final Puzzle grid = new Puzzle(3, 4);

	/** The columns where value is still open in row. */
	private String open(int row, int value) {
		// Lists the open columns as digits, so columns 1 and 2 give "12".
		String s = "";
		for (int c = 0; c < 4; c++)
			if (!grid.isExcluded(row, c, value))
				s += c;
		return s;
	}

	@Test
	public void positionRuleSetsItsCell() {
		PositionRule r = new PositionRule(1, 3, 2);
		assertTrue(r.isPossible(grid));
		r.apply(grid);
		assertEquals("3", open(1, 2));
		assertEquals(1, grid.getPossibilitiesNum(1, 3));

		grid.reset();
		grid.exclude(1, 3, 2);
		assertFalse(r.isPossible(grid));
	}

	@Test
	public void sameRuleSharesColumnsBothWays() {
		SameRule r = new SameRule(0, 1, 2, 3);
		grid.exclude(0, 0, 1);
		grid.exclude(2, 3, 3);
		// Columns ruled out on one side are removed on the other: with column 0 gone for row 0
		// value 1 and column 3 gone for row 2 value 3, both are left with columns 1 and 2.
		r.apply(grid);
		assertEquals("12", open(0, 1));
		assertEquals("12", open(2, 3));
		assertTrue(r.isPossible(grid));

		grid.set(0, 2, 1);
		r.apply(grid);
		assertEquals("2", open(2, 3));
		assertEquals(1, grid.getPossibilitiesNum(2, 2));

		grid.reset();
		grid.set(2, 0, 3);
		r.apply(grid);
		assertEquals("0", open(0, 1));

		grid.reset();
		grid.set(0, 1, 1);
		grid.set(2, 2, 3);
		assertFalse(r.isPossible(grid));
	}

	@Test
	public void nextRuleKeepsNeighboursAtTheEdgesAndBetween() {
		NextRule r = new NextRule(0, 1, 2, 3);
		// Row 2 value 3 in column 0 leaves only column 1 for row 0 value 1; in column 3 it leaves
		// only column 2.
		grid.set(2, 0, 3);
		r.apply(grid);
		assertEquals("1", open(0, 1));

		grid.reset();
		grid.set(2, 3, 3);
		r.apply(grid);
		assertEquals("2", open(0, 1));

		grid.reset();
		grid.set(0, 2, 1);
		r.apply(grid);
		// Value 1 in column 2 leaves the neighbouring columns 1 and 3 for the other value.
		assertEquals("13", open(2, 3));
		assertTrue(r.isPossible(grid));

		grid.reset();
		grid.set(0, 0, 1);
		grid.exclude(2, 1, 3);
		assertFalse(r.isPossible(grid));
	}

	@Test
	public void leftRuleKeepsLeftValueLeftOfRightValue() {
		LeftRule r = new LeftRule(0, 1, 2, 3);
		// The left value loses the last column and the right value loses the first.
		r.apply(grid);
		assertEquals("012", open(0, 1));
		assertEquals("123", open(2, 3));

		grid.set(0, 2, 1);
		r.apply(grid);
		assertEquals("3", open(2, 3));
		assertTrue(r.isPossible(grid));

		grid.reset();
		grid.set(2, 1, 3);
		r.apply(grid);
		assertEquals("0", open(0, 1));

		grid.reset();
		// A left value already in the last column makes the rule impossible.
		grid.set(0, 3, 1);
		assertFalse(r.isPossible(grid));
	}
}
