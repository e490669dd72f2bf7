/*
 * Contract for a serializable constraint that prunes a Puzzle, tests whether it can still hold,
 * and carries a covered flag.
 */
package com.lanvinex.zebra.puzzle.rule;

import com.lanvinex.zebra.puzzle.Puzzle;

import java.io.Serializable;

public interface Rule extends Serializable 
{
	void apply(Puzzle puzzle);
	boolean isPossible(Puzzle puzzle);
	boolean isCovered();
	void setCovered(boolean covered);
}
