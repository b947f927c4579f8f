/*
 * Loads bitmaps from file paths, classpath resources or Android raw resources into a
 * memory-bounded cache that evicts by use count. The cache lives in a singleton, and instance
 * returns null until construct has run. A load tries fetchIcon with a key of source plus bounds,
 * then opens a stream and may read only the bounds before reopening it. It decodes with
 * subsampling and a final fit-scale and stores the result through cacheImage. Both cache methods
 * lock the same Hashtable.
 */
package com.zalteno.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.norretix.util.basic.QcHelp;
import com.zalteno.lang.Rect;
import com.zalteno.lang.Size;
import com.zalteno.misui.ResourceConfiguration;

import imu.java.io.FileInputStream;

import java.io.File;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

public class ImageLoader {
	/**
	 * The budget is compared against a width times height times 4 byte estimate per bitmap, so one
	 * 1024 by 1024 image alone reaches it.
	 */
	private static	final 	int		  		MAX_CACHE_MEMORY = 4 * 1024 * 1024;

	private	static 			ImageLoader		_instance				= null;

	/**
	 * Maps keys of the form source_width_height to ImageCacheNode, so one source requested at
	 * different bounds is cached separately.
	 */
	private Hashtable						_images					= new Hashtable ();

	public static void construct() {
		_instance = new ImageLoader();
	}

	public static ImageLoader instance() {
		return _instance;
	}

    public static void release() {
       _instance = null;
    }

	protected ImageLoader () {

	}

	public Bitmap loadImage(String aFilePath) {
		return loadImage(aFilePath, 0, 0);
	}

	public Bitmap loadImage(String aFilePath, int aMaxWidth, int aMaxHeight) {
		// A zero in either bound means no limit, so both are cleared; every unbounded request then
		// shares a key ending in _0_0.
		if (aMaxWidth == 0 || aMaxHeight == 0) {
			aMaxWidth = 0;
			aMaxHeight = 0;
		}

		Bitmap img = null;
		InputStream fin = null;

		String uri = aFilePath;
		// A path with no separator is treated as a classpath resource name, and only such names
		// are looked up in the cache before loading.
		boolean internal = (aFilePath.indexOf(File.separator) < 0) ? true : false;

		if (internal) {
			img = fetchIcon(uri + "_" + aMaxWidth + "_" + aMaxHeight);
		}

		if (img == null) {
			try {

				if (!internal) {
					aFilePath = FileAccess.verifyFilePath(aFilePath);
					fin = new FileInputStream (aFilePath);
				}
				else {
					fin = getClass().getResourceAsStream("/"+aFilePath);
				}

				if (aMaxWidth != 0 && aMaxHeight != 0) {
					// Reading the bounds consumes the stream, so it is closed and the same source
					// reopened before the real decode.
					Size ori_size = resolveImageSizeOfStream (fin);
					fin.close();


					if (!internal) {
						fin = new FileInputStream (aFilePath);
					}
					else {
						fin = getClass().getResourceAsStream("/"+aFilePath);
					}

					img = loadImageByStream(fin, aMaxWidth, aMaxHeight, ori_size.getWidth(), ori_size.getHeight());

				} else {
					img = loadImageByStream(fin);
				}

			} catch (Throwable t) {
				// Any Throwable is logged with the path and leaves img null, so nothing is cached
				// and null is returned.
				Logger.instance().logWarning(getClass(), "Failed to load image \"" + aFilePath + "\". (" + t.getMessage() + ")");
			} finally {
				try { QcHelp.safeCloseInputStream(fin); } catch (java.io.IOException e) { }
			}
		}

		if (img != null) {
			cacheImage(uri + "_" + aMaxWidth + "_" + aMaxHeight, img);
		}

		return img;
	}

	public Bitmap loadImage(int aResourceId) {
		return loadImage(aResourceId, 0, 0);
	}

	public Bitmap loadImage(int aResourceId, int aMaxWidth, int aMaxHeight) {
		if (aMaxWidth == 0 || aMaxHeight == 0) {
			aMaxWidth = 0;
			aMaxHeight = 0;
		}

		InputStream bin = null;
		String uri = "INTERNAL_ICON_" + aResourceId;

		Bitmap img = fetchIcon(uri + "_" + aMaxWidth + "_" + aMaxHeight);

		if (img == null) {
			try {
				// Raw resources need the shared Android context; without it the method logs a
				// warning and returns null at once.
				if (ResourceConfiguration.COMMON.ANDROID_CONTEXT == null) {
					Logger.instance().logWarning(getClass(),
							"Failed to load Android Resource since ResourceConfiguration.COMMON.ANDROID_CONTEXT has not been set!");
					return null;
				}

				bin = ResourceConfiguration.COMMON.ANDROID_CONTEXT.getResources().openRawResource(
						aResourceId);

				if (aMaxWidth != 0 && aMaxHeight != 0) {

					Size ori_size = resolveImageSizeOfStream (bin);
					bin.close ();

					bin = ResourceConfiguration.COMMON.ANDROID_CONTEXT.getResources().openRawResource(
							aResourceId);

					img = loadImageByStream (bin, aMaxWidth, aMaxHeight, ori_size.getWidth(), ori_size.getHeight());

				} else {
					img = loadImageByStream (bin);
				}

			} catch (Throwable t) {
				Logger.instance().logWarning(getClass(), "Failed to load image \"" + uri + "\". (" + t.getMessage() + ")");
				return null;
			} finally {
				try { QcHelp.safeCloseInputStream(bin); } catch (java.io.IOException e) { }
			}
		}

		if (img != null) {
			cacheImage(uri + "_" + aMaxWidth + "_" + aMaxHeight, img);
		}

		return img;
	}

	// Internal functions

	private void cacheImage(String uri, Bitmap image) {
		// A new entry is stored only once the estimated memory of the entries already held is
		// below MAX_CACHE_MEMORY. The incoming image is not part of that sum.
		synchronized (_images) {
			// A cache hit is not cached again, so its node and use count stay.
			if (image == null || _images.containsKey(uri)) return;

			int images_mem_size = 0;

			{
				Iterator iter = _images.keySet().iterator();
				while (iter.hasNext()) {
					String cached_uri = (String) iter.next();
					ImageCacheNode cached_node = (ImageCacheNode) _images.get(cached_uri);

					Bitmap cached_bmp = cached_node.getBitmap();
					images_mem_size += cached_bmp.getWidth() * cached_bmp.getHeight() * 4;
				}
			}

			// Each pass removes the entry with the lowest use count, taking the first one met in
			// iteration order on ties, and subtracts its estimate. For counts 3, 0 and 5, the
			// entry at 0 goes first.
			while (images_mem_size >= MAX_CACHE_MEMORY && _images.size() > 0) {
				String min_used_uri = "";
				int min_used_count = Integer.MAX_VALUE;

				Iterator iter = _images.keySet().iterator();
				while (iter.hasNext()) {
					String cached_uri = (String) iter.next();
					ImageCacheNode cached_node = (ImageCacheNode) _images.get(cached_uri);

					if (cached_node.getUsedCount() < min_used_count) {
						min_used_uri = cached_uri;
						min_used_count = cached_node.getUsedCount();
					}
				}

				if (!min_used_uri.equals("")) {
					Bitmap removed_bmp = ((ImageCacheNode) _images.remove(min_used_uri)).getBitmap();
					images_mem_size -= removed_bmp.getWidth() * removed_bmp.getHeight() * 4;
				}
			}

			_images.put(uri, new ImageCacheNode(image));
		}
	}
	
	private Bitmap fetchIcon (String uri) {
		synchronized (_images) {
			Bitmap bitmap = null;
			
			ImageCacheNode node = (ImageCacheNode)_images.get(uri);
			if (node != null) {
				node.addUsedCount();
				bitmap = node.getBitmap();
			}
			
			return bitmap;
		}
	}

	private Size resolveImageSizeOfStream (InputStream bin) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(bin, null, options);
		int ori_width = options.outWidth;
		int ori_height = options.outHeight;

		return new Size (ori_width, ori_height);
	}

	private Bitmap loadImageByStream (InputStream bin) {
		return BitmapFactory.decodeStream(bin);
	}

	private Bitmap loadImageByStream (InputStream bin, int aMaxWidth, int aMaxHeight,
							int aOrigWidth, int aOrigHeight) {
		if (aMaxWidth == 0 || aMaxHeight == 0 || (aOrigWidth <= aMaxWidth && aOrigHeight <= aMaxHeight)) {
			return loadImageByStream (bin);
		}

		int sample_factor = 1;

		// Finds the smallest factor whose next step fits both bounds: for 1000 by 800 into 300 by
		// 300, 1000/2 and 1000/3 are still over 300. At 1000/4 = 250 and 800/4 = 200 the loop
		// stops, so the factor is 3.
		while (aOrigWidth / (sample_factor + 1) > aMaxWidth || aOrigHeight / (sample_factor + 1) > aMaxHeight) {
			sample_factor++;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample_factor;

		Bitmap returned = BitmapFactory.decodeStream(bin, null, options);

		// The subsampled bitmap can still exceed the bounds, so it is resized to the
		// aspect-preserving rect from calFittestScaledRect. If scaleTo returns null, that becomes
		// the result.
		if ((returned != null) && (returned.getWidth() > aMaxWidth || returned.getHeight() > aMaxHeight)) {
			com.zalteno.lang.Rect fittest_rect = ImageUtil.calFittestScaledRect(
					new com.zalteno.lang.Rect(0, 0, returned.getWidth(), returned.getHeight()),
					new com.zalteno.lang.Rect(0, 0, aMaxWidth, aMaxHeight));

			returned = ImageUtil.scaleTo(returned, fittest_rect.getWidth(), fittest_rect.getHeight());
		}

		return returned;
	}
}
