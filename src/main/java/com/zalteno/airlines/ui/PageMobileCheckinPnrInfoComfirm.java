/*
 * Shows the first flight segment of the current booking for confirmation. When the user confirms,
 * it assigns the flight on the check-in server and moves on to the target page stored in
 * UserStatus. onPageOpened binds the views, onRefreshPage (also run by onRestorePage) fills them
 * from UserStatus, and onClick starts the background request. The assignment result, the
 * passengers' check-in states and the target page together choose the exit: a notice, a yes/no
 * prompt, the seat map or barcode page, a reloaded passenger page or a plain page switch. User,
 * flight, passenger and barcode data are shared with other pages through UserStatus, and a loading
 * panel stays visible while each request runs.
 */
package com.zalteno.airlines.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.checkinobjs.CABarCodeInfo;
import com.zalteno.airlines.checkinobjs.CAFlightData;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.checkinobjs.CAPnrListInfo;
import com.zalteno.airlines.checkinobjs.CASeatMapInfo;
import com.zalteno.airlines.checkinobjs.CAUserInfo;
import com.zalteno.airlines.service.MobileCheckinServer;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.cone.AsyncWaittingIndicator;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.DialogYesOrNo;
import com.zalteno.cone.MisDialog;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

/**
 * <p>Title: PageMobileCheckinPnrInfoComfirm.java</p>
 *
 * <p>Description: PageMobileCheckinPnrInfoComfirm</p>
 *
 */
public class PageMobileCheckinPnrInfoComfirm extends PageMobileCheckInPage implements View.OnClickListener
{
	private TextView _pnr_id = null;                  // pnr id label
	private TextView _booking_status = null;          // booking status
	private TextView _flight_number_id = null;       // airline code
	private TextView _flight_number = null;          // flight number
	private TextView _cabin_class = null;             // cabin class
	private TextView _departure_station = null;        // departure
	private TextView _departure_full_time = null;     // departure_full_time
	private TextView _arrival_station = null;         // arrival
	private TextView _arrival_full_time = null;       // arrival_full_time
	/**
	 * Confirm button; its clicks reach onClick, which starts the flight assignment.
	 */
	private Button _comfirm = null;
	/**
	 * Loading panel shown while a server request runs; it is passed to each AsyncWaittingIndicator
	 * and hidden again in doUiTask.
	 */
	private LinearLayout _loading = null;

	public PageMobileCheckinPnrInfoComfirm(int aViewResourceId, int aPageType)
	{
		super(aViewResourceId, aPageType);

	}

	@Override
	public void onInitPage()
	{
	}

	@Override
	public void onPageOpened()
	{
		// Views are looked up each time the page opens, so the fields stay null until then and
		// onRefreshPage must run after this method; the panel starts hidden.
		_loading = (LinearLayout) getActivity().findViewById(R.id.loading);
		_loading.setVisibility(View.GONE);

		_pnr_id = (TextView) getActivity().findViewById(R.id.pnr_id);

		_booking_status = (TextView) getActivity().findViewById(R.id.pnr_status);

		_flight_number_id = (TextView) getActivity().findViewById(R.id.airline_id);
		_flight_number = (TextView) getActivity().findViewById(R.id.airline_number);

		_cabin_class = (TextView) getActivity().findViewById(R.id.cabin_class);

		_departure_station = (TextView) getActivity().findViewById(R.id.departure_city);
		_departure_full_time = (TextView) getActivity().findViewById(R.id.departure_time);

		_arrival_station = (TextView) getActivity().findViewById(R.id.arrival_city);
		_arrival_full_time = (TextView) getActivity().findViewById(R.id.arrival_time);

		// The title view comes from the library's resource set and may be absent from this layout,
		// hence the null check.
		TextView title_label = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		if (title_label != null)
		{
			title_label.setText(getI18nResourceString(R.string.page_pnr_info_comfirm_title));
		}

		_comfirm = (Button) getActivity().findViewById(R.id.comfirm);
		_comfirm.setOnClickListener(this);
		_comfirm.setText(getI18nResourceString(R.string.command_ok));
	}

	@Override
	public void onRefreshPage()
	{
		// Assumes UserStatus already holds user info with a PNR id; the id is shown in upper case
		// after the localized label.
		_pnr_id.setText(getI18nResourceString(R.string.page_pnr_info_comfirm_pnr_id) + UserStatus.getCAUserInfo().getPnrId().toUpperCase());
		if (UserStatus.getCAFlightInfo() != null)
		{
			// Only the first segment, index 0, is shown; a missing flight info or segment leaves
			// the other labels as they were.
			CAFlightData data = UserStatus.getCAFlightInfo().getFlightData(0);
			if (data != null)
			{
				_booking_status.setText(getI18nResourceString(R.string.page_pnr_info_comfirm_pnr_status) + data.getBookingStatus());

				// Splits the flight number after two characters, e.g. "AB1234" shows "AB" and
				// "1234"; a number shorter than two characters makes substring throw.
				_flight_number_id.setText(data.getFlightNumber().substring(0, 2));
				_flight_number.setText(data.getFlightNumber().substring(2));

				_cabin_class.setText(getCabinClass(data.getCabinClass()));

				_departure_station.setText(data.getDepartureStationName() + " " + data.getDepartureStation());
				// When the station name equals its code after trimming, e.g. both "XYZ", the code
				// is shown once; otherwise name and code are shown, as "Name XYZ".
				if (data.getDepartureStationName().trim().equals(data.getDepartureStation().trim()))
				{
					_departure_station.setText(data.getDepartureStation());
				}
				else
				{
					_departure_station.setText(data.getDepartureStationName() + " " + data.getDepartureStation());
				}

				if (data.getArrivalStationName().trim().equals(data.getArrivalStation().trim()))
				{
					_arrival_station.setText(data.getArrivalStation());
				}
				else
				{
					_arrival_station.setText(data.getArrivalStationName() + " " + data.getArrivalStation());
				}

				// Departure date and time are joined with a space into one label.
				_departure_full_time.setText(data.getFullDepartureDate() + " " + data.getDepartureTime());

			}
		}

	}

	@Override
	public void onRestorePage()
	{
		// Restoring re-reads UserStatus so the labels match any changes made while the page was
		// away.
		onRefreshPage();
	}

	@Override
	public void onClick(View aView)
	{
		if (aView == _comfirm)
		{
			// Show the panel before the request; doUiTask hides it again, and every branch of
			// doAsyncCommand ends by calling submitUiTaskCommand with task id 0.
			_loading.setVisibility(View.VISIBLE);
			new AsyncWaittingIndicator(this.getActivity(), getI18nResourceString(R.string.alert_message_downloading), new Object[] { _loading })
			{
				@Override
				protected void doAsyncCommand()
				{

					StringBuffer err_msg = new StringBuffer();
					ErrorPack err_pack = new ErrorPack();
					CAPaxInfo pax_info = new CAPaxInfo();
					// Assigns the flight for the current session; pax_info receives the
					// passengers, and err_msg and err_pack receive any error.
					boolean result = MobileCheckinServer.assignFlight(UserStatus.getCAUserInfo().getSessionId(), UserStatus.getLanguage(), UserStatus
										.getCAUserInfo(), UserStatus.getCAFlightInfo(), pax_info, err_msg, err_pack);

					// Text in err_msg wins over the error pack's message; when both are empty a
					// generic localized failure message is used, so the error dialog never shows a
					// blank message.
					String errorMessage;
					if (err_msg.length() > 0)
					{
						errorMessage = err_msg.toString();
					}
					else
					{
						errorMessage = err_pack.getErrorMessage();
					}
					if (errorMessage.length() == 0)
						errorMessage = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);

					// Success needs both a true result and an empty err_msg; a true result that
					// comes with error text still goes to the error dialog.
					if (result && err_msg.length() == 0)
					{
						// Record the assignment and the passenger list for the later pages and
						// server calls that read them from UserStatus.
						UserStatus.setHasAssightedFlight(true);
						UserStatus.setCAPaxInfo(pax_info);

						// All people has checked
						boolean all_user_checked = false;
						boolean someone_checked = false;
						// all_user_checked ends true only if every passenger is checked in and
						// stays false for an empty list, e.g. states true, false give false and
						// true, true give true.
						for (int i = 0; i < pax_info.getAllPaxDataSize(); i++)
						{

							if (!pax_info.getPaxData(i).isCheckInStatus())
							{
								all_user_checked = false;
								break;
							}
							else
							{
								all_user_checked = true;
							}
						}

						// someone_checked becomes true once any passenger is checked in; it is
						// also false for an empty list.
						for (int i = 0; i < pax_info.getAllPaxDataSize(); i++)
						{

							if (pax_info.getPaxData(i).isCheckInStatus())
							{
								someone_checked = true;
								break;
							}

						}

						// The branches below are tried in order and each returns, so the first
						// match on target page and check-in states decides the exit. Here everyone
						// is already checked in, so the page closes with a notice instead of
						// opening check-in.
						if (all_user_checked && UserStatus.getTargetPage() == MisPageDefs.PAGE_MOBILE_CHECK_IN_CHECK_IN)
						{
							submitUiTaskCommand(0, null);
							MisPageContainer.instance().closeCurrentPage(false);
							new DialogNotification(getI18nResourceString(R.string.page_check_in_all_custom_checked), MisDialogType.INFO, 0);
							return;
						}

						// Cancelling check-in when no one is checked in closes this page and
						// offers to start check-in instead; the dialog's no action switches to the
						// check-in page.
						if (!someone_checked && UserStatus.getTargetPage() == MisPageDefs.PAGE_MOBILE_CHECK_IN_CANCEL_CHECK_IN)
						{
							submitUiTaskCommand(0, null);
							MisPageContainer.instance().closeCurrentPage(false);
							new DialogYesOrNo(getActivity(), getI18nResourceString(R.string.page_check_in_all_non_check_in), null,
												getI18nResourceString(R.string.command_cancel),
												getI18nResourceString(R.string.page_check_in_start_check_in), Integer.MAX_VALUE)
							{

								@Override
								protected void doNoCommand()
								{
									MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_CHECK_IN, true);
								}
							};

							return;
						}

						// Changing a seat first loads the seat map, unless the flight info marks
						// an onward segment with "Y" (any case); that case falls through to the
						// later branches.
						if (UserStatus.getTargetPage() == MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT_SELECT_FLIGHT
										&& !UserStatus.getCAFlightInfo().getOnwardSegment().equalsIgnoreCase("Y"))
						{
							// The seat map is requested for the first segment's flight number,
							// using the passenger info just stored.
							String flight_num = UserStatus.getCAFlightInfo().getFlightData(0).getFlightNumber();
							CASeatMapInfo seat_map = new CASeatMapInfo();

							StringBuffer err_msg1 = new StringBuffer();
							ErrorPack err_pack1 = new ErrorPack();

							if (MobileCheckinServer.getSeatMap(UserStatus.getCAUserInfo().getSessionId(), flight_num, UserStatus.getLanguage(), UserStatus
												.getCAUserInfo(), UserStatus.getCAFlightInfo(), UserStatus.getCAPaxInfo(), seat_map, err_msg1, err_pack1)
											&& err_msg1.length() == 0)
							{
								// Hand the seat map to the change-seat page before switching to
								// it.
								PageMobileCheckInChangeSeat page = (PageMobileCheckInChangeSeat) MisPageContainer.instance().getSpecificPage(
													MisPageDefs.PAGE_MOBILE_CHECK_IN_CHANGE_SEAT);

								page.setSeatMapInfo(seat_map);
								MisPageContainer.instance().switchToPage(page, true);
								submitUiTaskCommand(0, null);
								try
								{
									// Once the seat page is shown, the history entry second from
									// the top is dropped; a failure here is only logged.
									MisPageContainer.instance().removePageInHistory(MisPageContainer.instance().getHistorySize() - 2);
								}
								catch (Throwable t)
								{
									t.printStackTrace();
								}
							}
							else
							{

								String errorMessage1 = err_msg1.length() > 0 ? err_msg1.toString() : err_pack1.getErrorMessage();
								if (errorMessage1.length() == 0)
									errorMessage1 = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);
								// The empty bundle still goes through submitUiTaskCommand, so
								// doUiTask hides the panel behind the error dialog.
								Bundle taskParameters = new Bundle();
								@SuppressWarnings("unused")
								DialogNotification dlg = new DialogNotification(errorMessage1, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
								submitUiTaskCommand(0, taskParameters);
							}
							return;
						}

						// Barcodes need at least one checked-in passenger; otherwise close this
						// page and warn.
						if (!someone_checked && UserStatus.getTargetPage() == MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE)
						{
							submitUiTaskCommand(0, null);
							MisPageContainer.instance().closeCurrentPage(true);
							new DialogNotification(getI18nResourceString(R.string.page_check_in_all_non_check_in), MisDialog.WARNING, 0);
							return;
						}

						if (someone_checked && UserStatus.getTargetPage() == MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE)
						{

							// With no barcode stored yet, close this page and ask whether to
							// download one; the yes action runs doSwitchPageGetBarcode.
							if (UserStatus.getBarcode() == null)
							{
								submitUiTaskCommand(0, null);
								MisPageContainer.instance().closeCurrentPage(true);
								new DialogYesOrNo(getActivity(), getI18nResourceString(R.string.page_check_in_get_barcode_download_barcode), null,
													getI18nResourceString(R.string.command_ok), getI18nResourceString(R.string.command_cancel),
													Integer.MAX_VALUE)
								{
									@Override
									protected void doYesCommand()
									{
										doSwitchPageGetBarcode();
									}

								};

								return;
							}
							// A stored barcode goes to the barcode page as a bitmap created from
							// it; after the switch, the history entry under the new page is
							// removed.
							PageMobileCheckInGetBarcode page = (PageMobileCheckInGetBarcode) MisPageContainer.instance().getSpecificPage(
												MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE);
							page.setBarcode(Bitmap.createBitmap(UserStatus.getBarcode()));
							MisPageContainer.instance().switchToPage(page, true);
							submitUiTaskCommand(0, null);
							MisPageContainer.instance().removePageInHistory(MisPageContainer.instance().getHistorySize() - 2);
							return;
						}

						if (UserStatus.getTargetPage() == MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO)
						{
							// getAllInfo fills fresh objects, so stored state is replaced only
							// where the response has content.
							CAUserInfo user = new CAUserInfo();
							CAPnrListInfo pnr = new CAPnrListInfo();
							CAFlightInfo flight = new CAFlightInfo();
							CAPaxInfo pax = new CAPaxInfo();

							StringBuffer err_msg1 = new StringBuffer();
							ErrorPack err_pack1 = new ErrorPack();
							result = MobileCheckinServer.getAllInfo(UserStatus.getCAUserInfo().getSessionId(), UserStatus.getLanguage(), user, pnr, flight,
												pax, err_msg1, err_pack1);

							// User info is replaced even when the call fails. The others are
							// replaced only when non-empty: the PNR list needs a card id, the
							// flight info at least one segment, and the passenger info a flight
							// number.
							UserStatus.setCAUserInfo(user);

							if (!pnr.getCardId().equals(""))
								UserStatus.setCAPnrListInfo(pnr);

							if (flight.getAllFlightDataSize() > 0)
								UserStatus.setCAFlightInfo(flight);

							if (!pax.getFlightNumber().equals(""))
								UserStatus.setCAPaxInfo(pax);

							if (result && err_msg1.length() == 0)
							{
								// On success, switch to the passenger page and drop the top
								// history entry, at index size - 1.
								MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO, true);
								submitUiTaskCommand(0, null);
								MisPageContainer.instance().removePageInHistory(MisPageContainer.instance().getHistorySize() - 1);
								return;
							}
							else
							{
								String errorMessage1 = err_msg1.length() > 0 ? err_msg1.toString() : err_pack1.getErrorMessage();
								if (errorMessage1.length() == 0)
									errorMessage1 = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);
								Bundle taskParameters = new Bundle();
								@SuppressWarnings("unused")
								DialogNotification dlg = new DialogNotification(errorMessage1, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
								submitUiTaskCommand(0, taskParameters);

							}
							return;
						}

						// Any other target page is opened directly, then the top history entry is
						// removed; a failure there is only logged.
						MisPageContainer.instance().switchToPage(UserStatus.getTargetPage(), true);
						submitUiTaskCommand(0, null);
						try
						{
							MisPageContainer.instance().removePageInHistory(MisPageContainer.instance().getHistorySize() - 1);
						}
						catch (Throwable t)
						{
							t.printStackTrace();
						}
					}
					else
					{
						// The assignment failed: show the chosen error message and hide the
						// loading panel.
						Bundle taskParameters = new Bundle();
						@SuppressWarnings("unused")
						DialogNotification dlg = new DialogNotification(errorMessage, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
						submitUiTaskCommand(0, taskParameters);

					}

				}

				@Override
				protected void doUiTask(int aTaskId, Bundle aTaskParameters)
				{
					// Every branch calls it with task id 0, and it only hides the loading panel.
					_loading.setVisibility(View.GONE);
				}
			};

		}
	}

	/**
	 * Downloads the barcode for the stored user, flight and passengers on a background task, then
	 * opens the barcode page or shows an error; the panel is shown first and hidden in doUiTask.
	 */
	private void doSwitchPageGetBarcode()
	{
		_loading.setVisibility(View.VISIBLE);
		new AsyncWaittingIndicator(this.getActivity(), getI18nResourceString(R.string.alert_message_downloading), new Object[] { _loading })
		{
			@Override
			protected void doAsyncCommand()
			{

				StringBuffer err_msg = new StringBuffer();
				ErrorPack err_pack = new ErrorPack();
				CABarCodeInfo barcord = new CABarCodeInfo();

				boolean result = MobileCheckinServer.getBarCode(UserStatus.getCAUserInfo().getSessionId(), UserStatus.getLanguage(), UserStatus
									.getCAUserInfo(), UserStatus.getCAFlightInfo(), UserStatus.getCAPaxInfo(), barcord, err_msg, err_pack);

				// Error text is chosen as for the assignment: err_msg first, then the error pack,
				// then a generic localized message.
				String errorMessage;
				if (err_msg.length() > 0)
				{
					errorMessage = err_msg.toString();
				}
				else
				{
					errorMessage = err_pack.getErrorMessage();
				}

				if (errorMessage.length() == 0)
					errorMessage = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);

				// Success also needs UserStatus to hold a barcode after the call, because the
				// page's image is created from it.
				if (result && err_msg.length() == 0 && UserStatus.getBarcode() != null)
				{
					PageMobileCheckInGetBarcode page = (PageMobileCheckInGetBarcode) MisPageContainer.instance().getSpecificPage(
										MisPageDefs.PAGE_MOBILE_CHECK_IN_GET_BARCODE);

					page.setBarcode(Bitmap.createBitmap(UserStatus.getBarcode()));
					MisPageContainer.instance().switchToPage(page, true);
					submitUiTaskCommand(0, null);

				}
				else
				{
					// The error path also sends task 0, so the loading panel is hidden.
					Bundle taskParameters = new Bundle();
					@SuppressWarnings("unused")
					DialogNotification dlg = new DialogNotification(errorMessage, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
					submitUiTaskCommand(0, taskParameters);
				}

			}

			@Override
			protected void doUiTask(int aTaskId, Bundle aTaskParameters)
			{
				_loading.setVisibility(View.GONE);
			}
		};
	}
}
