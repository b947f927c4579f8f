/*
 * Lists the promoted activities of one area in a grid and opens the detail page for a tapped item.
 * setPromotedArea stores a copy of the area before the page opens. onPageOpened sets the title,
 * then installs a click listener and an adapter that draws each cell with icon, title, price and
 * date range. Icon bitmaps are cached by icon name in a table created on open and dropped on
 * close.
 */
package com.zalteno.airlines.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalteno.airlines.model.PromotedActivity;
import com.zalteno.airlines.model.PromotedArea;
import com.zalteno.airlines.model.PromotionPackageAccess;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.lib.R;

import java.util.Hashtable;

public class PagePromotedArea extends MisAndroidPage implements ISoftCommandListener {
    
    public PagePromotedArea(final int aViewId, final int aPageType) {
        super(aViewId, aPageType);
    }
    
    public void onInitPage() {
        setSoftCommandListener(this);
        adjustUiControlStatus();
    }

    public void onPageOpened() {
        
        // A new icon cache is created on every open; onPageClosed clears it and sets it back to
        // null.
        _imgs = new Hashtable<String, Bitmap>();
        if (_area != null) {
            // Page Title
            setTitle(_area.getAreaName());
            // The title view is bound and filled only when an area has been set.
            _title = (TextView) getActivity().findViewById(R.id.title);
            _title.setText(_area.getAreaName());
        }
        
        _area_list_view = (GridView) getActivity().findViewById(com.zalteno.tna.apps.R.id.promotion_list);
        _area_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> aParentView, final View aView, final int aIndex, final long aid) {

                // The listener reads the _area field at click time. The index is the grid position
                // the adapter used to draw that cell, and the chosen activity is handed to the
                // detail page before the switch.
                PromotedActivity activity = _area.getPromotedActivity(aIndex);

                PagePromotedActivity page = (PagePromotedActivity)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTED_ACTIVITY);
                page.setPromotedActivity(activity);
                MisPageContainer.instance().switchToPage(page, true);
            }
        });
        
        // The adapter captures the area as it is now. With no area it reports zero items and the
        // grid stays empty.
        final PromotedArea area = _area;
        _area_list_view.setAdapter(new BaseAdapter() {
            
            public int getCount() {
                return (area != null) ? area.getPromotedActivityCount() : 0;
            }
            
            public PromotedActivity getItem(final int aIndex) {
                return (area != null) ? area.getPromotedActivity(aIndex) : null;
            }
            
            public long getItemId(final int aIndex) {
                return aIndex;
            }
            
            public View getView(final int aIndex, View aView, final ViewGroup aParentView) {
				// A cell is inflated only when the grid has no view to reuse. Recycled cells are
				// refilled below, so every field is set on each call.
				if (aView == null) {
					aView = getActivity().getLayoutInflater().inflate(com.zalteno.tna.apps.R.layout.app_promoted_area_item, null);
				}

                PromotedActivity activity = getItem(aIndex);
                // Icon
                ImageView icon = (ImageView) aView.findViewById(R.id.icon);
                // Icons are cached by name for the lifetime of the page.
                Bitmap icon_bitmap = null;
                // The null checks let cells still be drawn after onPageClosed has dropped the
                // cache: loading still works but nothing is stored. A failed load returns null and
                // is not cached, so it is retried the next time the cell is drawn.
                if ((_imgs != null) && _imgs.containsKey(activity.getActivityIcon())) {
                    icon_bitmap = _imgs.get(activity.getActivityIcon());
                } else {
                    icon_bitmap = PromotionPackageAccess.instance().loadImage(activity.getActivityIcon());
                    if ((_imgs != null) && (icon_bitmap != null)) {
                        _imgs.put(activity.getActivityIcon(), icon_bitmap);
                    }
                }
                if (icon_bitmap != null) {
                    icon.setImageBitmap(icon_bitmap);
                } else {
                    // Clearing the drawable keeps a recycled cell from showing the icon of the
                    // item it held before.
                    icon.setImageDrawable(null);
                }
                // Title
                TextView title = (TextView)aView.findViewById(R.id.title);
                title.setText(activity.getTitle());

                // Price
                TextView price = (TextView)aView.findViewById(com.zalteno.tna.apps.R.id.price);
                price.setText(activity.getPrice());
                
                // Date
                TextView date  = (TextView)aView.findViewById(com.zalteno.tna.apps.R.id.expiration_date);
                // Start and end are joined directly around the localized "to" string, with no
                // spaces added. Empty dates become the placeholder or "--".
                date.setText(checkStartDate(activity.getStartedDate()) + 
                             getI18nResourceString(com.zalteno.tna.apps.R.string.string_format_to) + 
                             checkExpireDate(activity.getExpiredDate()));
                
                return aView;
            }
        });
    }

    public void onRefreshPage() {

    }

    public void onRestorePage() {

    }

    public void onPageClosed() {

        if (_imgs != null) {
            _imgs.clear();
            _imgs = null;
        }
    }

    public void setPromotedArea(final PromotedArea aPromotedArea) {
        // Keeps a clone of the area; a null argument throws here.
        _area = (PromotedArea) aPromotedArea.clone();
    }
    
    public void onCommandClicked(final SoftCommand aCommand, final IMisPage aPage) {

    }
    
//==================================================================================================
// PRIVATE MEMBER    
//==================================================================================================
    private String checkStartDate(String aStartDate) {
        return (aStartDate == null) || aStartDate.equals("") ?
            getI18nResourceString(com.zalteno.tna.apps.R.string.page_promotion_package_now) : aStartDate;
    }
    
    private String checkExpireDate(String aExpireDate) {
        return (aExpireDate == null) || aExpireDate.equals("") ? "--" : aExpireDate;
    } 
    
    private void adjustUiControlStatus() {
        
    }
//==================================================================================================
// PRIVATE MEMBER
//==================================================================================================
    private GridView _area_list_view = null;
    private PromotedArea _area = null;
    private TextView _title = null;
    private Hashtable<String, Bitmap> _imgs = null;
}
