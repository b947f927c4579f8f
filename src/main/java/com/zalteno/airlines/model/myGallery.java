package com.zalteno.airlines.model;

import android.content.Context;
import android.widget.Gallery;

/**
 * The coupon gallery of the mileage offer details page.
 */
public class myGallery extends Gallery {
	public myGallery(Context aContext) {
		super(aContext);
	}
}
