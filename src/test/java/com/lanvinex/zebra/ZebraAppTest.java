/*
 * Plays ZebraApp through Driver's taps and menu clicks under Robolectric and checks the Puzzle
 * object that PuzzleView and RulesView share. prefs reaches the default SharedPreferences that the
 * app reads at start, so tests write preferences before Driver.start. answer checks a dialog's
 * title, clicks one of its buttons, then waits through awaitPuzzle for any puzzle the button
 * started. Saving is checked by starting a second activity and comparing its puzzle with the
 * first.
 */
package com.lanvinex.zebra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.lanvinex.zebra.puzzle.Puzzle;
import com.lanvinex.zebra.puzzle.PuzzleTest;
import com.lanvinex.zebra.puzzle.rule.Rule;
import com.lanvinex.zebra.ui.PuzzleView;
import com.lanvinex.zebra.ui.RulesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The game as ZebraApp runs it: start, play, end, notice errors, menu and keeping. */
@RunWith(RobolectricTestRunner.class)
public class ZebraAppTest {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static PuzzleView grid(ZebraApp app) {
		return app.findViewById(R.id.puzzle_view);
	}

	/** Clicks a button of the dialog on screen and checks its title. */
	static void answer(ZebraApp app, int title, int button) {
		// The newest dialog must be on screen; a title mismatch means the game ended the other
		// way.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(title), shadowOf(dialog).getTitle());
		dialog.getButton(button).performClick();
		// A button may start generating a new puzzle, so the looper runs until none is being
		// generated.
		Driver.awaitPuzzle(app);
	}

	@Test
	public void startGeneratesFiveByFivePuzzleIntoBothViews() {
		ZebraApp app = Driver.start().get();
		Puzzle p = Driver.puzzle(grid(app));
		assertEquals(5, p.getRows());
		assertEquals(5, p.getCols());
		// Both views hold one and the same Puzzle object.
		assertSame(p, Driver.puzzle(app.findViewById(R.id.rules_view)));
		assertFalse(p.getRules().isEmpty());
	}

	@Test
	public void tapsSetAndExcludeValuesThroughThePopup() {
		PuzzleView view = grid(Driver.start().get());
		Puzzle p = Driver.puzzle(view);
		// Offset 19 taps near the lower right of the cell, which must still select it.
		Driver.tapCell(view, 4, 4, 19);
		assertNotNull(ReflectionHelpers.getField(view, "selectedItem"));
		// Choosing 2 decides the cell, and the other cells of the row lose value 2, as column 0
		// shows.
		Driver.tapPopup(view, 4, 4, 2);
		assertEquals(1, p.getPossibilitiesNum(4, 4));
		assertEquals(2, p.getFirstPossibility(4, 4));
		assertTrue(p.isExcluded(4, 0, 2));

		// A second tap on the selected cell clears the selection.
		Driver.tapCell(view, 4, 4, 0);
		assertNull(ReflectionHelpers.getField(view, "selectedItem"));

		Driver.tapCell(view, 0, 0, 0);
		// Tapping the popup centre switches it to excluding, so value 3 is removed and four of the
		// five values stay open.
		Driver.tapPopup(view, 0, 0, -1);
		Driver.tapPopup(view, 0, 0, 3);
		assertTrue(p.isExcluded(0, 0, 3));
		assertEquals(4, p.getPossibilitiesNum(0, 0));
	}

	@Test
	public void aTapBetweenTwoOfSevenPopupValuesSetsOne() {
		// With seven values, the popup's slots sit a seventh of a turn apart; p 0.5 taps halfway
		// between the first two, and one value must still be set.
		prefs().edit().putInt("puzzleSize", 7).commit();
		PuzzleView view = grid(Driver.start().get());
		Driver.tapCell(view, 3, 3, 0);
		Driver.tapPopup(view, 3, 3, 0.5);
		assertEquals(1, Driver.puzzle(view).getPossibilitiesNum(3, 3));
	}

	@Test
	public void aFullGridEndsInTheLostOrWonDialog() {
		ZebraApp app = Driver.start().get();
		Puzzle p = Driver.puzzle(grid(app));
		// Both arrays are read from the printed solution, and wrong swaps the first two values of
		// row 0.
		int[][] v = PuzzleTest.solution(p.toString());
		int[][] wrong = PuzzleTest.solution(p.toString());
		wrong[0][0] = v[0][1];
		wrong[0][1] = v[0][0];
		Driver.fill(grid(app), wrong);
		// A full but wrong grid brings the lost dialog. Its negative button resets the game, so
		// cell (0,0) has all five values open again.
		answer(app, R.string.title_lost, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, p.getPossibilitiesNum(0, 0));

		Driver.fill(grid(app), v);
		// The positive button of the won dialog starts a new puzzle.
		answer(app, R.string.title_won, DialogInterface.BUTTON_POSITIVE);
		assertNotSame(p, Driver.puzzle(grid(app)));
	}

	@Test
	public void noticedErrorOffersUndo() {
		prefs().edit().putBoolean("noticeErrors", true).commit();
		ZebraApp app = Driver.start().get();
		PuzzleView view = grid(app);
		Puzzle p = Driver.puzzle(view);
		int right = PuzzleTest.solution(p.toString())[1][1];
		// In exclude mode the right value is removed from cell (1,1). That makes the puzzle
		// unsolvable at once, so with noticeErrors on the lost dialog appears before the grid is
		// full.
		Driver.tapCell(view, 1, 1, 0);
		Driver.tapPopup(view, 1, 1, -1);
		Driver.tapPopup(view, 1, 1, right);
		assertFalse(p.stillCanBeSolved());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.button_new), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		assertEquals(app.getString(R.string.button_reset), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// The neutral button undoes the last move and keeps the same puzzle.
		answer(app, R.string.title_lost, DialogInterface.BUTTON_NEUTRAL);
		assertTrue(p.stillCanBeSolved());
		assertSame(p, Driver.puzzle(view));
	}

	@Test
	public void menuNewResetUndoPreferencesAndHelp() {
		ZebraApp app = Driver.start().get();
		PuzzleView view = grid(app);
		Puzzle p = Driver.puzzle(view);
		// A RoboMenu lets the test read the item states without a real options menu.
		Menu menu = new RoboMenu(app);
		app.onCreateOptionsMenu(menu);
		app.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_undo).isEnabled());

		// Two moves and one undo: only the later set at (3,3) is taken back.
		Driver.tapCell(view, 2, 2, 0);
		Driver.tapPopup(view, 2, 2, 1);
		Driver.tapCell(view, 3, 3, 0);
		Driver.tapPopup(view, 3, 3, 0);
		app.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menu_undo).isEnabled());
		shadowOf(app).clickMenuItem(R.id.menu_undo);
		assertEquals(5, p.getPossibilitiesNum(3, 3));
		assertEquals(1, p.getPossibilitiesNum(2, 2));
		app.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_undo).isEnabled());

		// Reset clears both the set cells and the rules' covered marks.
		Rule rule = p.getRules().get(0);
		rule.setCovered(true);
		shadowOf(app).clickMenuItem(R.id.menu_reset);
		assertEquals(5, p.getPossibilitiesNum(2, 2));
		assertFalse(rule.isCovered());

		shadowOf(app).clickMenuItem(R.id.menu_new);
		Driver.awaitPuzzle(app);
		assertNotSame(p, Driver.puzzle(view));
		assertEquals(5, Driver.puzzle(view).getRows());

		// The preferences and help items each start their own activity.
		shadowOf(app).clickMenuItem(R.id.menu_preferences);
		assertEquals(PuzzlePreferences.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		shadowOf(app).clickMenuItem(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void movesAreKeptInTheFileAndThroughRecreation() {
		ActivityController<ZebraApp> controller = Driver.start();
		Driver.tapCell(grid(controller.get()), 0, 0, 0);
		Driver.tapPopup(grid(controller.get()), 0, 0, 2);
		// A single move is enough for the save file to be written.
		assertTrue(controller.get().getFileStreamPath("puzzle.save").exists());
		Puzzle p = Driver.puzzle(grid(controller.get()));
		// A second activity started afresh must load the same puzzle and progress from the file.
		Puzzle again = Driver.puzzle(grid(Driver.start().get()));
		assertEquals(p.toStringCode(), again.toStringCode());
		assertEquals(p.possibilitiesToString(), again.possibilitiesToString());

		// After recreation, the activity's puzzle field and the grid's puzzle are one object with
		// the same progress as before.
		controller.recreate();
		ZebraApp app = controller.get();
		Puzzle kept = Driver.puzzle(grid(app));
		assertSame(ReflectionHelpers.getField(app, "puzzle"), kept);
		assertEquals(p.possibilitiesToString(), kept.possibilitiesToString());
		Driver.tapCell(grid(app), 1, 1, 0);
		Driver.tapPopup(grid(app), 1, 1, 3);
		// A move made after recreation is saved as well.
		assertEquals(kept.possibilitiesToString(), Driver.puzzle(grid(Driver.start().get())).possibilitiesToString());
	}
}
