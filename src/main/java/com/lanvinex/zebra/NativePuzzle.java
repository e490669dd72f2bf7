/*
 * Binds generateRules to native code in the puzzle library, loaded on class initialization.
 */
package com.lanvinex.zebra;

public class NativePuzzle {
	native public int[][] generateRules(int[] puzzle, int numberOfRules, int maxComplexity);
	
	static {
        System.loadLibrary("puzzle");
    }
}
