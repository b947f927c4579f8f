/*
 * Builds a grid of flight-schedule portal entries and runs the chosen entry's action when a cell
 * is tapped. onInitPage fills _item_list once, and onPageOpened binds a PortalAdapter that reads
 * that same list, so initialisation must come before opening. Clicks are wired to each
 * AdapterItem's gotoPage. The one entry built here opens the mobile schedule URL in the web view
 * page when an internet connection is present, and otherwise creates the network error dialog.
 */
package com.zalteno.airlines.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zalteno.airlines.util.NetworkUtil;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Portal page of functions related to flight schedule.
 * 
 */
public class PageFlightSchedulePortal extends MisAndroidPage {
    /**
     * Action run when an entry is chosen; each entry gets its own anonymous implementation.
     */
    private interface IGotoPage {
        public void gotoPage();
    }

    /**
     * Entry shown in one grid cell; the label is resolved to text once at construction, while the
     * icon keeps the drawable resource id.
     */
    private class AdapterItem {
        public String label;
        public Integer icon;
        public IGotoPage goto_page;

        public AdapterItem(int aStringResource, int aImageResource, IGotoPage aGotoPage) {
            label = getI18nResourceString(aStringResource);
            icon = aImageResource;
            goto_page = aGotoPage;
        }

        /**
         * A null action makes the entry inert, so tapping it does nothing.
         */
        public void gotoPage() {
            if (goto_page != null)
                goto_page.gotoPage();
        }
    }

    private class PortalAdapter extends BaseAdapter {
        public PortalAdapter() {
        }

        @Override
        public int getCount() {
            return _item_list.size();
        }

        @Override
        public AdapterItem getItem(int index) {
            return _item_list.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses the recycled cell when one is given and inflates the item layout only when none
         * is; only the label is bound here, and the icon is not applied.
         */
        @Override
        public View getView(int aIndex, View aView, ViewGroup aParentView) {
            View view = aView;
            if (aView == null)
                view = getActivity().getLayoutInflater().inflate(R.layout.app_flight_schedule_portal_item, null);

            TextView label_view = (TextView) view.findViewById(R.id.label);
            label_view.setText(getItem(aIndex).label);
            return view;
        }
    }

    private List<AdapterItem> _item_list = null;
    private GridView _list = null;
    private boolean _preloaded_flight_schedule_refreshed = false;

    public PageFlightSchedulePortal(int aViewId, int aPageType) {
        super(aViewId, aPageType);
    }

    @Override
    public void onInitPage() {
        initialPortalData();
    }

    @Override
    public void onPageOpened() {
        setTitle(getI18nResourceString(R.string.page_time_table_area_list_title));
        _list = (GridView) getActivity().findViewById(R.id.schedule_portal_list);
        _list.setAdapter(new PortalAdapter());
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParentView, View aView, int index, long aId) {
              // The click position indexes _item_list directly, which lines up because the adapter
              // serves the same list in the same order.
              _item_list.get(index).gotoPage();
            }
        });
    }

    @Override
    public void onRefreshPage() {

    }

    /**
     * Replaces any previous list, so calling this again rebuilds the entries rather than appending
     * duplicates.
     */
    public void initialPortalData() {
        _item_list = new ArrayList<AdapterItem>();
        IGotoPage goto_mobile_schedule_page = new IGotoPage() {
            @Override
            public void gotoPage() {
                if (!NetworkUtil.checkInternetConnection(getActivity())) {
                    new NetworkErrorDialog();
                } else {
                    // Page type 20 is the web view page.
                    PageWebView page = (PageWebView) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_WEBVIEW);
                    // The URL must be set on the shared page instance before switching, since the
                    // switch shows that same instance.
                    page.setUrl(getI18nResourceString(R.string.page_portal_item_mobile_schedule_url));
                    MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_WEBVIEW, true);
                }
            }
        };
        _item_list.add(new AdapterItem(R.string.page_portal_item_mobile_schedule, R.drawable.promotion,
                goto_mobile_schedule_page));
    }

    @Override
    public void onRestorePage() {

    }

    @Override
    public void onPageClosed() {

    }

}
