/*
 * Constraint that the column holding valueL in rowL is lower than the column holding valueR in
 * rowR. apply trims both rows from opposite ends, and isPossible checks that some such ordering
 * remains among non-excluded cells.
 */
package com.lanvinex.zebra.puzzle.rule;

import com.lanvinex.zebra.puzzle.Puzzle;

public class LeftRule extends AbstractRule {
	private static final long serialVersionUID = -427867892465201909L;

	private int rowL, valueL;
	private int rowR, valueR;
	
	public LeftRule(int rowL, int valueL, int rowR, int valueR) {
		this.rowL = rowL;
		this.valueL = valueL;
		this.rowR = rowR;
		this.valueR = valueR;
	}
	
	public int getRowL() {
		return rowL;
	}
	
	public int getValueL() {
		return valueL;
	}
	
	public int getRowR() {
		return rowR;
	}
	
	public int getValueR() {
		return valueR;
	}
	
	@Override
	public void apply(Puzzle puzzle) {
		int cols = puzzle.getCols();
		// Scans from the left and excludes valueR up to and including the first column still open
		// for valueL. For example, if valueL is first open at column 2, valueR is excluded at
		// columns 0, 1 and 2.
		boolean wasL = false; 
		for (int c = 0; c < cols; ++c) {
			if (!wasL) {
				puzzle.exclude(rowR, c, valueR);
			}
			if (!wasL && !puzzle.isExcluded(rowL, c, valueL)) {
				wasL = true;
			}
		}
		boolean wasR = false;
		// Mirror scan from the right. It runs second, so it already sees the valueR exclusions
		// just made.
		for (int c = cols - 1; c >= 0; --c) {
			if (!wasR) {
				puzzle.exclude(rowL, c, valueL);
			}
			if (!wasR && !puzzle.isExcluded(rowR, c, valueR)) {
				wasR = true;
			}
		}
	}
	
	@Override
	public boolean isPossible(Puzzle puzzle) {
		int cols = puzzle.getCols();
		int firstL = -1;
		int lastR = cols;
		for (int c = 0; c < cols; ++c) {
			if (!puzzle.isExcluded(rowL, c, valueL)) {
				firstL = c;
				break;
			}
		}
		for (int c = cols - 1; c >= 0; --c) {
			if (!puzzle.isExcluded(rowR, c, valueR)) {
				lastR = c;
				break;
			}
		}
		// The leftmost open L must come before the rightmost open R. With no open L, firstL stays
		// -1 and the result is true.
		return firstL < lastR;
	}
	
	public String toString() {
		return new StringBuilder(getClass().getSimpleName() )
			.append("(")
			.append(rowL).append(",").append(valueL)
			.append(", ")
			.append(rowR).append(",").append(valueR)
			.append(")")
			.toString();
	}
}
