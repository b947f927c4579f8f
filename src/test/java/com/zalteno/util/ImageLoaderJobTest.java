/*
 * Checks that the util ImageLoader singleton caches resource bitmaps by id and downsamples file
 * images to fit a bound. The application context is assigned to
 * ResourceConfiguration.COMMON.ANDROID_CONTEXT before construct() and instance() are called. The
 * file image is a 1200x600 blue PNG written to a temporary folder. release() runs after the test
 * so the singleton does not survive into another test.
 */
package com.zalteno.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalteno.misui.ResourceConfiguration;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Job: util.ImageLoader loads bitmaps from resources and files, fitted to a bound, and caches them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderJobTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void release() {
		ImageLoader.release();
	}

	@Test
	public void resourceAndFileImagesLoadFittedAndCached() throws Exception {
		ResourceConfiguration.COMMON.ANDROID_CONTEXT = RuntimeEnvironment.getApplication();
		ImageLoader.construct();
		ImageLoader loader = ImageLoader.instance();

		Bitmap icon = loader.loadImage(R.drawable.dialog_information);
		// Getting the same object back on the second call shows that the resource bitmap came from
		// the cache.
		assertSame(icon, loader.loadImage(R.drawable.dialog_information));

		Bitmap wide = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.BLUE);
		File file = new File(folder.getRoot(), "promotion.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Dividing both sides by 4 gives 1200 / 4 = 300 and 600 / 4 = 150, which keeps the 2:1
		// ratio within 300x300.
		Bitmap fitted = loader.loadImage(file.getPath(), 300, 300);
		// 1200x600 is sampled by 4 to fit 300x300.
		assertEquals(300, fitted.getWidth());
		assertEquals(150, fitted.getHeight());
		assertEquals(Color.BLUE, fitted.getPixel(10, 10));
		// Files are read again on each call; only names without a folder come from the cache.
		assertNotSame(fitted, loader.loadImage(file.getPath(), 300, 300));
	}
}
