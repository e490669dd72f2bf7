/*
 * Drives ZebraApp's rules view, preference screen and help activity under Robolectric. Preferences
 * are written straight to the default SharedPreferences. The tests then check that the open game
 * reacts: covered rules move to the back, rules are grouped by kind, and a new game takes the new
 * size. grouped compares rule classes by their position in KINDS, which sets the group order.
 */
package com.lanvinex.zebra;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvinex.zebra.puzzle.rule.LeftRule;
import com.lanvinex.zebra.puzzle.rule.NextRule;
import com.lanvinex.zebra.puzzle.rule.PositionRule;
import com.lanvinex.zebra.puzzle.rule.Rule;
import com.lanvinex.zebra.puzzle.rule.SameRule;
import com.lanvinex.zebra.ui.RulesView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules view, the preference screen and help, reached from ZebraApp. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * The order that grouped rules must follow. indexOf gives -1 for any other class, which would
	 * count as coming first.
	 */
	private static final List<Class<?>> KINDS = Arrays.asList(PositionRule.class, SameRule.class, NextRule.class, LeftRule.class);

	static List<Rule> rules(ZebraApp app) {
		return Driver.puzzle(app.findViewById(R.id.rules_view)).getRules();
	}

	/**
	 * True when no rule's kind index is lower than the one before it, so an empty list or a list
	 * of one rule passes.
	 */
	static boolean grouped(List<Rule> rules) {
		for (int i = 1; i < rules.size(); i++)
			if (KINDS.indexOf(rules.get(i - 1).getClass()) > KINDS.indexOf(rules.get(i).getClass()))
				return false;
		return true;
	}

	@Test
	public void rulesAreCoveredMovedBackAndGrouped() {
		ZebraApp app = Driver.start().get();
		RulesView view = app.findViewById(R.id.rules_view);
		List<Rule> rules = rules(app);
		Rule first = rules.get(0), second = rules.get(1);
		// Two taps on slot 1 cover the second rule and then uncover it.
		Driver.tapRule(view, 1);
		assertTrue(second.isCovered());
		Driver.tapRule(view, 1);
		assertFalse(second.isCovered());

		shadowOf(app).clickMenuItem(R.id.menu_preferences);
		SharedPreferences prefs = ZebraAppTest.prefs();
		prefs.edit().putBoolean("coveredToBack", true).commit();
		// With coveredToBack on, each tap on slot 0 covers the rule there and moves it to the
		// back. Two taps therefore cover the first and second rules, and the first then sits in
		// the second-to-last slot.
		Driver.tapRule(view, 0);
		Driver.tapRule(view, 0);
		assertTrue(first.isCovered());
		assertTrue(second.isCovered());
		Driver.tapRule(view, rules.size() - 2);
		assertFalse(first.isCovered());

		prefs.edit().putBoolean("groupRules", true).commit();
		// A copy, so the comparison below still sees the grouped order after grouping is turned
		// off.
		List<Rule> sorted = new ArrayList<Rule>(rules(app));
		assertTrue(grouped(sorted));
		prefs.edit().putBoolean("groupRules", false).commit();
		// Turning grouping off gives back a different order of the same number of rules.
		assertNotEquals(sorted, rules(app));
		assertEquals(sorted.size(), rules(app).size());

		prefs.edit().putBoolean("groupRules", true).commit();
		shadowOf(app).clickMenuItem(R.id.menu_new);
		Driver.awaitPuzzle(app);
		// A new game started with grouping on must come with new, grouped rules.
		assertNotSame(first, rules(app).get(0));
		assertTrue(grouped(rules(app)));
	}

	@Test
	public void preferencesStoreTheirValuesAndReachTheOpenGame() {
		SharedPreferences prefs = ZebraAppTest.prefs();
		// The size is stored before the start. The slider's progress is the size minus 3, so 6
		// shows as progress 3, and steps 0 to 4 store sizes 3 to 7.
		prefs.edit().putInt("puzzleSize", 6).commit();
		ZebraApp app = Driver.start().get();
		shadowOf(app).clickMenuItem(R.id.menu_preferences);
		PuzzlePreferences screen = Robolectric.buildActivity(PuzzlePreferences.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		PreferenceScreen root = screen.getPreferenceScreen();
		assertEquals(4, root.getPreferenceCount());

		ViewGroup slider = (ViewGroup) root.getPreference(0).getView(null, screen.getListView());
		SeekBar bar = (SeekBar) slider.getChildAt(1);
		assertEquals(3, bar.getProgress());
		assertEquals("6", ((TextView) slider.getChildAt(2)).getText().toString());
		for (int step = 0; step <= 4; step++) {
			bar.setProgress(step);
			assertEquals(3 + step, prefs.getInt("puzzleSize", 0));
		}

		// The game keeps hearing the screen after a garbage collection.
		System.gc();
		// Items 1 to 3 are the three checkbox preferences after the slider, and each click turns
		// one of them on.
		for (int i = 1; i <= 3; i++)
			screen.getListView().performItemClick(null, i, 0);
		for (String key : new String[] {"noticeErrors", "coveredToBack", "groupRules"})
			assertTrue(key, prefs.getBoolean(key, false));
		assertTrue((Boolean) ReflectionHelpers.getField(app, "noticeErrors"));
		assertTrue((Boolean) ReflectionHelpers.getField(app.findViewById(R.id.rules_view), "coveredToBack"));
		assertTrue(grouped(rules(app)));

		// After the screen closes, a new game takes the last slider value, 7.
		screen.finish();
		shadowOf(app).clickMenuItem(R.id.menu_new);
		Driver.awaitPuzzle(app);
		assertEquals(7, Driver.puzzle(app.findViewById(R.id.puzzle_view)).getCols());
	}

	@Test
	public void helpShowsThePageFromTheAssets() throws Exception {
		ZebraApp app = Driver.start().get();
		shadowOf(app).clickMenuItem(R.id.menu_help);
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// The loaded address must lie in the assets, and the file it names must hold the help
		// heading.
		String url = shadowOf((WebView) help.findViewById(R.id.helpview)).getLastLoadedUrl();
		assertTrue(url.startsWith("file:///android_asset/"));
		try (InputStream page = help.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new String(page.readAllBytes(), UTF_8).contains("How to play"));
		}
	}
}
