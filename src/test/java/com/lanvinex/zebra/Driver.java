package com.lanvinex.zebra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvinex.zebra.puzzle.Puzzle;
import com.lanvinex.zebra.ui.PuzzleView;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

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
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			android.app.Dialog d = ReflectionHelpers.getField(app, "generatingProgressDialog");
			if ((d == null || !d.isShowing()) && puzzle(app.findViewById(R.id.puzzle_view)) != null)
				return;
			SystemClock.sleep(0);
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		throw new AssertionError("no puzzle generated");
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

	/** Taps the centre of a grid cell, where PuzzleView draws it. */
	public static void tapCell(PuzzleView view, int row, int col) {
		int pitch = pitch(view);
		int left = (view.getWidth() - pitch * puzzle(view).getCols()) / 2;
		tap(view, pitch * col + left + 21, pitch * row + 21 + pitch - 44);
	}

	/** Taps value p (or the centre switch for p < 0) in the popup opened on cell (row, col). */
	public static void tapPopup(PuzzleView view, int row, int col, int p) {
		Puzzle puzzle = puzzle(view);
		int n = puzzle.getCols();
		int pitch = pitch(view);
		int r = Math.max(1, Math.min(row, puzzle.getRows() - 2));
		int c = Math.max(1, Math.min(col, n - 2));
		float x = pitch * c + (view.getWidth() - pitch * n) / 2 + 21;
		float y = pitch * r + 21 + pitch - 44;
		double angle = p * 2 * Math.PI / n;
		tap(view, p < 0 ? x : (float) (x + 47 * Math.sin(angle)), p < 0 ? y : (float) (y + 47 * Math.cos(angle)));
	}

	/** Starts the ad server stand-in of stubs/ and points the JVM's proxy settings at it. */
	public static Process startAdServer() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		Process server = new ProcessBuilder(java, "stubs/AdServer.java", "" + port)
				.directory(new File(System.getProperty("user.dir"))).inheritIO().start();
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
