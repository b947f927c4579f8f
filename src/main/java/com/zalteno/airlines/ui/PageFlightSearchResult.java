/*
 * Lists the flight routes supplied through setFlightRoutes as one text block per route and opens
 * the route detail page for the tapped block. onPageOpened inflates one row per route, sizing each
 * so that the configured default row count fills the visible area. It also registers the page as
 * orientation listener until onPageClosed removes it. setFlightRoutes must be called before the
 * page opens; a null array yields an empty list.
 */
package com.zalteno.airlines.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.model.ConfigurationListener;
import com.zalteno.airlines.model.FlightRoute;
import com.zalteno.airlines.model.IOrientationListener;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

public class PageFlightSearchResult extends MisAndroidPage implements ISoftCommandListener, IOrientationListener {
  // Layout
  private LinearLayout _route_list_view = null;
  /**
   * Routes shown in list order; each row's tag is its index into this array.
   */
  private FlightRoute[] _routes = null;

  public PageFlightSearchResult(int aViewId, int aPageType) {
    super(aViewId, aPageType);
  }

  public void setFlightRoutes(FlightRoute[] aFlightRoutes) {
    this._routes = aFlightRoutes;
  }

  @Override
  public void onInitPage() {
    setSoftCommandListener(this);
    adjustUiControlStatus();
  }

  @Override
  public void onPageOpened() {
    setTitle(getI18nResourceString(R.string.page_flight_search_result));

    // Null becomes an empty array so the row loop below adds nothing instead of failing.
    if (_routes == null)
      _routes = new FlightRoute[0];

    ConfigurationListener.instance().setOrientationListener(this);

    _route_list_view = (LinearLayout) getActivity().findViewById(R.id.flight_search_result);

    // Add all route to list view. Make each row fill the remain screen height.
    // Block height. Row count layout in each screen.
    int default_row_count = SystemConfig.instance().getDefaultRowCount();
    DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // Converts 10 density-independent pixels to pixels with rounding; at density 2.0, 10 * 2 + 0.5
    // = 20.5 truncates to 20.
    int padding = (int) ((10 * metrics.density) + 0.5f);
    // Visible height is the display height less the content area's top offset and padding at top
    // and bottom; for example 1920 - 100 - 2 * 20 = 1780.
    int screen_height = metrics.heightPixels
        - (getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop()) - padding * 2;
    // Integer division; with a default row count of 4, 1780 / 4 gives a minimum of 445 pixels per
    // row, and a row with more content can still grow taller.
    int block_height = screen_height / default_row_count; // height for each
                                                          // row.

    for (int i = 0; i < _routes.length; i++) {
      View view = getActivity().getLayoutInflater().inflate(R.layout.app_flight_search_result_item, null);
      view.setMinimumHeight(block_height);

      // The first row hides its divider so no line appears above the list.
      if (i == 0) {
        View divider = (View) view.findViewById(R.id.divider);
        divider.setVisibility(View.GONE);
      }
      FlightRoute route = _routes[i];
      TextView content_view = (TextView) view.findViewById(R.id.content);
      String content = "";
      // Each stop renders as its name followed by its code in parentheses: departure first, then
      // one line per transfer airport, then arrival.
      String format = "%s(%s)";
      content += getI18nResourceString(R.string.page_flight_search_result_from) + " : "
          + String.format(format, route.getDepartureFrom(), route.getDeparturedAirportCode()) + "\n";
      for (int j = 0; j < route.getTransferedAirportCount(); j++) {
        content += getI18nResourceString(R.string.page_flight_search_result_trans) + " : "
            + String.format(format, route.getTransferedAirport(j), route.getTransferedAirportCode(j)) + "\n";
      }
      content += getI18nResourceString(R.string.page_flight_search_result_to) + " : "
          + String.format(format, route.getArriveTo(), route.getArrivedAirportCode());
      content_view.setText(content);
      View item = view.findViewById(R.id.item);
      // The index is stored on the view so the click handler can find its route from the view it
      // receives.
      item.setTag(Integer.valueOf(i));
      item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
          int index = (Integer) aView.getTag();
          FlightRoute route = _routes[index];

          // Page type 9 is the flight route page.
          PageFlightRoute page = (PageFlightRoute) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_FLIGHT_ROUTE);
          page.setFlightRoute(route);
          MisPageContainer.instance().switchToPage(page, true);
        }
      });
      _route_list_view.addView(view);
    }
  }

  @Override
  public void onRefreshPage() {
  }

  @Override
  public void onRestorePage() {
  }

  @Override
  public void onPageClosed() {
    // Unregisters so orientation changes no longer call this page after it closes.
    ConfigurationListener.instance().setOrientationListener(null);
  }

  @Override
  public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {
  }

  @Override
  public void onOrientationChanged(int aOrientation) {
  }

  private void adjustUiControlStatus() {
  }
}
