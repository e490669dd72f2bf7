/*
 * A rule that fixes one value to one cell. apply sets the value in the puzzle, and isPossible
 * holds as long as the puzzle has not excluded that value from the cell.
 */
package com.lanvinex.zebra.puzzle.rule;

import com.lanvinex.zebra.puzzle.Puzzle;

/**
 * Requires value in row to sit in column col.
 */
public class PositionRule extends AbstractRule {
	private static final long serialVersionUID = 3817052493154160214L;

	private int row, col, value;
	
	public PositionRule(int row, int col, int value) {
		this.row = row;
		this.col = col;
		this.value = value;
	}
	
	public int getRow() {
		return row;
	}
	
	public int getCol() {
		return col;
	}
	
	public int getValue() {
		return value;
	}
	
	@Override
	public void apply(Puzzle puzzle) {
		puzzle.set(row, col, value);
	}
	
	@Override
	public boolean isPossible(Puzzle puzzle) {
		return !puzzle.isExcluded(row, col, value);
	}
	
	@Override
	public String toString() {
		// Prints the row and value before the column, so row 1, column 3, value 2 gives
		// PositionRule(1,2, 3).
		return new StringBuilder(getClass().getSimpleName() )
			.append("(")
			.append(row).append(",").append(value)
			.append(", ")
			.append(col)
			.append(")")
			.toString();
	}
}
