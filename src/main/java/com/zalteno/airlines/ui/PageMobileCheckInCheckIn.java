/*
 * Builds one check box per passenger who is not yet checked in, taken from
 * UserStatus.getCAPaxInfo, and keeps each passenger's CAPaxData in the box's tag. OK collects the
 * checked passengers and runs their check-in calls inside AsyncWaittingIndicator's doAsyncCommand.
 * onPageOpened must run before onRefreshPage and onClick, because it looks up _pax_block, _loading
 * and _comfirm. Each successful call replaces the stored pax info. The first failure ends the run,
 * shows an error and leaves the user on this page.
 */
package com.zalteno.airlines.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.checkinobjs.CAPaxData;
import com.zalteno.airlines.checkinobjs.CAPaxInfo;
import com.zalteno.airlines.service.MobileCheckinServer;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.cone.AsyncWaittingIndicator;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

import java.util.Vector;

/**
 * The check-in step (page 26): the passengers of the assigned flight who have not checked in yet,
 * each with a check box. OK checks the chosen ones in, one call each, then shows the passengers'
 * status and seats (page 35).
 */
public class PageMobileCheckInCheckIn extends PageMobileCheckInPage implements View.OnClickListener
{
	private LinearLayout _pax_block = null;
	private LinearLayout _loading = null;
	private Button _comfirm = null;
	/**
	 * Cleared together with the views on each refresh, so OK reads only the boxes shown now.
	 */
	private Vector<CheckBox> _paxes = new Vector<CheckBox>();

	public PageMobileCheckInCheckIn(int aViewResourceId, int aPageType)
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
		_loading = (LinearLayout) getActivity().findViewById(R.id.loading);
		_loading.setVisibility(View.GONE);

		_pax_block = (LinearLayout) getActivity().findViewById(R.id.pax_block);

		TextView title_label = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		if (title_label != null)
		{
			title_label.setText(getI18nResourceString(R.string.page_check_in_start_check_in));
		}

		_comfirm = (Button) getActivity().findViewById(R.id.comfirm);
		_comfirm.setOnClickListener(this);
		_comfirm.setText(getI18nResourceString(R.string.command_ok));
	}

	@Override
	public void onRefreshPage()
	{
		// One check box a passenger who is not checked in, checked at first.
		_pax_block.removeAllViews();
		_paxes.clear();
		CAPaxInfo pax_info = UserStatus.getCAPaxInfo();
		for (int i = 0; i < pax_info.getAllPaxDataSize(); i++)
		{
			CAPaxData data = pax_info.getPaxData(i);
			// The list can end up empty. OK then makes no call and goes straight to the status
			// page.
			if (data.isCheckInStatus())
				continue;
			CheckBox box = new CheckBox(getActivity());
			box.setText(data.getPaxName());
			box.setTag(data);
			box.setChecked(true);
			_pax_block.addView(box);
			_paxes.add(box);
		}
	}

	@Override
	public void onRestorePage()
	{
		// Rebuilt from UserStatus, so earlier unticks are lost and every box is checked again.
		onRefreshPage();
	}

	@Override
	public void onClick(View aView)
	{
		if (aView != _comfirm)
			return;

		// Collected before the task starts, so the check-in loop reads this list instead of the
		// check boxes.
		final Vector<CAPaxData> chosen = new Vector<CAPaxData>();
		for (CheckBox box : _paxes)
		{
			if (box.isChecked())
				chosen.add((CAPaxData) box.getTag());
		}

		_loading.setVisibility(View.VISIBLE);
		new AsyncWaittingIndicator(this.getActivity(), getI18nResourceString(R.string.alert_message_downloading), new Object[] { _loading })
		{
			@Override
			protected void doAsyncCommand()
			{
				// Read once, so the seating preference and return flag come from the info as it
				// was before this run, even though setCAPaxInfo replaces it after each success.
				CAPaxInfo pax_info = UserStatus.getCAPaxInfo();
				for (CAPaxData data : chosen)
				{
					StringBuffer err_msg = new StringBuffer();
					ErrorPack err_pack = new ErrorPack();
					CAPaxInfo new_pax_info = new CAPaxInfo();
					boolean result = MobileCheckinServer.checkIn(UserStatus.getCAUserInfo().getSessionId(), data.getPaxName(), data.getGender(),
										pax_info.getSeatingPref(), pax_info.isReturnCheckIn() ? "Y" : "N", UserStatus.getLanguage(),
										UserStatus.getCAUserInfo(), UserStatus.getCAFlightInfo(), new_pax_info, err_msg, err_pack);
					// A call fails if it returns false or writes any error text, even when it
					// returns true.
					if (!result || err_msg.length() > 0)
					{
						// err_msg wins over the ErrorPack message. If both are empty, the generic
						// retry text is used.
						String errorMessage = (err_msg.length() > 0 ? err_msg.toString() : err_pack.getErrorMessage());
						if (errorMessage.length() == 0)
							errorMessage = getI18nResourceString(R.string.alert_failed_to_submit_the_request_please_try_again_later);
						// Hides the loading view. Passengers checked in earlier in this loop stay
						// saved in UserStatus.
						submitUiTaskCommand(0, null);
						new DialogNotification(errorMessage, MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
						return;
					}
					UserStatus.setCAPaxInfo(new_pax_info);
				}
				// A boarding pass fetched before holds the passengers checked in then.
				UserStatus.setBarcode(null);
				MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_PAX_INFO, true);
				submitUiTaskCommand(0, null);
				MisPageContainer.instance().removePageInHistory(MisPageContainer.instance().getHistorySize() - 1);
			}

			@Override
			protected void doUiTask(int aTaskId, Bundle aTaskParameters)
			{
				// Task id 0 is the only id submitted, and it just hides the loading view.
				_loading.setVisibility(View.GONE);
			}
		};
	}
}
