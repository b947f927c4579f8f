/*
 * Displays one member coupon's title and marked-up detail text on a page in the MisAndroidPage
 * framework. Callers set the page title and the coupon through the setters before the page opens.
 * onPageOpened sets the title, binds the views and configures the detail view's link handling and
 * resource folder. onRefreshPage then copies the coupon into those views, so it depends on
 * onPageOpened having bound them.
 */
package com.zalteno.airlines.ui;

import android.util.DisplayMetrics;
import android.widget.TextView;

import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.model.MemberCoupon;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

public class PageMemberCoupon extends MisAndroidPage implements ISoftCommandListener
{
	
	private String _title = "";
	private TextView _title_view = null;
	private CmlTextView _detail_view = null;
	private MemberCoupon _coupon = null;
	
	public PageMemberCoupon(int aViewId, int aPageType)
	{
		super(aViewId, aPageType);
	}
	
	public void setPageTitle(String aTitle) {
		_title = aTitle;
	}
	
	/**
	 * The coupon is only read in onRefreshPage, so setting it after a refresh shows nothing until
	 * the next refresh.
	 */
	public void setMemberCoupon(MemberCoupon aCoupon) {
		_coupon = aCoupon;
	}

	@Override
	public void onInitPage()
	{
		setSoftCommandListener(this);
		adjustUiControlStatus();
	}
	
	@Override
	public void onPageOpened()
	{
		setTitle(_title);
		
		_title_view = (TextView) getActivity().findViewById(R.id.member_coupon_title);
		_detail_view = (CmlTextView) getActivity().findViewById(R.id.member_coupon_detail);
		// Links in the detail text are resolved by the shared GeneralLinkResolver, and relative
		// resources are looked up under the member-service storage folder.
		_detail_view.setLinkListener(GeneralLinkResolver.instance());
		_detail_view.setCmlResourceFolder(SystemConfig.getMemberServiceStoragePath());
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		getActivity().getWindow().findViewById(android.R.id.content).getTop();
	}
	
	@Override
	public void onRefreshPage()
	{
		// With no coupon set, the views keep whatever they held before.
		if (_coupon != null) {
			_title_view.setText(_coupon.getTitle());
			
			String detail = _coupon.getDetail();
			
			// A null, empty or whitespace-only detail is replaced by the localized no-content
			// message wrapped in angle brackets.
			if (detail == null || detail.trim().equals("")) {
				detail = "<" + getI18nResourceString(R.string.page_member_coupon_no_content) + ">";
			}
			
			_detail_view.setText(detail);
		}
	}

	@Override
	public void onRestorePage()
	{
		
	}

	@Override
	public void onPageClosed()
	{
		
	}
	
	@Override
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage)
	{
		
	}

	private void adjustUiControlStatus()
	{
		
	}

}
