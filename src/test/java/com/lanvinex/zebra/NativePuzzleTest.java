/*
 * Checks the native rule generator against a 3x4 solution: every generated rule must hold for
 * SOLUTION, and the number of rule kinds used must equal the maximum complexity plus one.
 */
package com.lanvinex.zebra;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** Plain JUnit: the native library can't be loaded again inside a Robolectric sandbox. */
public class NativePuzzleTest {

	private static final int[][] SOLUTION = {{2, 0, 1, 3}, {1, 3, 0, 2}, {0, 1, 2, 3}};

	private static int col(int row, int value) {
		for (int c = 0; ; c++)
			if (SOLUTION[row][c] == value)
				return c;
	}

	@Test
	public void generatedRulesHoldForTheSolutionUpToMaxComplexity() {
		// Rows and columns first, then the three rows of SOLUTION, one after another.
		int[] puzzle = {3, 4, 2, 0, 1, 3, 1, 3, 0, 2, 0, 1, 2, 3};
		for (int max : new int[] {0, 3}) {
			int[][] rules = new NativePuzzle().generateRules(puzzle, 100, max);
			assertEquals(100, rules.length);
			Set<Integer> types = new HashSet<Integer>();
			for (int[] r : rules) {
				types.add(r[0]);
				if (r[0] == 0) {
					assertEquals(4, r.length);
					assertEquals(SOLUTION[r[1]][r[2]], r[3]);
					continue;
				}
				assertEquals(5, r.length);
				int c1 = col(r[1], r[2]), c2 = col(r[3], r[4]);
				// Kind 1 needs the same column, kind 2 needs adjacent columns, and any other kind
				// needs the first value left of the second.
				assertTrue(r[0] == 1 ? c1 == c2 : r[0] == 2 ? Math.abs(c1 - c2) == 1 : c1 < c2);
			}
			assertEquals(max + 1, types.size());
		}
	}
}
