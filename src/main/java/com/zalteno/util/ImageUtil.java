/*
 * Resizes bitmaps and computes where an image of one size sits inside a target box, keeping its
 * aspect ratio and centered. The result is an offset and size within the box.
 */
package com.zalteno.util;

import android.graphics.Bitmap;

import com.norretix.util.basic.Logger;
import com.zalteno.lang.Rect;

public class ImageUtil {

	public static final Bitmap scaleTo (Bitmap src, int newWidth, int newHeight) {
		Bitmap scaled = null;
		
		// On failure the error is logged and null is returned instead of an exception.
		try {
			scaled = Bitmap.createScaledBitmap (src, newWidth, newHeight, false);
		}
		catch (Throwable t) {
			Logger.instance().logOut("Failed to scale a bitmap to specific size (" + newWidth + ", " + newHeight + ")! (" + t.getMessage() + ")");
		}
		return scaled;
	}
	
	public static final Rect calFittestScaledRect (Rect src, Rect dest) {
		int dest_width = dest.getWidth ();
		int dest_height = dest.getHeight ();
		
		int src_width = src.getWidth ();
		int src_height = src.getHeight ();
		
		int fittest_left = 0, fittest_right = dest.getWidth ();
		int fittest_top = 0, fittest_bottom = dest.getHeight ();
		
		// A box larger both ways keeps the source size and centers it: 100 by 50 in 200 by 100
		// gives offset 50,25 and size 100 by 50. An odd gap loses one pixel, since (101+1)/2 is
		// trimmed from each side.
		if (dest_width > src_width && dest_height > src_height) {
			int adjust_w = (dest_width - src_width + 1) / 2;
			fittest_left = fittest_left + adjust_w;
			fittest_right = fittest_right - adjust_w;

			int adjust_h = (dest_height - src_height + 1) / 2;
			fittest_top = fittest_top + adjust_h;
			fittest_bottom = fittest_bottom - adjust_h;
		}
		else if (dest_width > src_width && dest_height < src_height) {
			// Only the height must shrink here, so the height fills the box and the width scales
			// to match before horizontal centering.
			int new_width = src_width * dest_height / src_height;
			
			int adjust_w = (dest_width - new_width + 1) / 2;
			fittest_left = fittest_left + adjust_w;
			fittest_right = fittest_right - adjust_w;
		}
		else if (dest_width < src_width && dest_height > src_height) {
			int new_height = src_height * dest_width / src_width;
			
			int adjust_h = (dest_height - new_height + 1) / 2;
			fittest_top = fittest_top + adjust_h;
			fittest_bottom = fittest_bottom - adjust_h;
		}
		else {
			// All other cases, including equal sides, scale by the larger of the two ratios. For
			// 800 by 600 into 400 by 400 the ratios are 2 and 1.5, giving 400 by 300 placed 50
			// from the top.
			double factor_w = (double)src_width / dest_width;
			double factor_h = (double)src_height / dest_height;
			
			int new_width, new_height;
			
			if (factor_w > factor_h) {
				new_width = dest_width;
				new_height = src_height * dest_width / src_width;
			}
			else {
				new_width = src_width * dest_height / src_height;
				new_height = dest_height;
			}
			
			int adjust_w = (dest_width - new_width + 1) / 2;
			fittest_left = fittest_left + adjust_w;
			fittest_right = fittest_right - adjust_w;
			
			int adjust_h = (dest_height - new_height + 1) / 2;
			fittest_top = fittest_top + adjust_h;
			fittest_bottom = fittest_bottom - adjust_h;
		}
		
		return new Rect (fittest_left, fittest_top, fittest_right - fittest_left, fittest_bottom - fittest_top);
	}
}
