/*
 * A page with no behaviour of its own: every lifecycle hook is empty except onPageBack, which only
 * defers to the base page.
 */
package com.zalteno.airlines.ui;

import com.zalteno.cone.MisAndroidPage;

public class PageBottomMorePromotionDescription extends MisAndroidPage 
{
	public PageBottomMorePromotionDescription(int aViewId, int aPageType)
	{
		super(aViewId, aPageType);
	}
	
	@Override
	public void onInitPage()
	{
	}
	
	@Override
	public void onPageBack()
	{
		super.onPageBack();
	}

	@Override
	public void onPageOpened()
	{	
		
	}

	@Override
	public void onRefreshPage()
	{
	}
	
	@Override
	public void onRestorePage()
	{
	}

	@Override
	public void onPageClosed()
	{
	}
}
