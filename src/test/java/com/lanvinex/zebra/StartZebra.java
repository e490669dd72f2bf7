package com.lanvinex.zebra;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lanvinex.zebra.puzzle.Puzzle;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs ZebraApp in the host Robolectric, as Android starts a launcher activity, with
 * the ad server stand-in of stubs/ running, and prints what the screen then holds.
 * Run by name: mvn test -Dtest=StartZebra
 */
@RunWith(RobolectricTestRunner.class)
public class StartZebra {

	@Test
	public void start() throws Exception {
		Process adServer = Driver.startAdServer();
		try {
			ZebraApp app = Driver.start().get();
			ImageView ad = app.findViewById(R.id.admob);
			Drawable placeholder = ad.getDrawable();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			Driver.until(() -> ad.getDrawable() != placeholder, "no banner");

			Bitmap banner = ((BitmapDrawable) ad.getDrawable()).getBitmap();
			System.out.printf("Banner: %dx%d, colour %06x%n", banner.getWidth(), banner.getHeight(),
					banner.getPixel(0, 0) & 0xFFFFFF);
			Puzzle grid = Driver.puzzle(app.findViewById(R.id.puzzle_view));
			System.out.println("Grid (" + grid.getRows() + "x" + grid.getCols() + "), open values per cell:");
			System.out.print(grid.possibilitiesToString());
			System.out.println("Rules:");
			System.out.println(Driver.puzzle(app.findViewById(R.id.rules_view)).getRules());
		} finally {
			adServer.destroy();
		}
	}
}
