/*
 * Constraint that value1 in row1 and value2 in row2 sit in adjacent columns. apply excludes each
 * value wherever neither neighbouring column can still hold the other, and isPossible looks for
 * one open adjacent pair.
 */
package com.lanvinex.zebra.puzzle.rule;

import com.lanvinex.zebra.puzzle.Puzzle;

public class NextRule extends AbstractRule {
	private static final long serialVersionUID = 1145457698098567450L;

	private int row1, value1;
	private int row2, value2;
	
	public NextRule(int row1, int value1, int row2, int value2) {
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
		
		for (int c = 0; c < cols; ++c) {
			// A missing neighbour at either grid edge counts as excluded, so column 0 depends only
			// on column 1. With a single column both sides count as excluded, and value1 is
			// excluded there.
			boolean valL = true;
			if (c > 0) {
				valL = puzzle.isExcluded(row2, c - 1, value2);
			}
			boolean valR = true;
			if (c < cols - 1) {
				valR = puzzle.isExcluded(row2, c + 1, value2);
			}
			if (valL && valR) {
				puzzle.exclude(row1, c, value1);
			}
		}
		
		// This second pass runs after the first, so it uses the value1 exclusions just made.
		for (int c = 0; c < cols; ++c) {
			boolean valL = true;
			if (c > 0) {
				valL = puzzle.isExcluded(row1, c - 1, value1);
			}
			boolean valR = true;
			if (c < cols - 1) {
				valR = puzzle.isExcluded(row1, c + 1, value1);
			}
			if (valL && valR) {
				puzzle.exclude(row2, c, value2);
			}
		}
	}
	
	@Override
	public boolean isPossible(Puzzle puzzle) {
		int cols = puzzle.getCols();
		// Returns true as soon as an open value1 column has an open value2 in the column directly
		// left or right of it.
		for (int c = 0; c < cols; ++c) {
			if (!puzzle.isExcluded(row1, c, value1)) {
				if (c > 0 && !puzzle.isExcluded(row2, c - 1, value2)) {
					return true;
				}
				if (c < cols - 1 && !puzzle.isExcluded(row2, c + 1, value2)) {
					return true;
				}
			} 
		}
		return false;
	}
	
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
