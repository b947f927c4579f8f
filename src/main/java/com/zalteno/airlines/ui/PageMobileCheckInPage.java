/*
 * Base class for check-in pages that adds a shared way to turn a cabin code into display text.
 */
package com.zalteno.airlines.ui;

import com.zalteno.cone.MisAndroidPage;
import com.zalteno.tna.apps.R;

public abstract class PageMobileCheckInPage extends MisAndroidPage 
{
	public PageMobileCheckInPage(int aViewResourceId, int aPageType) 
	{
		super(aViewResourceId, aPageType);
	}

	/**
	 * Maps Y, C and F, ignoring case, to localized cabin names; any other code gives the generic
	 * cabin label, a space and the code, e.g. "J" gives that label followed by " J".
	 */
	public String  getCabinClass(String aClass)
	{
		String cabin;
		if (aClass.equalsIgnoreCase("Y"))
			cabin = getI18nResourceString(R.string.cabin_class_y);
		else if (aClass.equalsIgnoreCase("C"))
			cabin = getI18nResourceString(R.string.cabin_class_c);
		else if (aClass.equalsIgnoreCase("F"))
			cabin = getI18nResourceString(R.string.cabin_class_f);
		else
			cabin = getI18nResourceString(R.string.cabin_class) + " " + aClass;

		return cabin;
	}
}
