/*
 * Lists reservation phone numbers per city from a FlightSchedule, filters them by a typed key, and
 * dials a chosen number after confirmation. Search and list rebuilding work as on the airport code
 * page: onClick stores _searched_city and _search_key and re-shows this page, and onPageOpened
 * rebuilds the rows from them. Each row keeps its comma-split numbers as a tag on its tel label.
 * The row click handler reads that tag to pick a number, directly for one or two entries and
 * through a choice dialog for more. Dialing needs a ready SIM card and a yes answer, and then
 * starts an ACTION_CALL intent.
 */
package com.zalteno.airlines.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalteno.airlines.defs.SystemStatus;
import com.zalteno.airlines.model.FlightReservationTel;
import com.zalteno.airlines.model.FlightSchedule;
import com.zalteno.cone.DialogMultiChoices;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.DialogYesOrNo;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

import java.util.Vector;

public class PageFlightScheduleInquireReservationTel extends MisAndroidPage
	implements ISoftCommandListener,
			   View.OnClickListener
{
	/**
	 * Null means no search is active; an empty vector means nothing matched, and the hint is
	 * shown.
	 */
	private Vector<FlightReservationTel> _searched_city = null;
	
	private LinearLayout _list = null;
	private TextView _hint = null;
	
	private EditText _search = null;
	private ImageButton _search_button = null;
	
	private FlightSchedule _schedule = null;
	private String _search_key = "";
	
	public PageFlightScheduleInquireReservationTel(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}
	
	@Override
	public void onInitPage() {
		setTitle(getI18nResourceString(R.string.page_promotion_package_inquire_reservation_tel_title));
		setSoftCommandListener(this);
		adjustUiControlStatus();
	}

	@Override
	public void onPageBack() {
		// Cleared before the base handling, so the next visit shows all cities and an empty field.
		_searched_city = null;
		_search_key = "";
		super.onPageBack();
	}
	
	@Override
	public void onPageOpened() {
		_list = (LinearLayout)getActivity().findViewById(R.id.list);
		_hint = (TextView)getActivity().findViewById(R.id.hint);
		_search = (EditText)getActivity().findViewById(R.id.search);
		_search.setText(_search_key);
		
		_search_button = (ImageButton)getActivity().findViewById(com.zalteno.lib.R.id.search_button);
		
		View outline = getActivity().findViewById(R.id.outline);
		View frame = getActivity().findViewById(R.id.frame);
		
		if (outline != null) {
			final DisplayMetrics metrics = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int padding_top = frame.getPaddingTop();
			int padding_bottom = frame.getPaddingBottom();
			int contentViewTop = getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			// The outline is sized as on the airport code page: display height minus the frame's
			// vertical padding and the content top.
			int screen_height = metrics.heightPixels - (padding_top + padding_bottom + contentViewTop);
			outline.setMinimumHeight(screen_height);
		}
		
		_search_button.setOnClickListener(this);
		
		if (_list != null) {
			_list.removeAllViews();
			
			Vector<FlightReservationTel> show_items = new Vector<FlightReservationTel>();
			
			if (_searched_city != null) {
				for (int i=0; i<_searched_city.size(); i++) {
					show_items.add(_searched_city.elementAt(i));
				}
			} else if (_schedule != null) {
				for (int i=0; i<_schedule.getReservationTelCount(); i++) {
					show_items.add(_schedule.getReservationTel(i));
				}
			}
			
			if ((show_items.size() > 0) || ((show_items.size() == 0) && (_searched_city != null))) {
				if (show_items.size() > 0) {
					_hint.setVisibility(View.GONE);
					_list.setVisibility(View.VISIBLE);
					for (int i=0; i<show_items.size(); i++) {
						FlightReservationTel city = show_items.elementAt(i);
						View airport_view = getActivity().getLayoutInflater().inflate(R.layout.app_flight_schedule_inquire_reservation_tel_item, null);
						// The page itself listens for row clicks; onClick recognizes a row by its
						// RelativeLayout type.
						airport_view.setOnClickListener(this);
						
						TextView airport_name = (TextView)airport_view.findViewById(R.id.city_name);
						TextView airport_tel = (TextView)airport_view.findViewById(R.id.city_tel);
						airport_name.setText(city.getCityName() + "(" + city.getCityCode() + ")");
						
						// The tel field holds comma-separated numbers. The first is shown, and the
						// whole array is kept as the tag for onClick. String.split drops trailing
						// empty strings, so a value made only of commas yields an empty array, an
						// empty label and no tag.
						String[] tels = city.getTel().split(",");
						if (tels.length >= 1) {
							airport_tel.setText(tels[0]);
							airport_tel.setTag(tels);
						} else {
							airport_tel.setText("");
						}
						
						if (_list != null) {
							_list.addView(airport_view);
						}
					}	
				} else {
					_list.setVisibility(View.GONE);
					_hint.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onRefreshPage() {}
	
	@Override
	public void onRestorePage() {}

	@Override
	public void onPageClosed() {}
	
	@Override
	public void onClick(View aView) {
		if (aView == _search_button) {
			_search_key = _search.getText().toString().toLowerCase().trim();
			if (_search_key.length() == 0) {
				_searched_city = null;
				MisPageContainer.instance().switchToPage(this, true);
			} else {
				_searched_city = new Vector<FlightReservationTel>();
				for (int i=0; i<_schedule.getReservationTelCount(); i++) {
					FlightReservationTel airport = _schedule.getReservationTel(i);
					
					// Case-insensitive substring match on the city name or the city code.
					if ((airport.getCityName().toLowerCase().trim().contains(_search_key)) ||
						(airport.getCityCode().toLowerCase().trim().contains(_search_key))) {
						_searched_city.add(airport);
					}
				}
				MisPageContainer.instance().switchToPage(this, true);
			}
		} else if (aView instanceof RelativeLayout) {
			TextView view = (TextView)((RelativeLayout)aView).findViewById(R.id.city_tel);
			// A row without a tag has no numbers, and tapping it does nothing.
			if (view.getTag() != null) {
				String[] tels = (String[])view.getTag();
				if (tels.length == 0) {} /* NOP */
				// One entry dials that entry; two entries dial the second, so "A,B" dials B. The
				// chosen number is trimmed.
				if ((tels.length == 1) || (tels.length == 2)) {
					String number = "";
					if (tels.length == 1) {
						number = tels[0].trim();
					} else if (tels.length == 2) {
						number = tels[1].trim();
					}
					// The SIM card is checked before the confirmation, so the question is only
					// asked when a call can be placed.
					if (SystemStatus.isSimCardReady(this.getActivity())) {						
						new DialogYesOrNo(getI18nResourceString(R.string.is_dial_to) + " " + number + " ?",
				    			  		  new Object[]{number}) {

							@Override
							protected void doYesCommand() {
								try {
									// The number travels as dialog parameter 0 and becomes a tel:
									// URI; any Throwable from starting the call is reported as a
									// dial failure.
									Uri uri = Uri.parse("tel:" + (String)getParameter(0));
									PageFlightScheduleInquireReservationTel.this.getActivity().startActivity(new Intent(Intent.ACTION_CALL, uri));
								} catch (Throwable ex) {
									new DialogNotification(PageFlightScheduleInquireReservationTel.this.getI18nResourceString(R.string.failed_to_dial),
				    					  				   MisDialog.ERROR, 0);
								}
							}
							
						};
					} else {
						new DialogNotification(getI18nResourceString(R.string.please_check_sim_card),
 					   						   MisDialogType.INFO, 0);						
					}					
				} else {
					// With three or more entries, the first is left out and the rest become
					// choices with ids starting at 0: "A,B,C" offers B (0) and C (1).
					SoftCommand[] commands = new SoftCommand[tels.length - 1];
					for (int i=1; i<tels.length; i++) {
						commands[i - 1] = new SoftCommand(tels[i],
														  SoftCommand.OK,
														  (i - 1));
					}
					new DialogMultiChoices(getI18nResourceString(R.string.page_flight_schedule_inquire_choice_tel),
										   commands) {

						@Override
						protected void doChoiceCommand(SoftCommand aChoice) {
							// The SIM card is checked again when a choice is made, after the user
							// picks a number.
							if (SystemStatus.isSimCardReady(PageFlightScheduleInquireReservationTel.this.getActivity())) {
								// The choice's label is the number itself and is passed to the
								// confirmation as parameter 0.
								new DialogYesOrNo(PageFlightScheduleInquireReservationTel.this.getI18nResourceString(R.string.is_dial_to) + " " + aChoice.getLabel() + " ?",
					    			  		  	   new Object[]{aChoice.getLabel()}) {
			
										@Override
										protected void doYesCommand() {
											try {
												Uri uri = Uri.parse("tel:" + (String)getParameter(0));
												PageFlightScheduleInquireReservationTel.this.getActivity().startActivity(new Intent(Intent.ACTION_CALL, uri));
											} catch (Throwable ex) {
												new DialogNotification(PageFlightScheduleInquireReservationTel.this.getI18nResourceString(R.string.failed_to_dial),
							    					  				   MisDialog.ERROR, 0);
											}
										}
									
								};
								
							} else {
								new DialogNotification(PageFlightScheduleInquireReservationTel.this.getI18nResourceString(R.string.please_check_sim_card),
				 					   				   MisDialogType.INFO, 0);												
							}
						}
						
					};
				}
			}
		}
	}

	@Override
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage) {}
	
	private void adjustUiControlStatus() {}
	
	
	public void setFlightSchedule(FlightSchedule aSchedule) {
		_schedule = aSchedule;
	}
}
