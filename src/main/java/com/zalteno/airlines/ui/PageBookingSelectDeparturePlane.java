/*
 * Lets the user pick a departure flight at booking step two and hands the choice on. Each time the
 * page opens, it clones the cached booking instance and uses the copy as the working data. It
 * fills the header labels and picks one of two adapters. For domestic trips the list shows every
 * departure flight, each with a fare picker. Otherwise it shows the legs of the already selected
 * departure flight. Row clicks and fare choices write _selected_data and fire the shared
 * observable to redraw the list. The forward button clones the working data, stores the selection,
 * filters return candidates when needed, and then opens the return-flight page or calls queryCrn.
 */
package com.zalteno.airlines.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalteno.airlines.defs.DebugLogger;
import com.zalteno.airlines.model.booking.MobileBookingDataInstance;
import com.zalteno.cone.DialogMultiChoices;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class PageBookingSelectDeparturePlane extends PageBookingSelectPlane {
	private static final String TAG = "PageBookingSelectDeparturePlane"; 
	/**
	 * The current choice, compared by identity when rows are drawn. It can hold a departure flight
	 * node, a fare entry from a flight's rbd_list, or a leg of the selected departure flight,
	 * depending on which path set it.
	 */
	private EmsNode _selected_data = null;
	/**
	 * The booking instance as it was before this page changed anything. It is kept across
	 * reopenings so each opening starts again from a fresh clone of it.
	 */
	private MobileBookingDataInstance _instance = null;
	/**
	 * Shared by both adapters. Registering an observer first unregisters all others, so only the
	 * list view registered last is notified.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public PageBookingSelectDeparturePlane(int aViewId, int aPageType) { super(aViewId, aPageType); }

	/**
	 * Resets both the selection and the cached instance, so the next opening re-reads
	 * getDataInstance().
	 */
	public void clear() { _selected_data = null; _instance = null; }
	
	@Override
	public void onInitPage() {

	}

	@Override
	public void onPageBack() {
		super.onPageBack();
		// Dropping the cache makes the next opening take a new snapshot from getDataInstance()
		// instead of reusing the old one.
		_instance = null;
	}

	@Override
	public void onPageOpened() {
		super.onPageOpened();
		
		Button forwardButton = (Button)getActivity().findViewById(R.id.comfirm);
		forwardButton.setText(getI18nResourceString(R.string.next));
		forwardButton.setOnClickListener(_forward_listener);
		try {
			MobileBookingDataInstance.specialPrice(false);
			// The snapshot is taken only on the first opening. Later openings clone the same
			// snapshot, which throws away edits made by earlier visits to this page.
			if(_instance == null)
				_instance = getDataInstance();
			// Works on a clone, so fare choices written into nodes here do not touch _instance.
			setDataInstance((MobileBookingDataInstance)_instance.clone());
			setStepBar(2);
			setTitle(getI18nResourceString(R.string.select_departure_flight));
			loadDataFromInstance();
		} catch(Throwable aThrowable) {
			aThrowable.printStackTrace();
		}
		
		 Button button = (Button)getActivity().findViewById(R.id.back);
		 button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				onPageBack();
			}   
		 });
	}

	private void loadDataFromInstance() {
		TextView departureDate = (TextView)getActivity().findViewById(R.id.departure_date);
		departureDate.setText(getDataInstance().getDepartureDate());   

		TextView departure = (TextView)getActivity().findViewById(R.id.departure);
		departure.setText(getDeparture());

		TextView arrival = (TextView)getActivity().findViewById(R.id.arrival);
		arrival.setText(getArrival());  

		// Domestic trips list the departure flights and preselect the first one. Other trips list
		// the legs of the selected departure flight and preselect its first leg.
		ListView _list = (ListView)getActivity().findViewById(R.id.list);
		if(getDataInstance().isDomestic()) {
			if(getDataInstance().getDepartureFlightsSize() > 0) 
				_selected_data = getDataInstance().getDepartureFlight(0);
			getActivity().findViewById(R.id.fly_time_label).setVisibility(View.GONE);
			_list.setAdapter(_list_adapter);
		} else {
			if(getDataInstance().getSelectedDepartureFlight().getChildSize() > 0) 
				_selected_data = getDataInstance().getSelectedDepartureFlight().getChild(0);
			TextView text_view = (TextView)getActivity().findViewById(R.id.flight_info_label);
			// Splits the label after its fourth character, so "ABCDEFG" becomes "ABCD\nEFG". The
			// label needs at least four characters.
			text_view.setText(text_view.getText().subSequence(0, 4) + "\n" + 
					text_view.getText().subSequence(4,  text_view.getText().toString().length()));
			getActivity().findViewById(R.id.arrow_label).setVisibility(View.GONE);		
			_list.setAdapter(_other_list_adapter);
		}
		// One click listener serves both adapters and checks isDomestic() again to decide what a
		// position refers to.
		_list.setOnItemClickListener(_list_on_click_listener);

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

	/*
	 * 依照去程的選擇來取得回程的列表
	 * @param aInstance
	 */
	private void process_select_data(MobileBookingDataInstance aInstance) {
		// Keeps each return flight that has an rbd_list entry whose RBD equals the selected
		// departure RBD, ignoring case. A flight is added once for every matching entry. The
		// instance's return list is then replaced by the kept flights.
		String rbd = aInstance.getSelectedDepartureFlight().getChildValue("RBD", "");
		ArrayList<EmsNode> filted_list = new ArrayList<EmsNode>();
		for(int i = 0, size = aInstance.getReturnFlightsSize(); i < size; i++) 
			for(EmsNode child : aInstance.getReturnFlight(i).getChild("rbd_list")) {
				if(child.getChildValue("RBD", "").equalsIgnoreCase(rbd)) 
					filted_list.add(aInstance.getReturnFlight(i));
			}
		
		aInstance.cleanReturnFlights();
		for(int i = 0, size = filted_list.size(); i < size; i++) 
			aInstance.addReturnFlight(filted_list.get(i));
	}

	/**
	 * Domestic adapter. Each row is one departure flight, showing its times, a radio mark and a
	 * fare label that opens a fare picker.
	 */
	private ListAdapter _list_adapter = new ListAdapter() { 
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			return getDataInstance().getDepartureFlightsSize();
		}

		@Override
		public EmsNode getItem(int position) {
			return getDataInstance().getDepartureFlight(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup item_view = (ViewGroup)convertView;
			// Recycles convertView when given. Because of this, every field set below must be set
			// on each call, or a stale value from another row could show.
			if(item_view == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				item_view = (ViewGroup)inflater.inflate(R.layout.app_booking_select_plane_item, null);
			}

			final EmsNode data = getItem(position);

			TextView flight_info = (TextView)item_view.findViewById(R.id.flight_info);
			flight_info.setText(data.getChildValue("AirlineCode") + data.getChildValue("FlightNumber") + 
					"(" + data.getChildValue("AirEquipType") + ")");

			String DepartureDateTime = data.getChildValue("DepartureDateTime", "");
			if(DepartureDateTime != null && 18 <= DepartureDateTime.trim().length())
				DepartureDateTime = DepartureDateTime.replace("T", " ").substring(11, 16);
			TextView departure_time = (TextView)item_view.findViewById(R.id.departure_time);
			departure_time.setText(DepartureDateTime);

			String ArrivalDateTime = data.getChildValue("ArrivalDateTime", "");
			if(ArrivalDateTime != null && 18 <= ArrivalDateTime.trim().length())
				ArrivalDateTime = ArrivalDateTime.replace("T", " ").substring(11, 16);
			TextView arrival_time = (TextView)item_view.findViewById(R.id.arrival_time);
			arrival_time.setText(ArrivalDateTime);

			TextView fly_time = (TextView)item_view.findViewById(R.id.fly_time);
			fly_time.setVisibility(View.GONE);

			ImageView radio_button = (ImageView)item_view.findViewById(R.id.radio_button);

			TextView price_view = (TextView)item_view.findViewById(R.id.price);

			// Builds one command per fare entry. Each command is bound to the flight node and
			// carries the entry's index i as its priority, which the picker later uses to find the
			// entry again.
			ArrayList<SoftCommand> price_list = new ArrayList<SoftCommand>();
			EmsNode rbd_list = data.getChild("rbd_list");
			for(int i = 0, size = rbd_list.getChildSize(); i < size; i++) {
				EmsNode sell_rbd = rbd_list.getChild(i);

				// If nothing is selected yet, this falls back to a fare entry node, not the flight
				// node. In that case no row gets the "on" radio image.
				if(_selected_data == null) _selected_data = sell_rbd;
				String rbd = sell_rbd.getChildValue("RBD");
				DebugLogger.println(TAG, "RBD: " + rbd);
				String price = sell_rbd.getChildValue("TotalFare");
				DebugLogger.println(TAG, "TotalFare: " + price);
				SoftCommand command = new SoftCommand(getPriceLabel(rbd, price), data, SoftCommand.OK, i);
				price_list.add(command);
			}

			if(data == _selected_data) 
				radio_button.setImageResource(R.drawable.btn_radio_on);
			else
				radio_button.setImageResource(R.drawable.btn_radio_off);

			if(price_list.size() != 0) {
				// The chosen fare index is stored as a child node on the flight itself. It is
				// created on the first draw, and later draws of the same row reuse it.
				EmsNode price_node = data.getChild("selected_price_index");
				if(price_node == null) {
					price_node = new EmsNode(); price_node.setName("selected_price_index");
					data.addChild(price_node);
					SoftCommand found = null;
					DebugLogger.println(TAG, "search special price");
					// pick the first fare whose RBD is not "L"
					for(int i = 0, size = price_list.size(); i < size; i++) {
						SoftCommand command = price_list.get(i);
						EmsNode ems_node = (EmsNode)command.getBoundData(); 
						ems_node = ems_node.getChild("rbd_list").getChild(i);
						DebugLogger.println(TAG, "search RBD: " + ems_node.getChildValue("RBD", ""));
						if(ems_node.getChildValue("RBD", "").equalsIgnoreCase("L")) 
							continue;
						else {
							found = command;
							price_node.setValue(String.valueOf(i));
							price_view.setText(found.getLabel());
							data.getChild("RBD").setValue(ems_node.getChildValue("RBD", ""));
							data.getChild("REMARK").setValue(ems_node.getChildValue("REMARK", ""));
							break;
						}
					}
					// If every fare is "L", index 0 is shown. The flight's RBD and REMARK children
					// are left unchanged in that case.
					if(found == null) {
						price_node.setValue("0");
						price_view.setText(price_list.get(0).getLabel());
					}
				} else {
					// Reuses the index stored earlier by the search above or by a picker choice.
					// It must be a valid position in price_list.
					int index = Integer.parseInt(price_node.getValue());
					price_view.setText(price_list.get(index).getLabel());
				}
				price_view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SoftCommand[] commands = new SoftCommand[price_list.size()];
						price_list.toArray(commands);
						// The picker gets all fare commands. Its override receives the chosen
						// command, finds the fare entry through the command's priority, and copies
						// that entry's RBD and REMARK onto the flight.
						new DialogMultiChoices("", null, commands, -1) {
							@Override
							protected void doChoiceCommand(SoftCommand aChoice) {
								// Picking a fare also selects that row's flight.
								_selected_data = (EmsNode)aChoice.getBoundData();
								EmsNode price_node = _selected_data.getChild("rbd_list").getChild(aChoice.getPriority());
								String rbd = price_node.getChildValue("RBD", "");
								String remark = price_node.getChildValue("REMARK", "");
								_selected_data.getChild("RBD").setValue(rbd);
								_selected_data.getChild("REMARK").setValue(remark);
								_selected_data.getChild("selected_price_index").setValue(String.valueOf(aChoice.getPriority()));
								DebugLogger.println(TAG, _selected_data.getChild("selected_price_index").toString());
								// Redraws the list, so the new radio state and fare label appear.
								mDataSetObservable.notifyChanged();
								DebugLogger.println(TAG, "[doChoiceCommand] aChoice.getPriority(): " + aChoice.getPriority());
								DebugLogger.println(TAG, "[doChoiceCommand] rbd: " + rbd);
							}	
						};
					}
				});
			} else {
				// Rows without fares clear both the text and the listener, because a recycled view
				// may still hold another row's listener.
				price_view.setText("");
				price_view.setOnClickListener(null);
			}
			return item_view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterAll();
			mDataSetObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}

		@Override
		public boolean isEnabled(int arg0) {
			return true;
		}
	};

	/**
	 * Adapter for non-domestic trips. Each row is one leg of the selected departure flight,
	 * showing flight minutes and no fare label.
	 */
	private ListAdapter _other_list_adapter = new ListAdapter() { 
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		@Override
		public int getCount() {
			return getDataInstance().getSelectedDepartureFlight().getChildSize();
		}

		@Override
		public EmsNode getItem(int position) {
			return getDataInstance().getSelectedDepartureFlight().getChild(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup item_view = (ViewGroup)convertView;
			if(item_view == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				item_view = (ViewGroup)inflater.inflate(R.layout.app_booking_select_plane_item, null);
			}

			final EmsNode data = getItem(position);
			// Copies the selected flight's RBD attribute onto each leg every time the row is
			// drawn.
			data.setAttribute("RBD", getDataInstance().getSelectedDepartureFlight().getAttribute("RBD", ""));
			item_view.findViewById(R.id.arrow).setVisibility(View.GONE);
			TextView flight_info = (TextView)item_view.findViewById(R.id.flight_info);
			flight_info.setText(data.getChildValue("AirlineCode") + data.getChildValue("FlightNumber") + 
					"\n(" + data.getChildValue("AirEquipType") + ")");

			String DepartureDateTime = data.getChildValue("DepartureDateTime", "");
			if(DepartureDateTime != null && 18 <= DepartureDateTime.trim().length())
				DepartureDateTime = DepartureDateTime.replace("T", " ").substring(11, 16);
			TextView departure_time = (TextView)item_view.findViewById(R.id.departure_time);
			departure_time.setText(DepartureDateTime);

			String ArrivalDateTime = data.getChildValue("ArrivalDateTime", "");
			if(ArrivalDateTime != null && 18 <= ArrivalDateTime.trim().length())
				ArrivalDateTime = ArrivalDateTime.replace("T", " ").substring(11, 16);
			TextView arrival_time = (TextView)item_view.findViewById(R.id.arrival_time);
			arrival_time.setText(ArrivalDateTime);

			TextView fly_time = (TextView)item_view.findViewById(R.id.fly_time);
			fly_time.setText(data.getChildValue("FlightMinute"));

			ImageView radio_button = (ImageView)item_view.findViewById(R.id.radio_button);

			TextView price_view = (TextView)item_view.findViewById(R.id.price);
			price_view.setVisibility(View.GONE);

			// A row is marked as chosen only when its node is the same object as _selected_data.
			if(data == _selected_data) 
				radio_button.setImageResource(R.drawable.btn_radio_on);
			else
				radio_button.setImageResource(R.drawable.btn_radio_off);
			return item_view;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterAll();
			mDataSetObservable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}

		@Override
		public boolean isEnabled(int arg0) {
			return true;
		}
	};

	private AdapterView.OnItemClickListener _list_on_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, final View arg1, int position, long parentID) {
			// Must match the adapter picked in loadDataFromInstance. Otherwise the position would
			// index the wrong list.
			if(getDataInstance().isDomestic())
				_selected_data = getDataInstance().getDepartureFlight(position);
			else
				_selected_data = getDataInstance().getSelectedDepartureFlight().getChild(position);
			DebugLogger.println(TAG, _selected_data.toString(false));
			mDataSetObservable.notifyChanged();
		}
	};

	private View.OnClickListener _forward_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The next page gets its own copy, so going back here leaves this page's working data
			// unchanged.
			MobileBookingDataInstance new_instance = (MobileBookingDataInstance)getDataInstance().clone();
			DebugLogger.println(TAG, "[_forward_listener] _selected_data: " + String.valueOf(_selected_data));
			if(getDataInstance().isDomestic()) {
				new_instance.setSelectedDepartureFlight(_selected_data);			
			} else {
				new_instance.setSelectedDepartureFlight(_selected_data);
				String departure_flight_no = _selected_data.getChildValue("AirlineCode", "") + 
						_selected_data.getChildValue("FlightNumber", "");
				if(new_instance.getContainsReturn()) {
					EmsNode return_flights = new EmsNode();
					// Keeps the second option of every flight_datas entry whose first option
					// matches the chosen departure flight number, ignoring case. For example, with
					// "AB123" chosen, an entry whose first child has AirlineCode "ab" and
					// FlightNumber "123" contributes its child 1.
					for(EmsNode OriginalOptions : (EmsNode)new_instance.getSelectedPriceInfo().get("flight_datas")) {
						EmsNode OriginDestinationOptions = OriginalOptions.searchNodeByName("OriginDestinationOptions");
						String test_departure_flight_no = 
								OriginDestinationOptions.getChild(0).getChildValue("AirlineCode") +
								OriginDestinationOptions.getChild(0).getChildValue("FlightNumber");
						if(test_departure_flight_no.equalsIgnoreCase(departure_flight_no)) 
							return_flights.addChild(OriginDestinationOptions.getChild(1));
					}
					new_instance.setSelectedReturnFlight(return_flights); 
					// Stores the second character of the selected price info's "rbd" value as the
					// return RBD. That value must be at least two characters long.
					new_instance.getSelectedReturnFlight().setAttribute("RBD", 
							new_instance.getSelectedPriceInfo().get("rbd").toString().substring(1, 2));
				}
			}

			if(getDataInstance().isDomestic()) {
				// A non-"L" fare first shows its REMARK in a confirm dialog. OK continues and
				// Cancel stays on this page. An "L" fare continues at once. Continuing means
				// opening the return page when the trip has a return leg, and calling queryCrn
				// otherwise.
				if(!_selected_data.getChildValue("RBD", "").equalsIgnoreCase("L")) {
					new AlertDialog.Builder(getActivity())
					.setMessage(_selected_data.getChildValue("REMARK", ""))
					.setPositiveButton(getActivity().getString(R.string.command_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(getDataInstance().getContainsReturn())  {
								PageBookingSelectReturnPlane page = (PageBookingSelectReturnPlane)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE);
								page.setDataInstance(new_instance);
								MisPageContainer.instance().switchToPage(page, true);								
							} else 
								queryCrn(new_instance);
						}			
					}).setNegativeButton(getActivity().getString(R.string.command_cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) { }				
					}).show();
				} else
					if(getDataInstance().getContainsReturn()) {
						PageBookingSelectReturnPlane page = (PageBookingSelectReturnPlane)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE);
						page.setDataInstance(new_instance);
						MisPageContainer.instance().switchToPage(page, true);
					} else
						queryCrn(new_instance);
			} else {
				if(!new_instance.getContainsReturn()) {
					queryCrn(new_instance);				
				} else {
					// backupdata keeps the candidates, while new_return_flight_list is a copy
					// emptied with cleanChilds that receives only the flights that pass the
					// filter.
					EmsNode backupdata = new_instance.getSelectedReturnFlight().clone();
					EmsNode new_return_flight_list = backupdata.clone();
					new_return_flight_list.cleanChilds();
					int size = backupdata.getChildSize();
					try {
						// Both times are parsed as date plus space plus time. A parse failure
						// lands in the catch below, and the page is not switched.
						SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d HH:mm");
						String datetime = new_instance.getSelectedDepartureFlight().getChildValue("ARRIVALDATE", "") + " " + 
								new_instance.getSelectedDepartureFlight().getChildValue("ARRIVALTIME", "");
						Calendar departure_flight_datetime = Calendar.getInstance();
						departure_flight_datetime.setTime(format.parse(datetime));
						// return flights must leave at least one hour after the departure flight arrives
						long diff_time_limit = 3600000L;
						DebugLogger.println(TAG, "getSelectedDepartureFlight: " + datetime);
						for(int i = 0; i < size; i++) {
							Calendar return_flight_departure_time = Calendar.getInstance();
							datetime = backupdata.getChild(i).getChildValue("DEPARTUREDATE", "") + " " + 
									backupdata.getChild(i).getChildValue("DEPARTURETIME", "");			
							return_flight_departure_time.setTime(format.parse(datetime));
							DebugLogger.println(TAG, "return_flight_departure_time: " + datetime);
							
							long diff_time = return_flight_departure_time.getTimeInMillis() - 
									departure_flight_datetime.getTimeInMillis();
							DebugLogger.println(TAG, "diff_time: " + diff_time);
							// The check is inclusive. An arrival at 10:00 keeps a return flight
							// leaving at 11:00 (diff 3600000) but drops one leaving at 10:59 (diff
							// 3540000).
							if(diff_time >= diff_time_limit)
								new_return_flight_list.addChild(backupdata.getChild(i));
						}
						new_instance.setSelectedReturnFlight(new_return_flight_list);
					} catch(Throwable aThrowable) {
						aThrowable.printStackTrace();
						return;
					}
					PageBookingSelectReturnPlane page = (PageBookingSelectReturnPlane)MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE);
					page.setDataInstance(new_instance);
					// The filtered instance is given to the return page before switching to it by
					// page id.
					MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_BOOKING_SELECT_RETURN_PLANE, true);
				}
			}
		}
	};
}
