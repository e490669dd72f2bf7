package com.lanvinex.zebra;

import static org.junit.Assert.*;

import com.lanvinex.zebra.puzzle.Puzzle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZebraAppTest {

	@Test
	public void startGeneratesFiveByFivePuzzleIntoBothViews() {
		ZebraApp app = Driver.start().get();
		Puzzle p = Driver.puzzle(app.findViewById(R.id.puzzle_view));
		assertEquals(5, p.getRows());
		assertEquals(5, p.getCols());
		assertSame(p, Driver.puzzle(app.findViewById(R.id.rules_view)));
		assertFalse(p.getRules().isEmpty());
	}
}
