/*
 * Android booking page where the user chooses a return flight, building on the outbound selection
 * page it extends. When the page opens, it works on a clone of a cached booking data instance. If
 * no return options exist, it shows a warning that leads back. It then fills the header and
 * attaches one of two list adapters: domestic bookings list return flights with a fare picker on
 * each row, and international bookings list the children of the selected return flight without
 * prices. Both adapters, the item click listener and the forward button share _selected_data and
 * one DataSetObservable, and every selection change calls notifyChanged so the radio marks are
 * redrawn.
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
import com.zalteno.cone.SoftCommand;
import com.zalteno.eform.base.EmsNode;
import com.zalteno.tna.apps.R;

import java.util.ArrayList;

public class PageBookingSelectReturnPlane extends PageBookingSelectPlane {
	private static final String TAG = "PageBookingSelectReturnPlane";
	

	/**
	 * Row whose radio mark is drawn as on. loadDataFromInstance starts it at the first row when
	 * rows exist, and row clicks or fare choices replace it. The forward button hands it to the
	 * data instance.
	 */
	private EmsNode _selected_data = null;
	private int _selected_price_index = 0;

	private boolean _special_price = false;

	/**
	 * Data instance captured the first time the page opens after a reset. Each later opening
	 * clones it again, so edits made on a previous visit are replaced. clear and onPageBack null
	 * it so the next opening reads getDataInstance afresh.
	 */
	private MobileBookingDataInstance _instance = null;

	/**
	 * Single observable shared by both adapters. Because registerDataSetObserver empties it first,
	 * only the most recently registered list observer receives notifyChanged.
	 */
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	public PageBookingSelectReturnPlane(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	public void clear() {
		_selected_data = null;
		_instance = null;
	}

	public void onInitPage() {
	}

	/**
	 * Dropping the cached instance makes the next onPageOpened capture whatever data instance is
	 * current at that time.
	 */
	public void onPageBack() {
		super.onPageBack();

		_instance = null;
	}

	/**
	 * Wires the forward button, sets the step bar and title, swaps in a clone of the cached
	 * instance, warns when there is nothing to choose and then fills the page.
	 */
	public void onPageOpened() {
		super.onPageOpened();

		Button forwardButton = (Button) getActivity().findViewById(
				R.id.comfirm);
		forwardButton.setText(getI18nResourceString(R.string.next));
		forwardButton.setOnClickListener(_forward_listener);

		// Any exception in the loading steps is only printed, which leaves the page partly filled.
		// The back button is still wired because that step is outside the try.
		try {
			_special_price = false;

			setStepBar(2);
			setTitle(getI18nResourceString(R.string.select_return_flight));

			if (_instance == null) {
				_instance = this.getDataInstance();
			}

			// The page edits a clone, so values written while browsing rows (price index, RBD,
			// REMARK) do not reach _instance. A later opening starts from a fresh clone of
			// _instance.
			this.setDataInstance((MobileBookingDataInstance) _instance.clone());
			// The dialog does not block, so loadDataFromInstance still runs and shows an empty
			// list behind it. Pressing OK takes the page back.
			if (this.getDataInstance().isDomestic()
					&& this.getDataInstance().getReturnFlightsSize() == 0) {
				(new AlertDialog.Builder(this.getActivity()))
						.setMessage(
								getI18nResourceString(R.string.mobile_booking_main_err_14))
						.setPositiveButton(R.string.command_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										PageBookingSelectReturnPlane.this
												.onPageBack();
									}
								}).show();
			}

			// For international bookings, the options are the children of the selected return
			// flight, so having no children triggers the same warning.
			if (!this.getDataInstance().isDomestic()
					&& this.getDataInstance().getSelectedReturnFlight().getChildSize() == 0) {
				(new AlertDialog.Builder(this.getActivity()))
				.setMessage(getI18nResourceString(R.string.mobile_booking_main_err_14))
				.setPositiveButton(R.string.command_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						PageBookingSelectReturnPlane.this.onPageBack();
					}
				})
					.show();
			}

			loadDataFromInstance();

		} catch (Throwable aThrowable) {
			aThrowable.printStackTrace();
		}

		Button button = (Button) getActivity().findViewById(R.id.back);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PageBookingSelectReturnPlane.this.onPageBack();
			}
		});

	}

	/**
	 * Fills the date and route header and chooses the adapter by booking type. Departure and
	 * arrival are swapped on purpose, because the return leg runs from the outbound arrival to the
	 * outbound departure.
	 */
	private void loadDataFromInstance() {

		TextView departureDate = (TextView) getActivity().findViewById(
				R.id.departure_date);
		departureDate.setText(getDataInstance().getReturnDate());

		TextView departure = (TextView) getActivity().findViewById(
				R.id.departure);
		departure.setText(this.getArrival());

		TextView arrival = (TextView) getActivity().findViewById(R.id.arrival);
		arrival.setText(this.getDeparture());

		ListView _list = (ListView) getActivity().findViewById(R.id.list);

		// Domestic rows come from the return flight list, and the flying time column is hidden for
		// them.
		if (this.getDataInstance().isDomestic()) {
			if (getDataInstance().getReturnFlightsSize() > 0) {
				_selected_data = getDataInstance().getReturnFlight(0);
			}

			TextView text_view = (TextView) getActivity().findViewById(
					R.id.fly_time_label);
			text_view.setVisibility(View.GONE);

			_list.setAdapter(_list_adapter);
		} else {
			if (getDataInstance().getSelectedReturnFlight().getChildSize() > 0) {
				_selected_data = getDataInstance().getSelectedReturnFlight()
						.getChild(0);
			}

			// Breaks the label after its first four characters. A label shorter than four
			// characters throws here, and the exception is caught in onPageOpened.
			TextView text_view = (TextView) getActivity().findViewById(
					R.id.flight_info_label);
			text_view.setText(text_view.getText().subSequence(0, 4)
					+ "\n"
					+ text_view.getText().subSequence(4,
							text_view.getText().toString().length()));

			// Hides the arrow label in international mode.
			getActivity().findViewById(R.id.arrow_label).setVisibility(
					View.GONE);

			_list.setAdapter(_other_list_adapter);
		}

		// One click listener serves both adapters, because it branches on the same domestic check.
		_list.setOnItemClickListener(_list_on_click_listener);
	}

	public void onRefreshPage() {
	}

	public void onRestorePage() {
	}

	public void onPageClosed() {
	}

	/**
	 * Adapter for domestic return flights. isEmpty always reports false and every item id is 0, so
	 * ids cannot be used to tell rows apart.
	 */
	private ListAdapter _list_adapter = new ListAdapter() {

		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}

		// Replaces any earlier observer, so a later setAdapter call leaves only the newest list
		// listening.
		public void registerDataSetObserver(DataSetObserver observer) {

			mDataSetObservable.unregisterAll();
			mDataSetObservable.registerObserver(observer);

		}

		public boolean isEmpty() {
			return false;
		}

		public boolean hasStableIds() {
			return false;
		}

		public int getViewTypeCount() {
			return 1;
		}

		// Reuses convertView when the list supplies one and inflates the shared item layout
		// otherwise.
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup item_view = (ViewGroup) convertView;
			if (item_view == null) {
				LayoutInflater factory = getActivity().getLayoutInflater();
				item_view = (ViewGroup) factory.inflate(
						R.layout.app_booking_select_plane_item, null);
			}

			EmsNode data = getItem(position);

			TextView flight_info = (TextView) item_view
					.findViewById(R.id.flight_info);
			flight_info.setText(data.getChildValue("AirlineCode")
					+ data.getChildValue("FlightNumber") + "("
					+ data.getChildValue("AirEquipType") + ")");

			// With a value shaped like yyyy-MM-ddTHH:mm:ss, replacing T with a space and taking
			// characters 11 to 16 leaves HH:mm. Values shorter than 18 characters after trimming
			// are shown unchanged.
			String departureDateTime = data.getChildValue("DepartureDateTime",
					"");
			if (departureDateTime != null && 18 <= departureDateTime.trim().length()) {
				departureDateTime = departureDateTime.replace("T", " ")
						.substring(11, 16);
			}
			TextView departure_time = (TextView) item_view
					.findViewById(R.id.departure_time);
			departure_time.setText(departureDateTime);

			String ArrivalDateTime = data.getChildValue("ArrivalDateTime", "");
			if (ArrivalDateTime != null && ArrivalDateTime.trim().length() >= 18) {
				ArrivalDateTime = ArrivalDateTime.replace("T", " ").substring(
						11, 16);
			}
			TextView arrival_time = (TextView) item_view
					.findViewById(R.id.arrival_time);
			arrival_time.setText(ArrivalDateTime);

			TextView fly_time = (TextView) item_view
					.findViewById(R.id.fly_time);
			fly_time.setVisibility(View.GONE);

			ImageView radio_button = (ImageView) item_view
					.findViewById(R.id.radio_button);

			final TextView price_view = (TextView) item_view
					.findViewById(R.id.price);
			// Builds one SoftCommand per fare in rbd_list. Each command is bound to this row and
			// uses the fare index i as its priority, so the chooser can find the fare again.
			final ArrayList<SoftCommand> price_list = new ArrayList<SoftCommand>();
			final EmsNode rbd_list = data.getChild("rbd_list");

			int size = rbd_list.getChildSize();
			for (int i = 0; i < size; ++i) {
				EmsNode sell_rbd = rbd_list.getChild(i);
				if (_selected_data == null)
					_selected_data = sell_rbd;

				String rbd = sell_rbd.getChildValue("RBD");
				DebugLogger.println(TAG, "RBD: " + rbd);

				String price = sell_rbd.getChildValue("TotalFare");
				DebugLogger.println(TAG, "TotalFare: " + price);

				SoftCommand command = new SoftCommand(getPriceLabel(rbd, price),
						data, SoftCommand.OK, i);
				price_list.add(command);
			}

			if (data == _selected_data)
				radio_button.setImageResource(R.drawable.btn_radio_on);
			else
				radio_button.setImageResource(R.drawable.btn_radio_off);

			// A row with no fares shows an empty price and no click handler.
			if (price_list.size() == 0) {
				price_view.setText("");
				price_view.setOnClickListener(null);
			} else {
				// The chosen fare index is stored as a child node of the row itself, so it
				// survives redraws and view recycling. It is created on the first draw.
				EmsNode price_node = data.getChild("selected_price_index");
				if (price_node == null) {
					price_node = new EmsNode();
					price_node.setName("selected_price_index");
					data.addChild(price_node);

					// preselect the first fare whose RBD is not "L"
					SoftCommand found = null;
					size = price_list.size();
					DebugLogger.println(TAG, "search special price");
					// Command i matches rbd_list child i, because both lists were filled in the
					// same order. The match copies the fare's RBD and REMARK into this row's own
					// RBD and REMARK children, which must already exist.
					for (int i = 0; i < size; ++i) {
						SoftCommand command = (SoftCommand) price_list.get(i);
						EmsNode ems_node = ((EmsNode) command.getBoundData());
						ems_node = ems_node.getChild("rbd_list").getChild(i);
						DebugLogger.println(TAG, "search RBD: "
								+ ems_node.getChildValue("RBD", ""));
						
						if (!ems_node.getChildValue("RBD", "").equalsIgnoreCase("L")) {
							found = command;
							price_node.setValue(String.valueOf(i));
							price_view.setText(found.getLabel());
							data.getChild("RBD").setValue(
									ems_node.getChildValue("RBD", ""));
							data.getChild("REMARK").setValue(
									ems_node.getChildValue("REMARK", ""));
							break;
						}
					}

					// When every fare is L, index 0 is stored and its label is shown.
					if (found == null) {
						price_node.setValue("0");
						price_view.setText(price_list.get(0).getLabel());
					}
				} else {
					// Later draws read the stored index. A non-numeric value throws
					// NumberFormatException, and an index outside the fare list throws
					// IndexOutOfBoundsException.
					int index = Integer.parseInt(price_node.getValue());
					price_view.setText(((SoftCommand) price_list.get(index))
							.getLabel());
				}

				price_view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						// Copies the commands into the array form the chooser takes.
						SoftCommand[] commands = new SoftCommand[price_list
								.size()];
						price_list.toArray(commands);

						new DialogMultiChoices("", null, commands, -1) {

							// The chosen command's bound row becomes the selection, and its
							// priority gives the fare index. Copying that fare's RBD and REMARK
							// and the index onto the row, then calling notifyChanged, redraws the
							// radio marks and the price labels.
							protected void doChoiceCommand(SoftCommand aChoice) {
								_selected_data = (EmsNode) aChoice
										.getBoundData();
								EmsNode price_node = _selected_data.getChild(
										"rbd_list").getChild(
										aChoice.getPriority());
								String rbd = price_node
										.getChildValue("RBD", "");
								String remark = price_node.getChildValue(
										"REMARK", "");
								_selected_data.getChild("RBD").setValue(rbd);
								_selected_data.getChild("REMARK").setValue(
										remark);
								_selected_data.getChild(
										"selected_price_index").setValue(
										String.valueOf(aChoice.getPriority()));

								DebugLogger
										.println(
												TAG,
												_selected_data.getChild(
														"selected_price_index")
														.toString());

								mDataSetObservable.notifyChanged();
							}
						};
						// Shows the label of the fare index stored on the row at this moment.
						price_view
								.setText(((SoftCommand) price_list
										.get(Integer.parseInt(data.getChildValue("selected_price_index"))))
										.getLabel());
					}
				});
			}

			return item_view;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public EmsNode getItem(int position) {
			return getDataInstance().getReturnFlight(position);
		}

		public int getCount() {
			return getDataInstance().getReturnFlightsSize();
		}

		public boolean isEnabled(int position) {
			return true;
		}

		public boolean areAllItemsEnabled() {
			return true;
		}
	};

	/**
	 * Adapter for international bookings. It lists the children of the selected return flight and
	 * hides the price column.
	 */
	private ListAdapter _other_list_adapter = new ListAdapter() {

		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
		}

		public void registerDataSetObserver(DataSetObserver observer) {

			mDataSetObservable.unregisterAll();
			mDataSetObservable.registerObserver(observer);

		}

		public boolean isEmpty() {
			return false;
		}

		public boolean hasStableIds() {
			return false;
		}

		public int getViewTypeCount() {
			return 1;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup item_view = (ViewGroup) convertView;
			if (item_view == null) {
				LayoutInflater factory = getActivity().getLayoutInflater();
				item_view = (ViewGroup) factory.inflate(
						R.layout.app_booking_select_plane_item, null);
			}

			EmsNode data = getItem(position);
			// Copies the RBD attribute of the selected return flight onto each row every time the
			// row is drawn. A missing attribute is copied as an empty string.
			data.setAttribute("RBD", getDataInstance().getSelectedReturnFlight().getAttribute("RBD", ""));

			item_view.findViewById(R.id.arrow).setVisibility(View.GONE);

			TextView flight_info = (TextView) item_view
					.findViewById(R.id.flight_info);
			flight_info.setText(data.getChildValue("AirlineCode")
					+ data.getChildValue("FlightNumber") + "\n("
					+ data.getChildValue("AirEquipType") + ")");

			// Uses the same HH:mm cut as the domestic adapter.
			String departureDateTime = data.getChildValue("DepartureDateTime",
					"");
			if (departureDateTime != null && 18 <= departureDateTime.trim().length()) {
				departureDateTime = departureDateTime.replace("T", " ")
						.substring(11, 16);
			}
			TextView departure_time = (TextView) item_view
					.findViewById(R.id.departure_time);
			departure_time.setText(departureDateTime);

			String ArrivalDateTime = data.getChildValue("ArrivalDateTime", "");
			if (departureDateTime != null && 18 <= ArrivalDateTime.trim().length()) {
				ArrivalDateTime = ArrivalDateTime.replace("T", " ").substring(
						11, 16);
			}
			TextView arrival_time = (TextView) item_view
					.findViewById(R.id.arrival_time);
			arrival_time.setText(ArrivalDateTime);

			TextView fly_time = (TextView) item_view
					.findViewById(R.id.fly_time);
			// FlightMinute is shown as stored, with no formatting.
			fly_time.setText(data.getChildValue("FlightMinute"));

			ImageView radio_button = (ImageView) item_view
					.findViewById(R.id.radio_button);

			final TextView price_view = (TextView) item_view
					.findViewById(R.id.price);
			price_view.setVisibility(View.GONE);

			if (data == _selected_data)
				radio_button.setImageResource(R.drawable.btn_radio_on);
			else
				radio_button.setImageResource(R.drawable.btn_radio_off);

			return item_view;
		}

		public int getItemViewType(int position) {
			return 0;
		}

		public long getItemId(int position) {
			return 0;
		}

		public EmsNode getItem(int position) {
			return getDataInstance().getSelectedReturnFlight().getChild(
					position);
		}

		public int getCount() {
			return getDataInstance().getSelectedReturnFlight().getChildSize();
		}

		public boolean isEnabled(int position) {
			return true;
		}

		public boolean areAllItemsEnabled() {
			return true;
		}
	};

	/**
	 * Maps the clicked position to the same source the active adapter reads, so the selection and
	 * the drawn row agree.
	 */
	private AdapterView.OnItemClickListener _list_on_click_listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long parentID) {
			if (getDataInstance().isDomestic())
				_selected_data = getDataInstance().getReturnFlight(position);
			else
				_selected_data = getDataInstance().getSelectedReturnFlight()
						.getChild(position);

			mDataSetObservable.notifyChanged();
		}

	};

	private android.view.View.OnClickListener _forward_listener = new View.OnClickListener() {
		public void onClick(View v) {
			// A domestic fare whose RBD is anything other than L first shows its REMARK text. The
			// page moves forward only on OK, and Cancel leaves everything as it was. L fares and
			// international selections move forward directly.
			if (getDataInstance().isDomestic() && !_selected_data.getChildValue("RBD", "").equalsIgnoreCase("L")) {

				(new AlertDialog.Builder(getActivity()))
						.setMessage(
								_selected_data.getChildValue("REMARK", ""))
						.setPositiveButton(
								getActivity().getString(R.string.command_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										forward();
									}
								})
						.setNegativeButton(
								getActivity().getString(R.string.command_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			} else {
				forward();
			}

		}

		// Saves the current selection as the selected return flight on the cloned data instance,
		// then passes that instance to queryCrn.
		public void forward() {
			DebugLogger.println(TAG, "[_forward_listener] _selected_data: "
					+ String.valueOf(_selected_data));

			if (getDataInstance().isDomestic())
				getDataInstance().setSelectedReturnFlight(_selected_data);
			else {
				getDataInstance().setSelectedReturnFlight(_selected_data);
			}

			queryCrn(getDataInstance());
		}

		private void process_select_data() {
			getDataInstance().setSelectedReturnFlight(_selected_data);

			EmsNode node = _selected_data;
			String selected_price_index = node
					.getChildValue("selected_price_index");
			EmsNode sell_rbd_list = node.getChild("SELLRBDLIST");

			int size = sell_rbd_list.getChildSize();
			if (size == 0)
				return;

			EmsNode backup = new EmsNode();
			backup.setName("SELLRBDLIST");
			size = sell_rbd_list.getChildSize();
			for (int i = 0; i < size; ++i)
				backup.addChild(sell_rbd_list.getChild(i));
			sell_rbd_list.cleanChilds();

			size = backup.getChildSize();
			for (int i = 0; i < size; ++i) {
				if (selected_price_index.equalsIgnoreCase(String.valueOf(i))) {
					sell_rbd_list.addChild(backup.getChild(i));
					String rbd = backup.getChild(i).getChildValue("RBD");
					_selected_data.setAttribute("RBD", rbd);
					break;
				}
			}
		}

	};

}
