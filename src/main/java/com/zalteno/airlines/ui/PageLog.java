/*
 * Collects log text pushed through the LogMonitor callbacks and shows it in a TextView, with one
 * soft command that clears it. _log_text holds the text whether or not the page is open. logText
 * keeps the view in sync when one is bound, and the open, refresh and restore callbacks rebind the
 * view and copy the text into it. onPageClosed drops the view so later logging only updates the
 * string.
 */
package com.zalteno.airlines.ui;

import android.widget.TextView;

import com.norretix.util.basic.LogMonitor;
import com.zalteno.cone.IMisPage;
import com.zalteno.cone.ISoftCommandListener;
import com.zalteno.cone.MisAndroidPage;
import com.zalteno.cone.SoftCommand;
import com.zalteno.tna.apps.R;

public class PageLog extends MisAndroidPage 
	implements ISoftCommandListener, LogMonitor
{
	
	private SoftCommand _clear = null;
	private TextView _log_view = null;

	private String _log_text = "";
	private long _log_count = 0;

	/**
	 * Once more than this many entries have been appended, the next entry replaces the buffer.
	 * Starting from 0, calls 1 to 51 append and call 52 resets the count to 1.
	 */
	private static final long MAX_LOG_COUNT = 50;

	public PageLog(int aViewId, int aPageType)
	{
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage()
	{
		_clear = new SoftCommand(getI18nResourceString(R.string.command_clear), SoftCommand.OK, 0);

		setSoftCommandListener(this);

		adjustUiControlStatus();
	}

	@Override
	public void onPageOpened()
	{
		setTitle(getI18nResourceString(R.string.page_log_title));

		_log_view = (TextView) getActivity().findViewById(R.id.AppLogText);
	}

	@Override
	public void onRefreshPage()
	{
		_log_view = (TextView) getActivity().findViewById(R.id.AppLogText);
		if (_log_view != null)
			_log_view.setText(_log_text);
	}

	@Override
	public void onRestorePage()
	{
		_log_view = (TextView) getActivity().findViewById(R.id.AppLogText);
		if (_log_view != null)
			_log_view.setText(_log_text);
	}

	@Override
	public void onPageClosed()
	{
		_log_view = null;
	}

	@Override
	public void onCommandClicked(SoftCommand aCommand, IMisPage aPage)
	{
		// Clearing empties the text but leaves _log_count as it is, so the next reset still
		// happens after the same number of calls.
		if (aCommand == _clear)
		{
			_log_text = "";
			if (_log_view != null)
				_log_view.setText(_log_text);
			return;
		}
	}

	@Override
	public void logText(String aText)
	{
		// Replacing the text instead of appending keeps the string from growing without limit.
		if (_log_count > MAX_LOG_COUNT)
		{
			_log_text = aText;
			if (_log_view != null)
				_log_view.setText(_log_text);
			_log_count = 1;
		}
		else {
			_log_text += aText;
			if (_log_view != null)
				_log_view.setText(_log_text);
			++_log_count;
		}
	}

	@Override
	public void logTextLine(String aText)
	{
		// Each line is one logText call, so it counts once toward the limit.
		logText(aText + "\n");
	}

	private void adjustUiControlStatus()
	{
		addCommand(_clear);
	}

}
