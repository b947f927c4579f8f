package com.zalteno.airlines.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteno.airlines.model.MemberCoupon;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.lib.R;

/**
 * PageMemberCouponList
 *
 * Shows the list of member coupons of a selected coupon-category.
 */
public class PageMemberCouponList extends MisAndroidPage implements ISoftCommandListener
{
    /* member's vars. */
    private String _title = "";
    
    private GridView _list_view = null;
    private TextView _title_view = null;
    
    private MemberCoupon[] _coupons = null;
    
    /* constructors. */
    public PageMemberCouponList(int aViewId, int aPageType)
    {
        super(aViewId, aPageType);
    }
    
    /* public method: set page title */
    public void setPageTitle(String aTitle)
    {
        this._title = aTitle;
    }
    
    /* public method: set list of member-coupon to be listed */
    public void setMemberCoupons(MemberCoupon[] aCoupons)
    {
        this._coupons = aCoupons;
    }
    
    /* override: onInitPage() */
    @Override
    public void onInitPage()
    {
        // set this object as soft-command listener
        this.setSoftCommandListener(this);
        // adjust ui control
        this.adjustUiControlStatus();
    }
    
    /* override: onPageOpened() */
    @Override
    public void onPageOpened()
    {
        // set this page's title
        this.setTitle(_title);
        
        // create an empty coupon list if it isn't specified
        if (this._coupons == null)
        {
            // An empty array instead of null keeps the click handler and adapter free of null
            // checks. No coupons means an empty grid.
            this._coupons = new MemberCoupon[0];
        }
        
        // update title caption....
        this._title_view = (TextView) this.getActivity().findViewById(R.id.title);
        this._title_view.setText(_title);
        
        // update coupon list ui.
        this._list_view = (GridView) this.getActivity().findViewById(com.zalteno.tna.apps.R.id.member_coupon_list);
        // listener -- onItem.Click...
        this._list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // aIndex equals the array index because the adapter lists the same array in order. The
            // handler reads the field while the adapter holds the array captured at open time, so
            // they can differ if coupons are replaced without reopening.
            public void onItemClick(AdapterView<?> aParentView, View aView, int aIndex, long aId)
            {
            	// open member-coupon item page....
            	// get selected member-coupon object....
            	MemberCoupon coupon = _coupons[aIndex];
            	
                // then, switch to member-coupon item-page....
            	PageMemberCoupon page = 
            		(PageMemberCoupon)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MEMBER_COUPON);
            	
            	// feed data into target page...
            	page.setMemberCoupon(coupon);
            	// Passes this page's title on to the detail page rather than the coupon's own
            	// title.
            	page.setPageTitle(getTitle());
            	
                // switch to target page..
                MisPageContainer.instance().switchToPage(page, true);
            }
        });
        
        // apply data renderer
        final MemberCoupon[] coupon = this._coupons;
        // The adapter keeps the array as it was at open time, so later setMemberCoupons calls need
        // a reopen to show.
        this._list_view.setAdapter(new BaseAdapter()
        {
        	public int getCount()
        	{
        		return (coupon == null ? 0 : coupon.length);
        	}
        	
        	public MemberCoupon getItem(int aIndex)
        	{
        		return (coupon == null ? null : coupon[aIndex]);
        	}
        	
        	public long getItemId(int aIndex)
        	{
        		return aIndex;
        	}
        	
        	public View getView(int aIndex, View aView, ViewGroup aParentView)
        	{
        		if (aView == null)
        		{
        			// inflate view from xml resource.
        			LayoutInflater inflater = PageMemberCouponList.this.getActivity().getLayoutInflater();
        			// A new row is inflated only when there is no recycled view to refill.
        			aView = inflater.inflate(com.zalteno.tna.apps.R.layout.app_member_coupon_list_item, null);
        		}
        		
        		// get data.
        		MemberCoupon item = this.getItem(aIndex);
        		
        		// update ui:
        		// ..change background.
        		RelativeLayout layout = (RelativeLayout)aView.findViewById(com.zalteno.tna.apps.R.id.member_coupon_list_item);
        		// Alternating backgrounds by position: 0, 2, 4 use rect_background and 1, 3, 5 use
        		// rect_background2. It is set on every call because a recycled row still carries
        		// the background of its old position.
        		if (aIndex % 2 == 0)
        		{
                	layout.setBackgroundResource(com.zalteno.tna.apps.R.drawable.rect_background);
        		}
        		else 
        		{
                	layout.setBackgroundResource(com.zalteno.tna.apps.R.drawable.rect_background2);
        		}
        		// ..for coupon name.
        		TextView title = (TextView)aView.findViewById(com.zalteno.tna.apps.R.id.member_coupon_list_item_title);
        		title.setText(item.getTitle());
        		// ..done.
        		return aView;
        	}
        });
    }
    
    /* override: onRefreshPage() */
    @Override
    public void onRefreshPage()
    {
    }
    
    /* override: onRestorePage() */
    @Override
    public void onRestorePage()
    {
    }
    
    /* override: onPageClosed() */
    @Override
    public void onPageClosed()
    {
    }
    
    /* override: onCommandClicked() */
    @Override
    public void onCommandClicked(SoftCommand aCommand, IMisPage aPage)
    {
    }
    
    /* private method: adjustUiControlStatus() */
    private void adjustUiControlStatus()
    {
    }
}
