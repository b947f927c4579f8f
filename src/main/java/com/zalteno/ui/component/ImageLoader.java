/*
 * Loads images by URL into ImageView or ImageSwitcher widgets without blocking the caller.
 * DisplayImage either shows a bitmap from the in-memory cache at once, or shows a stub resource
 * and pushes a request onto a stack that a single low-priority background thread drains. That
 * thread fetches each image through a file cache in a folder chosen at construction, downsamples
 * and scales it to the required size, and stores it in the memory cache. It then posts the bitmap
 * to the UI thread only if the view's tag still equals the URL. The memory cache and the request
 * stack are shared between the caller's thread and the loader thread and are guarded by
 * synchronizing on them.
 */
package com.zalteno.ui.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.zalteno.airlines.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Stack;

public class ImageLoader
{
	public boolean debug = false; // user can set this flag for debug
	/**
	 * Decoded bitmaps keyed by URL. A failed load stores null here, which DisplayImage treats as
	 * not loaded, so the next call queues the URL again.
	 */
	private HashMap<String, Bitmap> _cache = new HashMap<String, Bitmap>();
	/**
	 * Stub resource per URL, kept from the first DisplayImage call for that URL and shown when
	 * loading yields no bitmap.
	 */
	private HashMap<String, Integer> _stub_cache = new HashMap<String, Integer>();
	private File _cache_dir = null; // the folder to save cache images
	private PhotosQueue _photos_queue = new PhotosQueue();
	private PhotosLoader _photoloader_thread = new PhotosLoader();
	private int _required_width = 60;
	private int _required_height = 60;
	private boolean _isAnalyseOrientation = false;
	/**
	 * Longer side of the required box, used as the lower bound while picking the power-of-two
	 * sample size; zero or less skips scaling entirely.
	 */
	private int REQUIRED_SIZE = 60;
	/**
	 * Static, so one value set through setStoragePath applies to every loader constructed
	 * afterwards.
	 */
	private static String _app_storage_path = null;
	public ImageLoader(Context aContext, String aFolderName,
			int aRequiredWidth, int aRequiredHeight, boolean isAnalyseOrientation)
	{
		this._context = aContext;

		// Make background thread low priority
		_photoloader_thread.setPriority(Thread.NORM_PRIORITY - 1);

		// Find the dir to save cached images
		String sdState = Environment.getExternalStorageState();
		// With external storage mounted, the cache folder sits under the static storage path; if
		// that was never set, File treats the folder name alone as the path.
		if (sdState.equals(Environment.MEDIA_MOUNTED))
		{
			_cache_dir = new File(_app_storage_path, aFolderName);
		}
		else
		{
			_cache_dir =  aContext.getCacheDir();
		}

		if (!_cache_dir.exists())
		{
			_cache_dir.mkdirs();
		}

		_required_width = aRequiredWidth;
		_required_height = aRequiredHeight;
		// Example: a required size of 120 by 80 gives a REQUIRED_SIZE of 120.
		if (_required_width >= _required_height)
		{
			REQUIRED_SIZE = _required_width;
		}
		else
		{
			REQUIRED_SIZE = _required_height;
		}
		_isAnalyseOrientation = isAnalyseOrientation;
	}
	/**
	 * Callers are expected to set the view's tag to aUrl beforehand. The loader thread compares
	 * the tag with the URL before posting the result, so a view reused for another URL in the
	 * meantime is not overwritten.
	 */
	public void DisplayImage(String aUrl, Activity aActivity, View aImageView,
			int aStub)
	{
		if (debug == true)
		{
			Log.i("ImageLoader", "[DisplayImage] start");
		}
		if (_stub_cache.containsKey(aUrl) == false)
		{
			_stub_cache.put(aUrl, aStub);
		}
		Bitmap cached;
		synchronized (_cache)
		{
			cached = _cache.get(aUrl);
		}
		if (cached != null) // loaded
		{
			if (debug == true)
			{
				Log.i("ImageLoader", "[DisplayImage]  load from cache");
			}
			if (aImageView instanceof ImageView)
			{
				((ImageView) aImageView).setImageBitmap(cached);
			}
			else if (aImageView instanceof ImageSwitcher)
			{
				((ImageSwitcher) aImageView).setImageDrawable(new BitmapDrawable(
						cached));
			}
		}
		else
		{
			if (debug == true)
			{
				Log.i("ImageLoader", "[DisplayImage] queue to queuePhoto");
			}
			// A view that is neither an ImageView nor an ImageSwitcher gets no stub here and no
			// bitmap later.
			queuePhoto(aUrl, aActivity, aImageView);
			if (aImageView instanceof ImageView)
			{
				((ImageView) aImageView).setImageResource(aStub);
			}
			else if (aImageView instanceof ImageSwitcher)
			{
				((ImageSwitcher) aImageView).setImageResource(aStub);
			}
		}
	}
	/**
	 * The loader stops either inside wait, through InterruptedException, or after finishing its
	 * current image. queuePhoto only starts a thread still in the NEW state, so a stopped loader
	 * is not restarted.
	 */
	public void stopThread()
	{
		_photoloader_thread.interrupt();
	}
	/**
	 * Empties the memory cache and deletes every file in the cache folder; recorded stubs are
	 * kept.
	 */
	public void clearCache()
	{
		synchronized (_cache)
		{
			_cache.clear();
		}
		File[] files = _cache_dir.listFiles();
		for (File f : files)
		{
			f.delete();
		}
	}
	/**
	 * Drops any pending request for the same view first, so only the newest URL per view is
	 * loaded, then pushes the request and wakes the loader.
	 */
	private void queuePhoto(String aUrl, Activity aActivity, View aImageView)
	{
		_photos_queue.Clean(aImageView);
		PhotoToLoad p = new PhotoToLoad(aUrl, aImageView);
		synchronized (_photos_queue.getPhotoToLoadStack())
		{
			_photos_queue.getPhotoToLoadStack().push(p);
			_photos_queue.getPhotoToLoadStack().notifyAll();
		}

		// start thread if it's not started yet
		if (_photoloader_thread.getState() == Thread.State.NEW)
		{
			_photoloader_thread.start();
		}
	}
	private Context _context = null;
	private Bitmap getBitmap(String url)
	{
		// images are identified by the hashcode of their url
		String filename = String.valueOf(url.hashCode());
		// The file name is the decimal hash of the URL, so two URLs with the same hash share one
		// cache file.
		File file = new File(_cache_dir, filename);

		try
		{
			Bitmap bitmap = null;
			// offline: only the cached file can be used
			if (NetworkUtil.checkInternetConnection(_context) == false)
			{
				if (file.exists() == true)
				{
					bitmap = decodeFile(file);
				}
				return bitmap;
			}
			URL imageUrl = new URL(url);
			URLConnection uc = imageUrl.openConnection();
 
			// Online, the file is downloaded when it is absent or when its size differs from the
			// reported content length. If the server reports no length, getContentLength returns
			// -1 and the file is fetched again each time.
			if (file.exists() == false || (file.exists() == true && file.length() != uc.getContentLength()))
			{
				// download
				InputStream is = uc.getInputStream();
				try
				{
					OutputStream os = new FileOutputStream(file);
					try
					{
						copyStream(is, os);
					}
					finally
					{
						os.close();
					}
				}
				finally
				{
					is.close();
				}
			}

			// from SD cache
			if (file.exists() == true)
			{
				bitmap = decodeFile(file);
				return bitmap;
			}
		}
		catch (Throwable ex)
		{
			// Any failure, such as a malformed URL or a network error, yields null.
			return null;
		}
		return null;
	}
	/**
	 * Opens, decodes and always closes the file, so decodeFile can read it twice: once for bounds
	 * and once for pixels.
	 */
	private Bitmap decodeStreamClosing(File f, BitmapFactory.Options o) throws IOException
	{
		FileInputStream fis = new FileInputStream(f);
		try
		{
			return BitmapFactory.decodeStream(fis, null, o);
		}
		finally
		{
			fis.close();
		}
	}
	// decodes image and scales it to reduce memory consumption
	private Bitmap decodeFile(File f)
	{
		Bitmap bitmap = null;
		try
		{

			// decode image size
			if (REQUIRED_SIZE > 0)
			{
				BitmapFactory.Options bounds_options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, only outWidth and outHeight are filled and no
				// pixels are decoded.
				bounds_options.inJustDecodeBounds = true;
				decodeStreamClosing(f, bounds_options);
				// Find the correct scale value. It should be the power of 2.
				int width_tmp = bounds_options.outWidth, height_tmp = bounds_options.outHeight;
				// Halves while both halved sides stay at or above REQUIRED_SIZE. Example with
				// REQUIRED_SIZE 60 and a 1000 by 800 image: 500x400, 250x200, 125x100, then 62x50
				// fails on the height, so scale ends at 8 with width_tmp 125 and height_tmp 100.
				int scale = 1;
				while (true)
				{
					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					{
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}

				// decode with inSampleSize
				BitmapFactory.Options sample_options = new BitmapFactory.Options();
				sample_options.inSampleSize = scale;
				bitmap = decodeStreamClosing(f, sample_options);

				// scale to required width/height
				int width = _required_width;
				int height = _required_height;
				// For a portrait source with orientation analysis on, the target box is swapped;
				// for example 80 wide by 120 high instead of 120 by 80.
				if (_isAnalyseOrientation == true && width_tmp < height_tmp)
				{
					// ex : width_tmp : 200, height_tmp: 400
					width = _required_height;
					height = _required_width;
				}
				// Only shrinks, and createScaledBitmap goes to exactly width by height, so the
				// aspect ratio is not kept. Continuing the example with a 60 by 60 box, the 125 by
				// 100 sample becomes 60 by 60.
				if (bitmap.getWidth() > width || bitmap.getHeight() > height)
				{
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
				}
			}
			else
			{
				bitmap = decodeStreamClosing(f, null);
			}
			
		}
		catch (Throwable ex)
		{
			// Because Throwable is caught, decoding errors including OutOfMemoryError produce
			// null.
			bitmap = null;
		}
		return bitmap;
	}
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; getBitmap
	 * closes both itself.
	 */
	public static final void copyStream(InputStream is, OutputStream os) throws Throwable
	{
		final int buffer_size = 1024;
		try
		{
			byte[] bytes = new byte[buffer_size];
			while (true)
			{
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
				{
					break;
				}
				os.write(bytes, 0, count);
			}
		}
		catch (Throwable ex)
		{
			throw ex;
		}
	}

	// ==========================================================================================
	// IMP classes
	// ==========================================================================================

	private class PhotoToLoad
	{
		private String _url;
		private View _image_view;
		public PhotoToLoad(String aUrl, View aImageView)
		{
			_url = aUrl;
			_image_view = aImageView;
		}
		String getUrl()
		{
			return this._url;
		}
		View getView()
		{
			return this._image_view;
		}
	}
	/**
	 * The only consumer of the request stack. It pops the top entry, so the most recently queued
	 * request is served first.
	 */
	class PhotosLoader extends Thread
	{
		public void run() // override thread of super-class
		{
			try
			{
				while (true)
				{
					// thread waits until there are images in the queue to be
					// loaded
					synchronized (_photos_queue.getPhotoToLoadStack())
					{
						// An if rather than a loop around wait, so the size is checked again
						// outside the lock before popping.
						if (_photos_queue.getPhotoToLoadStack().size() == 0)
						{
							_photos_queue.getPhotoToLoadStack().wait();
						}
					}
					if (_photos_queue.getPhotoToLoadStack().size() != 0)
					{
						PhotoToLoad photoToLoad = null;
						synchronized (_photos_queue.getPhotoToLoadStack())
						{
							// pick the object at the top of the stack
							photoToLoad = _photos_queue.getPhotoToLoadStack().pop();
						}
						if (debug == true)
						{
							Log.i("ImageLoader", "[DisplayImage] getBitmap");
						}
						Bitmap bmp = getBitmap(photoToLoad.getUrl());
						
						synchronized (_cache)
						{
							// The result is cached even when null and even if the view has since
							// moved on.
							_cache.put(photoToLoad.getUrl(), bmp);
						}
						Object tag = photoToLoad.getView().getTag();
						// The tag is cast to String, so any tag set on a view passed to
						// DisplayImage must be the URL string.
						if (tag != null && ((String) tag).equals(photoToLoad.getUrl()))
						{
							if (debug == true)
							{
								Log.i("ImageLoader", "[PhotosLoader] to display");
							}
							BitmapDisplayer bmp_displayer = new BitmapDisplayer(bmp, photoToLoad.getView(), (String) photoToLoad.getView().getTag());
							// The view's context is cast to Activity to reach runOnUiThread,
							// because widgets may only be changed on the UI thread.
							Activity activity = (Activity) photoToLoad.getView().getContext();
							activity.runOnUiThread(bmp_displayer);
						}
					}
					// Checked after each image; this call also clears the interrupt flag as it
					// ends the loop.
					if (Thread.interrupted())
					{
						break;
					}
				}
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	class PhotosQueue
	{
		private Stack<PhotoToLoad> _photosToLoad = new Stack<PhotoToLoad>();
		public Stack<PhotoToLoad> getPhotoToLoadStack()
		{
			return _photosToLoad;
		}
		/**
		 * Removes every pending request for the given view, comparing views by identity. j
		 * advances only when nothing was removed, because a removal shifts later entries down.
		 */
		public void Clean(View image)
		{
			synchronized (_photosToLoad)
			{
				for (int j = 0; j < _photosToLoad.size();)
				{
					if (_photosToLoad.get(j).getView() == image)
					{
						_photosToLoad.remove(j);
					}
					else
					{
						++j;
					}
				}
			}
		}
	}
	// Used to display bitmap in the UI thread
	class BitmapDisplayer implements Runnable
	{
		Bitmap _bitmap;
		View _imageView;
		String _url;
		/**
		 * aUrl is the view's tag at posting time, which the loader has just checked equals the
		 * request URL.
		 */
		public BitmapDisplayer(Bitmap aBitmap, View aImageView, String aUrl)
		{
			_bitmap = aBitmap;
			_imageView = aImageView;
			_url = aUrl;
		}
		public void run()
		{
			if (_bitmap != null)
			{
				if (debug == true)
				{
					Log.i("ImageLoader", "[BitmapDisplayer]  set bitmap");
				}
				if (_imageView instanceof ImageView)
				{
					if (debug == true)
					{
						Log.i("ImageLoader", "[BitmapDisplayer]  set to ImageView");
					}
					((ImageView) _imageView).setImageBitmap(_bitmap);
				}
				else if (_imageView instanceof ImageSwitcher)
				{
					if (debug == true)
					{
						Log.i("ImageLoader", "[BitmapDisplayer]  set to ImageSwitcher");
					}
					((ImageSwitcher) _imageView).setImageDrawable(new BitmapDrawable(_bitmap));
				}
			}
			else
			{
				// With no bitmap, the stub recorded for this URL by DisplayImage is shown instead.
				if (_imageView instanceof ImageView)
				{
					((ImageView) _imageView).setImageResource(_stub_cache.get(_url));
				}
				else if (_imageView instanceof ImageSwitcher)
				{
					((ImageSwitcher) _imageView).setImageResource(_stub_cache.get(_url));
				}
			}
		}
	}
	
	/**
	 * When external storage is mounted, this must be set before a loader is constructed, since the
	 * constructor reads it then.
	 */
	public static void setStoragePath(String aValue)
	{
		_app_storage_path = aValue;
	}
}
