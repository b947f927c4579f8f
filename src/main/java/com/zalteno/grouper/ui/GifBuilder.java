/*
 * Turns GIF data into a frame-by-frame AnimationDrawable using GifDecoder. The File overload opens
 * a stream and hands it to the stream overload, and returns null if the file cannot be opened or
 * read.
 */
package com.zalteno.grouper.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifBuilder {

	public static Drawable buildDrawable(File aGifFile) {

		Drawable drawable = null;
		try {
				FileInputStream is = new FileInputStream(aGifFile);
				drawable = buildDrawable(is);
				is.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 

		return drawable;
	}
	
	

	public static Drawable buildDrawable(InputStream is) {
		Drawable drawable = null;
		GifDecoder decoder = new GifDecoder();
		decoder.read(is);
		int frame_count = decoder.getFrameCount();

		// With no decoded frames, the result stays null.
		if (frame_count > 0) {
			int loop_count = decoder.getLoopCount();

			AnimationDrawable ad = new AnimationDrawable();
			for (int i = 0; i < frame_count; i++) {
				Bitmap bm = decoder.getFrame(i);
				// Each frame is shown for the delay the decoder reports for it.
				int duration = decoder.getDelay(i);
				ad.addFrame(new BitmapDrawable(bm), duration);
			}

			// A loop count of 0 repeats the animation endlessly; any other count plays it once.
			if (loop_count == 0) {
				ad.setOneShot(false);
			} else {
				ad.setOneShot(true);
			}
			drawable = ad;
		}

		decoder.read(is);

		return drawable;

	}

}
