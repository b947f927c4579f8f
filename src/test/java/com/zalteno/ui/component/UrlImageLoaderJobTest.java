package com.zalteno.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Job: ui.component.ImageLoader fetches an image URL into its disk cache and shows it in the view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlImageLoaderJobTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Test
	public void urlImageLandsInDiskCacheAndView() throws Exception {
		Bitmap red = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		red.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/promo.png", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
		ImageLoader loader = null;
		try {
			Activity activity = Robolectric.setupActivity(Activity.class);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/promo.png";
			ImageLoader.setStoragePath(storage.getRoot().getPath());
			loader = new ImageLoader(activity, "booking" + File.separator + "temp", 50, 50, true);
			ImageView view = new ImageView(activity);
			view.setTag(url);
			loader.DisplayImage(url, activity, view, android.R.color.darker_gray);

			File cached = new File(storage.getRoot(), "booking/temp/" + url.hashCode());
			for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			assertTrue(cached.exists() || new File(activity.getCacheDir(), String.valueOf(url.hashCode())).exists());
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			// 200x100 is halved once to 100x50, then scaled into the 50x50 box.
			assertEquals(50, shown.getWidth());
			assertEquals(Color.RED, shown.getPixel(10, 10));
		} finally {
			if (loader != null)
				loader.stopThread();
			server.stop(0);
		}
	}
}
