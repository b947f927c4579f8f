/*
 * Shows an image stored in a local file, and fetches it through the shared download queue when the
 * file is missing. setImageUrl records the url, path and mode, then tries loadSavedFile at once
 * and queues a download if that fails. The success and failure listeners are registered only while
 * the view is attached, and they react to queue notifications for the same url by reloading the
 * file or retrying. A non-zero mode sends the decoded bitmap through blur instead of showing it
 * directly. The optional loading view stays visible until a file has been loaded.
 */
package com.zalteno.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zalteno.lib.app.AppDownloadQueue;
import com.zalteno.lib.app.AppNotification;
import com.zalteno.lib.app.AppNotificationCenter;
import com.zalteno.lib.model.ValueObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheImageView extends ImageView {
	
	/**
	 * Called after each successful file load with the bitmap as decoded, which may be null.
	 */
	public interface OnImageLoadedCallback {
		public void onCacheImageViewLoadedImage(CacheImageView aCacheImageView, Bitmap aBitmap);
	}

	Context mContext;
	/**
	 * 0 shows the bitmap as decoded and any other value sends it through blur; every setImageUrl
	 * call overwrites it.
	 */
	int code = 0;
	String _url 					= null;
	String _save_path				= "";
	/**
	 * Counts the retries issued by the failure listener for the current url; each setImageUrl
	 * resets it to 0, and the listener stops at 3.
	 */
	int _retry_time					= 0;
	/**
	 * Size of the last non-null bitmap loaded; a decode that yields null leaves both values
	 * unchanged.
	 */
	int _bitmap_width				= 0;
	int _bitmap_height				= 0;
	OnImageLoadedCallback _image_loaded_callback	= null;
	View _loading_view				= null;
	/**
	 * Set once loadSavedFile finds and opens the file; it decides the loading view's visibility
	 * and whether onAttachedToWindow reloads.
	 */
	boolean _image_shown			= false;
	/**
	 * Set only by setBlurImageUrl; blur multiplies it into its output size.
	 */
	float density;
	int width;
	
	public CacheImageView(Context context) {
		super(context);
		initial(context);
	}
	
	public CacheImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}
	
	public CacheImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(context);
	}
	
	public int getBitmapWidth() {
		
		return _bitmap_width;
	}

	public int getBitmapHeight() {
		
		return _bitmap_height;
	}

	void initial(Context aContext) {
		
		mContext = aContext;
		// The listener registers the download notifications on attach and removes them on detach,
		// so a detached view gets no callbacks.
		addOnAttachStateChangeListener(_state_listener);
		
	}

	/**
	 * Returns true when the file at _save_path exists and can be opened, whether or not it
	 * decodes; a missing or unopenable file keeps the current image and returns false.
	 */
	boolean loadSavedFile() {
	
		boolean result = false;
		
		File save_path = new File(_save_path);
		
		if (save_path.exists()) {
			
			try {
				FileInputStream in = new FileInputStream(_save_path);
				Bitmap bm;
				try {
					// The stream is closed in finally so the file handle is released even if
					// decoding throws.
					bm = BitmapFactory.decodeStream(in);
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				if((code == 0))
				{
					setImageBitmap(bm);
				}	
				
				else
				{
					// A null bitmap clears the image in both modes, since blur needs a real bitmap
					// to scale.
					if (bm != null) {
						blur(bm,this,1.125f);
					} else {
						setImageBitmap(null);
					}
				}
				
				// Lets the view remeasure for the new image's size.
				requestLayout();
				
				if (bm!=null) {
					_bitmap_width = bm.getWidth();
					_bitmap_height = bm.getHeight();
				}

				// The callback and the shown flag also run when bm is null, so a file that fails
				// to decode still counts as loaded.
				if (_image_loaded_callback!=null) {
					_image_loaded_callback.onCacheImageViewLoadedImage(CacheImageView.this, bm);
				}
				_image_shown = true;
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		reloadLoadingView();
		
		return result;
	}

	public void setImageUrl(String aUrl, String aSavePath) {

		setImageUrl(aUrl, aSavePath, null, null,0);
	}
	
	/**
	 * Stores the density that blur uses to size its output, then loads in mode 1.
	 */
	public void setBlurImageUrl(String aUrl, String aSavePath, int aWidth, float aDensity) {
		width=aWidth;
		density=aDensity;
		  setImageUrl(aUrl, aSavePath, null, null,1);
	}
	

	public void setImageUrl(String aUrl, String aSavePath, View aLoadingView) {

		setImageUrl(aUrl, aSavePath, null, aLoadingView,0);
	}

	public void setImageUrl(String aUrl, String aSavePath, OnImageLoadedCallback aCallback) {
		
		setImageUrl(aUrl, aSavePath, aCallback, null,0);
	}
	
	/**
	 * Resets all per-image state before loading, so a view reused for a new url drops the old
	 * callback, loading view and retry count. With a null or empty url the image is cleared,
	 * nothing is downloaded and the loading view stays visible.
	 */
	public void setImageUrl(String aUrl, String aSavePath, OnImageLoadedCallback aCallback, View aLoadingView,int code) {

		this.code=code;
		
		_loading_view = aLoadingView;
		_image_shown = false;
		
		_image_loaded_callback = aCallback;
		_retry_time = 0;
		_url = aUrl;
		_save_path = aSavePath;
		
		if (_url!=null && _url.length()>0) {
			if (!loadSavedFile()) {
				// The download is given the same path that loadSavedFile reads, so the success
				// notification can be answered by reading the file.
				AppDownloadQueue.getInstance().download(_url, _save_path, null);
			}
		} else {
			setImageDrawable(null);
		}
		
		reloadLoadingView();
	}

	void reloadLoadingView() {
		
		View loading_view = _loading_view;
		if (loading_view!=null) {
			if (_image_shown) {
				loading_view.setVisibility(View.GONE);
			} else {
				loading_view.setVisibility(View.VISIBLE);
			}
		}
	}
	
	OnAttachStateChangeListener _state_listener = new OnAttachStateChangeListener() {
		
		@Override
		public void onViewDetachedFromWindow(View v) {
		
			AppNotificationCenter.getInstance().unregisterNotification(AppDownloadQueue.SUCCEED_NOTIFICATION, _succeed_notification);
			AppNotificationCenter.getInstance().unregisterNotification(AppDownloadQueue.FAILED_NOTIFICATION, _failed_notification);
		}
		
		@Override
		public void onViewAttachedToWindow(View v) {

			AppNotificationCenter.getInstance().registerNotification(AppDownloadQueue.SUCCEED_NOTIFICATION, _succeed_notification);
			AppNotificationCenter.getInstance().registerNotification(AppDownloadQueue.FAILED_NOTIFICATION, _failed_notification);
		}
	};
	
	
	/**
	 * Notifications are missed while the view is detached, so a download that finished in that
	 * time is picked up here by reading the file if nothing is shown yet.
	 */
	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		
		if (!_image_shown) {
			loadSavedFile();
		}
		reloadLoadingView();
	}
	
	AppNotification _succeed_notification = new AppNotification() {
		
		@Override
		public void onNotification(Object aBindObject) {
			super.onNotification(aBindObject);
			
			// Matches on the url in the notification payload, so views showing other urls ignore
			// it.
			if (aBindObject!=null) {
				String url = ((ValueObject)aBindObject).getString("url", "");
				if (_url!=null && _url.equals(url)) {
					// post runs the reload on this view's UI thread, whatever thread sent the
					// notification.
					post(new Runnable() {
						@Override
						public void run() {
							
							loadSavedFile();
						}
					});
				}
			}
		}
	};
	
	AppNotification _failed_notification = new AppNotification() {
		
		@Override
		public void onNotification(Object aBindObject) {
			super.onNotification(aBindObject);
			
			if (aBindObject!=null) {
				ValueObject info = (ValueObject)aBindObject;
				String url = info.getString("url", "");
				if (_url!=null && _url.equals(url)) {
						
					// Only responses below 400 are retried, at most 3 times per setImageUrl; a
					// 404, for example, is never retried.
					if (info.getInt("response_code") < 400) {
						if (_retry_time < 3) {
							_retry_time++;
							AppDownloadQueue.getInstance().download(_url, _save_path, null);
						}
					}
				}
			}
		}
	};
	   /**
	    * Scales the bitmap to a tenth, blurs it with radius 10, scales the result to 320 by 300
	    * density units and keeps the top 44 rows. With density 2 and a 1000 by 800 source, the
	    * blur runs on 100 by 80, that is scaled to 640 by 600, and 640 by 88 is shown.
	    */
	   @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
		private void blur(Bitmap bkg, View view, float radius) {
			 int width = Math.round(bkg.getWidth() * 0.1f);
		    int height = Math.round(bkg.getHeight()* 0.1f);
		    Bitmap inputBitmap = Bitmap.createScaledBitmap(bkg, width, height, true);
		    // A separate bitmap of the same size that receives the blur output.
		    Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
		    RenderScript rs = RenderScript.create(this.mContext);
		    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		    Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
		    Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
		    theIntrinsic.setRadius(10.f);
		    theIntrinsic.setInput(tmpIn);
		    theIntrinsic.forEach(tmpOut);
		    tmpOut.copyTo(outputBitmap);
		    Bitmap bitmap = Bitmap.createScaledBitmap(outputBitmap, (int)(320*density), (int)(300*density), true); 
		    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, 0, 0,(int)(320*density), (int)(44*density));
		    ((ImageView)view).setImageBitmap(croppedBitmap);
		    // Releases the RenderScript context and the intermediate bitmaps once the cropped
		    // result is set; any failure here is only logged.
		    try{
		    	tmpOut.destroy();
		    	bitmap.recycle();
		        outputBitmap.recycle();
		    	rs.destroy(); 
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
	    }

}
