/*
 * Tests the house-ad banner in ZebraApp's main layout against a local ad server, reached through
 * the JVM proxy properties. Each test starts the app and keeps the placeholder drawable. It then
 * moves the main looper's clock with advance to check when the banner loads, what a failed or
 * unanswered download leaves on screen, and that a destroyed screen sends no request. Tests that
 * need a real reply start the server process through Driver and destroy it in finally.
 */
package com.lanvinex.zebra;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The house-ad banner of ZebraApp's main layout, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

	/**
	 * Moves Robolectric's paused main-looper clock forward, so posts delayed within that many
	 * seconds run.
	 */
	private static void advance(long seconds) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void bannerComesFromTheServerAndATapOpensTheClickAddress() throws Exception {
		Process server = Driver.startAdServer();
		try {
			ZebraApp app = Driver.start().get();
			ImageView ad = app.findViewById(R.id.admob);
			Drawable placeholder = ad.getDrawable();
			advance(1);
			// One second after the start the placeholder must still be shown, so the download
			// starts later than that.
			assertSame(placeholder, ad.getDrawable());
			advance(1);
			Driver.until(() -> ad.getDrawable() != placeholder, "no banner");
			Bitmap shown = ((BitmapDrawable) ad.getDrawable()).getBitmap();
			// Fetches the same image through the proxy settings, so the shown bitmap can be
			// compared with it pixel by pixel.
			BufferedImage served = ImageIO.read(new URL("http://ads.example/banner/zebra"));
			assertEquals(served.getWidth(), shown.getWidth());
			assertEquals(served.getHeight(), shown.getHeight());
			for (int x = 0; x < served.getWidth(); x++)
				for (int y = 0; y < served.getHeight(); y++)
					assertEquals(served.getRGB(x, y), shown.getPixel(x, y));

			ad.performClick();
			// The tap must start a view intent that carries the click address.
			Intent click = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, click.getAction());
			assertEquals("http://ads.example/click/zebra", click.getDataString());
		} finally {
			server.destroy();
		}
	}

	@Test
	public void aFailedDownloadKeepsTheBannerAndIsTriedAgainAfterTheInterval() throws Exception {
		// Opening and closing the socket leaves the proxy properties pointing at a closed port, so
		// the first download fails.
		proxy().close();
		ZebraApp app = Driver.start().get();
		ImageView ad = app.findViewById(R.id.admob);
		Drawable placeholder = ad.getDrawable();
		advance(2);
		assertSame(placeholder, ad.getDrawable());

		Process server = Driver.startAdServer();
		try {
			// After the failure, 599 more seconds keep the placeholder, and one more second brings
			// the retry, which now reaches the server.
			advance(599);
			assertSame(placeholder, ad.getDrawable());
			advance(1);
			Driver.until(() -> ad.getDrawable() != placeholder, "no banner after the interval");
		} finally {
			server.destroy();
		}
	}

	@Test
	public void theMainThreadRunsOnWhileTheServerHasNotAnswered() throws Exception {
		try (ServerSocket silent = proxy()) {
			ImageView ad = Driver.start().get().findViewById(R.id.admob);
			Drawable placeholder = ad.getDrawable();
			CountDownLatch mainRanOn = new CountDownLatch(1);
			// The silent server holds the request until the main thread has moved on. mainFree is
			// false if the 10-second wait runs out, which means the main thread stayed blocked on
			// the download.
			FutureTask<Boolean> server = new FutureTask<>(() -> {
				try (Socket request = silent.accept()) {
					boolean mainFree = mainRanOn.await(10, TimeUnit.SECONDS);
					// A 404 reply, so the placeholder must remain afterwards.
					request.getOutputStream().write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
					return mainFree;
				}
			});
			new Thread(server).start();
			advance(2);
			mainRanOn.countDown();
			assertTrue("the main thread waited for the server", server.get());
			assertSame(placeholder, ad.getDrawable());
		}
	}

	@Test
	public void aDestroyedScreenDownloadsNoMore() throws Exception {
		try (ServerSocket server = proxy()) {
			// The activity is paused, stopped and destroyed before the two seconds pass, so no
			// request may reach the socket within the 2-second accept timeout.
			Driver.start().pause().stop().destroy();
			advance(2);
			server.setSoTimeout(2000);
			assertThrows(SocketTimeoutException.class, server::accept);
		}
	}

	/** A server of the test's own, which the proxy settings put at the ad server's address. */
	private static ServerSocket proxy() throws IOException {
		// Port 0 takes a free port, and the 10-second timeout bounds accept in the tests that wait
		// for a request.
		ServerSocket server = new ServerSocket(0);
		server.setSoTimeout(10000);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "" + server.getLocalPort());
		return server;
	}
}
