package com.lanvinex.zebra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lanvinex.zebra.puzzle.Puzzle;
import com.lanvinex.zebra.ui.PuzzleView;
import com.lanvinex.zebra.ui.RulesView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Drives ZebraApp under Robolectric as Android and a finger would. */
public class Driver {

	/** Starts the app from its launcher intent and waits for its puzzle. */
	public static ActivityController<ZebraApp> start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanvinex.zebra");
		ActivityController<ZebraApp> app = Robolectric.buildActivity(ZebraApp.class, launch).setup();
		awaitPuzzle(app.get());
		return app;
	}

	/** Runs the main looper until no puzzle is being generated. */
	public static void awaitPuzzle(ZebraApp app) {
		until(() -> {
			Dialog d = ReflectionHelpers.getField(app, "generatingProgressDialog");
			return (d == null || !d.isShowing()) && puzzle(app.findViewById(R.id.puzzle_view)) != null;
		}, "no puzzle generated");
	}

	/** Runs the main looper, and what worker threads post to it, until done holds. */
	public static void until(BooleanSupplier done, String failure) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError(failure);
	}

	/** The puzzle that a view holds. */
	public static Puzzle puzzle(View view) {
		return ReflectionHelpers.getField(view, "puzzle");
	}

	public static void tap(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static int pitch(PuzzleView view) {
		return 44 + (puzzle(view).getCols() >= 7 ? 1 : 3);
	}

	/** Taps a grid cell where PuzzleView draws it, offset from its centre towards its lower right. */
	public static void tapCell(PuzzleView view, int row, int col, int offset) {
		int pitch = pitch(view);
		int left = (view.getWidth() - pitch * puzzle(view).getCols()) / 2;
		tap(view, pitch * col + left + 21 + offset, pitch * row + 21 + pitch - 44 + offset);
	}

	/**
	 * Taps value p (a fraction lies between two values) in the popup opened on cell (row, col), or
	 * its centre switch for p < 0.
	 */
	public static void tapPopup(PuzzleView view, int row, int col, double p) {
		Puzzle puzzle = puzzle(view);
		int n = puzzle.getCols();
		int pitch = pitch(view);
		int r = Math.max(1, Math.min(row, puzzle.getRows() - 2));
		int c = Math.max(1, Math.min(col, n - 2));
		float x = pitch * c + (view.getWidth() - pitch * n) / 2 + 21;
		float y = pitch * r + 21 + pitch - 44;
		double angle = Math.max(p, 0) * 2 * Math.PI / n;
		int radius = p < 0 ? 0 : 47;
		tap(view, (float) (x + radius * Math.sin(angle)), (float) (y + radius * Math.cos(angle)));
	}

	/** Taps the rule slot where RulesView draws it. */
	public static void tapRule(RulesView view, int slot) {
		int padding = ReflectionHelpers.getField(view, "padding");
		int pitch = 52 + padding;
		int cols = view.getWidth() / pitch;
		int left = (view.getWidth() - cols * pitch) / 2;
		tap(view, left + (slot % cols) * pitch + 26, (slot / cols) * (35 + padding) + 20);
	}

	/** Sets every undecided cell through its popup to the given values, row by row. */
	public static void fill(PuzzleView view, int[][] values) {
		Puzzle p = puzzle(view);
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
				if (p.getPossibilitiesNum(r, c) > 1) {
					tapCell(view, r, c, 0);
					tapPopup(view, r, c, values[r][c]);
				}
	}

	/** Starts the ad server stand-in of stubs/ and points the JVM's proxy settings at it. */
	public static Process startAdServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		Process server = new ProcessBuilder(java, "stubs/AdServer.java", "" + port).inheritIO().start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + port);
		for (int i = 0; i < 300; i++) {
			try (Socket s = new Socket("localhost", port)) {
				return server;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("ad server did not start");
	}
}
