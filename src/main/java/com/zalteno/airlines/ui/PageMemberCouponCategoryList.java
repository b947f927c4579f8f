package com.zalteno.airlines.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalteno.airlines.model.MemberCoupon;
import com.zalteno.airlines.model.MemberCouponCategory;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.lib.R;

/**
 * Grid page of coupon categories. Categories and title must be set through the setters before the
 * page opens, because onPageOpened reads them. Tapping a cell opens the coupon list page for that
 * category.
 */
public class PageMemberCouponCategoryList extends MisAndroidPage implements ISoftCommandListener
{
    /* member's vars. */
    private String _title = "";
    private GridView _list_view = null;
    private TextView _title_view = null;
    private MemberCouponCategory[] _categories = null;

    /* constructors. */
    public PageMemberCouponCategoryList(int aViewId, int aPageType)
    {
        super(aViewId, aPageType);
    }

    /* public method: set page title */
    public void setPageTitle(String aTitle)
    {
        this._title = aTitle;
    }

    /* public method: set list of coupon category to be listed */
    public void setMemberCouponCategories(MemberCouponCategory[] aCategories)
    {
        this._categories = aCategories;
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

        // create an empty category list if it isn't specified
        if (this._categories == null)
        {
            // An empty array instead of null lets the click handler and adapter index without null
            // checks. With no categories the grid shows no cells.
            this._categories = new MemberCouponCategory[0];
        }

        // update title caption.
        this._title_view = (TextView)this.getActivity().findViewById(R.id.title);
        this._title_view.setText(_title);

        // list coupon-category list ui.
        this._list_view = (GridView)this.getActivity().findViewById(com.zalteno.tna.apps.R.id.member_coupon_category_list);
        // listener -- onItem.Click...
        this._list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // aIndex is the grid position, which equals the array index because the adapter serves
            // the same array in order. The handler reads the field while the adapter holds the
            // array captured at open time, so replacing the categories after opening without
            // reopening lets the two disagree.
            public void onItemClick(AdapterView<?> aParentView, View aView, int aIndex, long aId)
            {
                // open member-coupon list page.
                MemberCouponCategory category = _categories[aIndex];

                // then, switch to member-coupon list page.
                PageMemberCouponList page = (PageMemberCouponList)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MEMBER_COUPON_LIST);

                // create member coupon array from the selected category.
                MemberCoupon[] coupons = new MemberCoupon[category.getMemberCouponCount()];
                // Copies indices 0 to count-1 into a fresh array. A category with zero coupons
                // passes an empty array, which the target page accepts.
                for (int idx = 0; idx < coupons.length; idx++)
                {
                    coupons[idx] = category.getMemberCoupon(idx);
                }

            	// feed data into target page...
                String title = _categories[aIndex].getTitle();
                // Title and coupons must be set before switchToPage, because the target page reads
                // both in its onPageOpened.
                page.setPageTitle(title);
                page.setMemberCoupons(coupons);

                // switch to target page.
                MisPageContainer.instance().switchToPage(page, true);
            }
        });

        // apply data renderer
        final MemberCouponCategory[] categories = this._categories;
        // The adapter keeps the array as it was at open time. Call setMemberCouponCategories and
        // reopen the page to show other data.
        this._list_view.setAdapter(new BaseAdapter()
        {
            public int getCount()
            {
                return (categories == null ? 0 : categories.length);
            }

            public MemberCouponCategory getItem(int aIndex)
            {
                return (categories == null ? null : categories[aIndex]);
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
                    LayoutInflater inflater = PageMemberCouponCategoryList.this.getActivity().getLayoutInflater();
                    // Inflates a new row only when no recycled view is offered. Otherwise the
                    // recycled row is refilled below.
                    aView = inflater.inflate(com.zalteno.tna.apps.R.layout.app_member_coupon_category_list_item, null);
                }

                // get data.
                MemberCouponCategory item = this.getItem(aIndex);

                // update ui:
                // ..for category name.
                TextView title = (TextView)aView.findViewById(com.zalteno.tna.apps.R.id.member_coupon_category_list_item_title);
                title.setText(item.getTitle());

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
