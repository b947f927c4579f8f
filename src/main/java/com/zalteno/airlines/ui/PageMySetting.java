/*
 * Settings page that declares a log tag and two notification check box fields; its init, restore
 * and refresh callbacks are empty, so this class binds and loads nothing itself.
 */
package com.zalteno.airlines.ui;

import android.widget.CheckBox;

import com.zalteno.cone.MisAndroidPage;

/**
 * <p>Title: PageMySetting</p>
 *
 * <p>Description: PageMySetting</p>
 *
 */
public class PageMySetting extends MisAndroidPage
{

	private static final String TAG = "PageMySetting";
	private CheckBox _notification_sound = null;
	private CheckBox _receive_notification = null;

	public PageMySetting(int aViewResourceId, int aPageType)
	{
		super(aViewResourceId, aPageType);
	}

	@Override
	public void onInitPage()
	{
	}

	@Override
	public void onRestorePage()
	{
	}

	@Override
	public void onRefreshPage()
	{
	}

}
