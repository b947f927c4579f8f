/*
 * Lists the PNRs held in UserStatus as radio buttons and, on OK, sends the chosen PNR to the
 * check-in server in the background. onPageOpened adds a radio button, a date line and a separator
 * image to the radio group for each PNR, using the list index as the button id and the PNR id as
 * its tag. onClick reads the tag of the checked button, shows the loading block and runs
 * MobileCheckinServer.selectPNR inside an AsyncWaittingIndicator, whose doUiTask hides the loading
 * block again. On success the page switches to the PNR confirmation page; otherwise an error
 * dialog is shown.
 */
package com.zalteno.airlines.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norretix.lang.ErrorPack;
import com.zalteno.airlines.checkinobjs.CAFlightInfo;
import com.zalteno.airlines.checkinobjs.CAPnrData;
import com.zalteno.airlines.checkinobjs.CAPnrListInfo;
import com.zalteno.airlines.service.MobileCheckinServer;
import com.zalteno.airlines.status.UserStatus;
import com.zalteno.airlines.util.Util;
import com.zalteno.cone.AsyncWaittingIndicator;
import com.zalteno.cone.DialogNotification;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.MisDialogType;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.R;

public class PageMobileCheckInSelectPnr extends MisAndroidPage implements View.OnClickListener
{
	private RadioGroup _rg = null;
	
	private Button _submit = null;
	/**
	 * Loading block, made visible before the server call and handed to the indicator; doUiTask
	 * hides it again.
	 */
	private LinearLayout _loading = null;
		
	public PageMobileCheckInSelectPnr(int aViewResourceId, int aPageType)
	{
		super(aViewResourceId, aPageType);
	}

	@Override
	public void onInitPage()	{}

	@Override
	public void onPageOpened()
	{
		_loading=(LinearLayout)getActivity().findViewById(R.id.loading);
		
		TextView title_label = (TextView) getActivity().findViewById(com.zalteno.lib.R.id.title);
		if (title_label != null)
			title_label.setText(getI18nResourceString(R.string.page_check_in_select_pnr_title));
		
		_submit = (Button) getActivity().findViewById(R.id.comfirm);
		_submit.setOnClickListener(this);
		_submit.setText(getI18nResourceString(R.string.command_ok));
		
		_rg = (RadioGroup) getActivity().findViewById(R.id.rg);
		
		CAPnrListInfo info = UserStatus.getCAPnrListInfo();
		
		for (int i = 0 ; i < info.getAllPnrDataSize() ; i++)
		{
			CAPnrData data = info.getPnrData(i);
			
			RadioButton rb = getRadioButtion(i, data.getPnrId(), data.getFlightNumber());
			rb.setTag(data.getPnrId());
			
			TextView tv = getDateTextView(data.getFullDepartureDate());
			
			_rg.addView(rb);
			_rg.addView(tv);
			
			ImageView image = getSepratorImage();
			_rg.addView(image);			
		}
	}

	@Override
	public void onRefreshPage()	{}

	@Override
	public void onRestorePage()	{}

	@Override
	public void onClick(View aView)
	{
		if (aView == _submit)
		{
			// Index 0 starts checked, so a checked button exists whenever the list had at least
			// one PNR; its tag holds the PNR id sent to the server.
			int id = _rg.getCheckedRadioButtonId();
			
			final RadioButton rb = (RadioButton) _rg.findViewById(id);
			
			final String pnr_id = (String)rb.getTag();
			
			_loading.setVisibility(View.VISIBLE);
		    new AsyncWaittingIndicator(getActivity(), getI18nResourceString(R.string.alert_message_downloading), new Object[] {_loading})
			{
				@Override
				protected void doAsyncCommand()
				{
					StringBuffer err_msg = new StringBuffer();
					ErrorPack err_pack = new ErrorPack();
					
					CAFlightInfo flight_info = new CAFlightInfo();	
					
					boolean result = MobileCheckinServer.selectPNR(UserStatus.getCAUserInfo().getSessionId(),
														UserStatus.getCAPnrListInfo().getCardId(),
														pnr_id,
														UserStatus.getLanguage(),
														UserStatus.getCAUserInfo(),
														flight_info,
														err_msg,
														err_pack);
				
					// Returned flight data is stored whenever it is non-empty, even if the call
					// then counts as failed.
					if (flight_info.getAllFlightDataSize() > 0)
						UserStatus.setCAFlightInfo(flight_info);
					
					// Success needs both a true result and no error text. The loading block is
					// hidden through submitUiTaskCommand on either branch, and on success the
					// newest history entry is dropped after the page switch.
					if (result && err_msg.length() == 0)
					{
						MisPageContainer.instance().switchToPage(MisPageDefs.PAGE_MOBILE_CHECK_IN_PNR_INFO_COMFIRM, true);
						
						submitUiTaskCommand(0, null);
						MisPageContainer.instance().removePageInHistory(MisPageContainer.instance().getHistorySize() - 1);
					}								
					else
					{
						submitUiTaskCommand(0, null);					
						// Prefers the server's error text and falls back to the ErrorPack message
						// when that text is empty.
						new DialogNotification((err_msg.length() > 0 ? err_msg.toString() : err_pack.getErrorMessage()), MisDialogType.ERROR, 0, Integer.MIN_VALUE, false);
					}
				}
				
				@Override
				protected void doUiTask(int aTaskId, Bundle aTaskParameters)
				{
					// The task id and parameters are ignored, so every UI task only hides the
					// loading block.
					_loading.setVisibility(View.GONE);					
				}
			};		
		}
	}
	
	private RadioButton getRadioButtion(int aId, String aPnrId, String aFlightNum)
	{
		RadioButton rb = new RadioButton(getActivity());
		rb.setId(aId);
		
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		
		lp.setMargins(Util.convertDipToPixel(getActivity(), 20), 0, 0, 0);
		
		rb.setLayoutParams(lp);
		
		// Monospace text with fixed spaces keeps the PNR id and the flight number in aligned
		// columns across buttons.
		rb.setText(aPnrId + "      " + aFlightNum);
		rb.setTextColor(Color.BLACK);
		rb.setTextSize(16);
		rb.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		rb.setButtonDrawable(R.drawable.btn_radio);
		rb.setTag(aPnrId);
		
		// Only the first PNR starts selected, which gives OK a default choice.
		if (aId == 0)
			rb.setChecked(true);
		else
			rb.setChecked(false);
		
		return rb;
	}
	
	private TextView getDateTextView(String aDate)
	{
		TextView tv = new TextView(getActivity());
		
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		
		// The 172dp left margin places the date to the right of the radio text, and the -12dp top
		// margin pulls it up toward the button's row.
		lp.setMargins(Util.convertDipToPixel(getActivity(), 172),
					  Util.convertDipToPixel(getActivity(), -12),
					  0,
					  Util.convertDipToPixel(getActivity(), 0));
		
		tv.setLayoutParams(lp);
		
		tv.setText(aDate);
		tv.setTextColor(0xFF373737);
		tv.setTextSize(14);
		tv.setTypeface(Typeface.MONOSPACE);
		
		return tv;
	}
	
	private ImageView getSepratorImage()
	{
		ImageView image = new ImageView(getActivity());
		
		RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		
		// The 15dp side margins inset the separator line, and the 7dp bottom margin spaces it from
		// the next PNR.
		lp.setMargins(Util.convertDipToPixel(getActivity(), 15),
					  0,
					  Util.convertDipToPixel(getActivity(), 15),
					  Util.convertDipToPixel(getActivity(), 7));
		
		image.setLayoutParams(lp);
		image.setImageResource(R.drawable.l_r04);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		return image;
	}
}
