/*
 * Pairs a cached bitmap with a hit counter that starts at zero, grows on each cache lookup and
 * guides eviction.
 */
package com.zalteno.util;

import android.graphics.Bitmap;

class ImageCacheNode {
	private Bitmap				_bitmap = null;
	private int					_use_count = 0;
	
	public ImageCacheNode (Bitmap aBitmap) {
		_bitmap = aBitmap;
		_use_count = 0;
	}
	
	public Bitmap getBitmap () {
		return _bitmap;
	}
	
	public void addUsedCount () {
		_use_count ++;
	}
	
	public int getUsedCount () {
		return _use_count;
	}
}
