/*
 * Lets the user pick an airport from the loaded flight segments, grouped under category header
 * rows and narrowed by a search box. reloadData rebuilds _data from FlightSegmentDataInstance,
 * using departure fields when no filter list is set and arrival fields otherwise. The list adapter
 * renders header rows (empty code) and airport rows with separate layouts. Typing in the search
 * field reloads on every change, and tapping an airport row clears page state, hands the airport
 * to the registered listener and closes the page. Callers set title, listener and filter before
 * the page opens, because clear() resets the filter after each selection or back.
 */
package com.zalteno.airlines.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.airlines.model.FlightAirport;
import com.zalteno.airlines.model.FlightSegmentDataInstance;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PageFlightScheduleSelectAirportCode extends MisAndroidPage {
    private static final String TAG = "PageFlightScheduleSelectAirportCode";
	/**
	 * Header rows have both code and name empty, so taps on them are ignored; any other row is
	 * passed to select.
	 */
	private AdapterView.OnItemClickListener _list_view_on_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> aParentView, View aView, int aIndex, long aRowId) {
			FlightAirport airport = _data.get(aIndex);
			if (airport.getCode().equals("") && airport.getName().equals(""))
				return;
			else {
				select(_data.get(aIndex));
			}
		}
	};

	/**
	 * Cached row views; header rows fill only name, leaving code null.
	 */
	private class ViewHolder {
		public TextView code;
		public TextView name;
	}

	private BaseAdapter _list_view_adapter = new BaseAdapter() {
		@Override
		public int getCount() {

			return _data.size();
		}

		@Override
		public Object getItem(int aIndex) {
			return _data.get(aIndex);
		}

		@Override
		public long getItemId(int aIndex) {
			return aIndex;
		}

		// getItemViewType picks the layout, and because getViewTypeCount reports two types the
		// list only recycles a convert view into a row of the same type, so the tag cast back
		// always holds the matching holder shape.
		@Override
		public View getView(int aPosition, View aConvertView, ViewGroup aParentView) {
			// special logic for category, category doesn't has code.
			int type = getItemViewType(aPosition);
			FlightAirport aAiport = _data.get(aPosition);
			if (type == 1) { // for category View
				ViewHolder view_holder;
				if (aConvertView == null) {
					aConvertView = getActivity().getLayoutInflater().inflate(
							R.layout.app_flight_schedule_select_airport_code_category_item, null);
					view_holder = new ViewHolder();
					view_holder.name = (TextView) aConvertView.findViewById(R.id.select_airport_name);
					aConvertView.setTag(view_holder);
				} else {
					view_holder = (ViewHolder) aConvertView.getTag();
				}

				// Header rows display the category text in the name view.
				view_holder.name.setText(aAiport.getCategory());

			} else { // for normal View
				ViewHolder view_holder;
				if (aConvertView == null) {
					aConvertView = getActivity().getLayoutInflater().inflate(
							R.layout.app_flight_schedule_select_airport_code_item, null);
					view_holder = new ViewHolder();
					view_holder.name = (TextView) aConvertView.findViewById(R.id.select_airport_name);
					view_holder.code = (TextView) aConvertView.findViewById(R.id.select_airport_code);
					aConvertView.setTag(view_holder);
				} else {
					view_holder = (ViewHolder) aConvertView.getTag();
				}

				view_holder.name.setText(aAiport.getName());
				view_holder.code.setText(aAiport.getCode());

			}
			return aConvertView;
		}

		@Override
		public int getItemViewType(int position) {
			// An empty code marks a category header row (type 1); every other row is an airport
			// row (type 0).
			FlightAirport airport = _data.get(position);
			if (airport.getCode().equals(""))
				return 1;
			else
				return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

	};

	public PageFlightScheduleSelectAirportCode(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	/**
	 * Airport codes to restrict the list to. Null means departure data with no restriction;
	 * non-null switches to arrival data, and only a non-empty list also restricts and reorders
	 * rows by code.
	 */
	ArrayList<String> _filter = null;
	private Vector<FlightAirport> _data = new Vector<FlightAirport>();
	private String _search_key = "";
	String _city = "";

	private String _title = null;
	private EditText _search_edit = null;

	// event listener, called with the selected FlightAirport
	public interface SelectFlightAirportCodeListener {
		public void onSelect(FlightAirport aAriport);
	}

	private SelectFlightAirportCodeListener _listener = null;
	public int _datasource = 0;

	@Override
	public void onInitPage() {

		adjustUiControlStatus();
	}

	/**
	 * Requires onPageOpened to have run, since it hides the keyboard through the search field's
	 * window token before dropping the field reference.
	 */
	public void clear() {
		_data.clear();
		_search_key = "";
		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(_search_edit.getWindowToken(), 0);
		_search_edit = null;
		_filter = null;

	}

	@Override
	public void onPageBack() {
		clear();
		super.onPageBack();
	}

	@Override
	public void onPageOpened() {
		TextView text_view_title = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		text_view_title.setText(_title);

		_search_edit = (EditText) getActivity().findViewById(R.id.select_search);
		// The saved key is restored before the watcher is attached, so this setText does not
		// trigger a reload itself.
		_search_edit.setText(_search_key);
		_search_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				reloadData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		View empty_view = getActivity().findViewById(R.id.select_hint);
		ListView list_view = (ListView) getActivity().findViewById(R.id.select_list);
		list_view.setEmptyView(empty_view);
		list_view.setOnItemClickListener(_list_view_on_click_listener);
		list_view.setAdapter(_list_view_adapter);

		// The initial load shows every entry; any failure is printed and the list keeps its
		// previous rows.
		try {
			reloadData("");
		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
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

	}

	@Override
	public void setTitle(String aValue) {
		// Only stores the title; onPageOpened later writes it into the title view.
		this._title = aValue;
	}

	/**
	 * Builds _data in two passes. Example with no filter and key "tp", given segments
	 * TPE/Taipei/TW and KHH/Kaohsiung/TW: the first pass records category TW from TPE, and the
	 * second adds a TW header row, then TPE, skipping KHH. The result is [TW header, TPE].
	 */
	private void reloadData(String key) {
        ArrayList<String> already_exists_code = new ArrayList<String>();

		// The key is lower-cased and trimmed, and names and codes are normalised the same way
		// before the contains test, so matching ignores case.
		_search_key = key.toLowerCase().trim();
		_data.clear();
		
        boolean contains_search_key = false;
        if (_search_key.length() > 0)   {
            contains_search_key = true;
        }

		Hashtable<String, Integer> category_item_count = new Hashtable<String, Integer>();

		/* Collect the categories of all matching items. */
		ArrayList<String> category_list = new ArrayList<String>();
		// First pass: collects each category, in first-seen order, that has a segment passing the
		// search and filter; later segments of an already-seen category are skipped without
		// testing, comparing categories case-insensitively.
		for (int i = 0, len = FlightSegmentDataInstance.getInstance()._segment_list.size(); i < len; i++) {
			EmsNode segment = FlightSegmentDataInstance.getInstance()._segment_list.get(i);
			String code = "";
			String name = "";
			String category = "";
			if (_filter == null) {
				code = segment.getChildValue("DEPARTURECITY");
				name = segment.getChildValue("DEPCITYNAME");
				category = segment.getChildValue("CNCD_FM");
			} else {
				code = segment.getChildValue("ARRIVALCITY");
				name = segment.getChildValue("ARRCITYNAME");
				category = segment.getChildValue("CNCD_TO");
			}

			boolean found = false;
			for (String data : category_list) {
				if (data.equalsIgnoreCase(category))
					found = true;
			}

			if (found == true)
				continue;

			if (!contains_search_key
                    || name.toLowerCase().trim().contains(_search_key)
                    || code.toLowerCase().trim().contains(_search_key)) {

				if (_filter != null&& _filter.size() != 0) {
					if (!_filter.contains(code))
						continue;
				}

				category_list.add(category);
				if (!category_item_count.containsKey(category)) {
					category_item_count.put(category, 1);
				} else {
					category_item_count.put(category, category_item_count.get(category) + 1);
				}
			}
		}

		
		// With a non-empty filter, rows are staged in filted_data and copied into _data only at
		// the end, in filter order.
		Vector<FlightAirport> filted_data = null;
		if(_filter != null && _filter.size() != 0)
		{
			filted_data = new Vector<FlightAirport>(_filter.size());
		}
		
		// Add category(name)
		for (int i = 0, len = category_list.size(); i < len; i++) {
			// Second pass: for each collected category, emits a header row followed by every
			// matching segment of that category.
			if (!category_item_count.containsKey(category_list.get(i)) || category_item_count.get(category_list.get(i)) == 0)
				continue;

			// Empty code and name mark this row as a header for both the adapter and the click
			// listener.
			FlightAirport category_airport = new FlightAirport();
			category_airport.setCode("");
			category_airport.setName("");
			category_airport.setCategory(category_list.get(i));
			
			if (_filter != null&& _filter.size() != 0)
			{
				filted_data.add(category_airport);
			} else
			{
				_data.add(category_airport);
			}
			

			for (int j = 0; j < FlightSegmentDataInstance.getInstance()._segment_list.size(); j++) {
				EmsNode segment = FlightSegmentDataInstance.getInstance()._segment_list.get(j);
				String code = "";
				String name = "";
				String category = "";
				int add_size = 0;
				if (_filter != null && _filter.size() != 0)
					add_size = filted_data.size();
				else
					add_size = _data.size();

				if (_filter == null) {
					code = segment.getChildValue("DEPARTURECITY");
					name = segment.getChildValue("DEPCITYNAME");
					category = segment.getChildValue("CNCD_FM");
				} else {
					code = segment.getChildValue("ARRIVALCITY");
					name = segment.getChildValue("ARRCITYNAME");
					category = segment.getChildValue("CNCD_TO");
				}

				if (category.equalsIgnoreCase(category_list.get(i))) {
					if (!contains_search_key
	                        || name.toLowerCase().trim().contains(_search_key)
	                        || code.toLowerCase().trim().contains(_search_key)) {

						if (_filter != null
								&& _filter.size() != 0) {
							if (!_filter.contains(code))
								continue;
						}

						// / 重复检查
						boolean found = false;

						// Codes already emitted are skipped across all categories,
						// case-insensitively, so an airport appearing in many segments is listed
						// once, under the first category where it matched.
						for (String code_data : already_exists_code) {
							if (code_data.equalsIgnoreCase(code))
								found = true;
						}

						if (found == true)
							continue;

						// /结束重复检查

						FlightAirport item_airport = new FlightAirport();
						item_airport.setCode(code);
						item_airport.setName(name);
						
						if (_filter != null
								&& _filter.size() != 0) {
							filted_data.add(item_airport);

							if (add_size == filted_data.size())
								filted_data.remove(filted_data.size()-1);
						}

						else {
							_data.add(item_airport);
							if (add_size == _data.size())
								_data.remove(_data.size()-1);
						}

						already_exists_code.add(code);
					}
				}
			}
		}

		// Rows are appended once per filter code, in filter order, matching codes
		// case-insensitively. Header rows have an empty code, so they appear only if the filter
		// holds an empty string, and a code listed twice in the filter is appended twice.
		if (_filter != null && _filter.size() != 0) {
			for(String code:_filter)
			{
				for(FlightAirport data: filted_data)
				{
					if(data.getCode().equalsIgnoreCase(code))
						_data.add(data);
				}
			}
			
		}
		// Notifying after the rebuild makes the list re-read _data; without it the view would keep
		// showing the previous rows.
		_list_view_adapter.notifyDataSetChanged();
	}

	/**
	 * State is cleared before the listener runs, so the listener receives the airport after the
	 * search key, filter and rows have already been reset.
	 */
	private void select(FlightAirport aAirport) {
		clear();

		if (_listener != null)
			_listener.onSelect(aAirport);

		MisPageContainer.instance().closeCurrentPage(true);
	}

	private void adjustUiControlStatus() {

	}

	public void setListener(SelectFlightAirportCodeListener aListener) {
		this._listener = aListener;
	}

	public void setDatasource(int aDatasource) {
		this._datasource = aDatasource;
	}

	public void setFilter(ArrayList<String> airPortListFilter) {
		this._filter = airPortListFilter;
	}
}
