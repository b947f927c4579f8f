/*
 * Serves a red 200x100 PNG from a JDK HttpServer on a free loopback port, then checks ImageLoader
 * and CacheImageView against it. Loading finishes asynchronously, so waitFor polls a condition
 * while idling the main looper, which lets work handed to the main thread reach the views. The
 * request counter shows whether a load went to the network or was served from disk. Each test gets
 * its own server and activity, and every ImageLoader is stopped in a finally block so that its
 * thread does not outlive the test.
 */
package com.zalteno.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.zalteno.ui.CacheImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Job: images named by URL (served here on loopback) are downloaded to a disk cache and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlImageLoaderJobTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Counts hits on /promo.png; the handler runs on the server's own thread, which is why the
	 * counter is atomic.
	 */
	private final AtomicInteger requests = new AtomicInteger();
	private String url;
	private Activity activity;

	@Before
	public void serveImage() throws Exception {
		Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG ignores the quality value, so the body is lossless and the solid red survives
		// decoding.
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port; the url is then built from the port that was
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/promo.png", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png";
		activity = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 200 times at 50 ms intervals, about ten seconds, idling the main looper after
	 * each sleep; the final assert fails the test if the condition never became true.
	 */
	private static void waitFor(BooleanSupplier aCondition) throws InterruptedException {
		for (int i = 0; i < 200 && !aCondition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(aCondition.getAsBoolean());
	}

	@Test
	public void imageLoaderFetchesIntoDiskCacheAndView() throws Exception {
		ImageLoader.setStoragePath(storage.getRoot().getPath());
		ImageLoader loader = new ImageLoader(activity, "booking" + File.separator + "temp", 50, 50, true);
		try {
			final ImageView view = new ImageView(activity);
			view.setTag(url);
			// The stub (a colour) shows until the download is done.
			loader.DisplayImage(url, activity, view, android.R.color.darker_gray);
			waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
			// The cache file is named by url.hashCode() and may sit under storage/booking/temp or
			// in the app cache directory; either location is accepted.
			assertTrue(new File(storage.getRoot(), "booking/temp/" + url.hashCode()).exists()
					|| new File(activity.getCacheDir(), String.valueOf(url.hashCode())).exists());
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// 200x100 is halved once to 100x50, then scaled into the 50x50 box.
			assertEquals(50, shown.getWidth());
			// Pixel (10, 10) lies inside the 50-pixel-wide result, and every pixel of the solid
			// red source must still be red after scaling.
			assertEquals(Color.RED, shown.getPixel(10, 10));
		} finally {
			loader.stopThread();
		}
	}

	@Test
	public void cachedFileIsReusedAndOfflineOnlyTheCacheIsRead() throws Exception {
		ImageLoader.setStoragePath(storage.getRoot().getPath());
		// Two loaders share the promotions folder with a 0x0 bound; the second must reuse what the
		// first saved to disk.
		ImageLoader loader = new ImageLoader(activity, "promotions", 0, 0, false);
		ImageLoader second = new ImageLoader(activity, "promotions", 0, 0, false);
		try {
			final ImageView view = new ImageView(activity);
			view.setTag(url);
			loader.DisplayImage(url, activity, view, android.R.color.darker_gray);
			waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
			// A second loader finds the file of the server's length on disk and does not write it again.
			File cached = new File(activity.getCacheDir(), String.valueOf(url.hashCode()));
			if (!cached.exists())
				cached = new File(storage.getRoot(), "promotions/" + url.hashCode());
			// The old timestamp marks the file, so a rewrite by the second loader would change
			// lastModified and fail the assert below.
			assertTrue(cached.setLastModified(1000000000000L));
			final ImageView again = new ImageView(activity);
			again.setTag(url);
			second.DisplayImage(url, activity, again, android.R.color.darker_gray);
			waitFor(() -> again.getDrawable() instanceof BitmapDrawable);
			assertEquals(1000000000000L, cached.lastModified());
			// The count after both loads is kept so the offline part can show that no further
			// request was made.
			int asked = requests.get();

			// Offline, a URL never fetched keeps its stub and no request is made.
			shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			final ImageView offline = new ImageView(activity);
			// Adding a query string changes the URL and therefore its hash, which gives a name
			// with no cached file.
			String other = url + "?size=2";
			offline.setTag(other);
			second.DisplayImage(other, activity, offline, android.R.color.darker_gray);
			// Nothing is expected to change, so a fixed pause gives the loader time to act before
			// the stub is checked.
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			// The darker_gray stub is a ColorDrawable, while a downloaded image would show as a
			// BitmapDrawable.
			assertTrue(offline.getDrawable() instanceof ColorDrawable);
			assertEquals(asked, requests.get());
		} finally {
			loader.stopThread();
			second.stopThread();
		}
	}

	@Test
	public void cacheImageViewDownloadsOnceThenReadsTheSavedFile() throws Exception {
		final Bitmap[] loaded = new Bitmap[1];
		CacheImageView view = new CacheImageView(activity);
		activity.setContentView(view);
		String save_path = new File(storage.getRoot(), "ad_photo.png").getPath();
		// The callback that stores the bitmap is what ends the wait below.
		view.setImageUrl(url, save_path, (aView, aBitmap) -> loaded[0] = aBitmap);
		waitFor(() -> loaded[0] != null);
		// The full width of 200 shows that this view keeps the image at its size, unlike the
		// 50-pixel ImageLoader case.
		assertEquals(200, view.getBitmapWidth());
		assertEquals(1, requests.get());

		CacheImageView again = new CacheImageView(activity);
		// Because save_path is already on disk, the height of 100 is available right after
		// setImageUrl, with no wait and still only one request to the server.
		again.setImageUrl(url, save_path);
		assertEquals(100, again.getBitmapHeight());
		assertEquals(1, requests.get());
	}
}
