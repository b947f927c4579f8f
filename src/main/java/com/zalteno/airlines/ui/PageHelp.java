/*
 * Shows help text. The text view is found when the page opens, filled on refresh or restore, and
 * dropped when the page closes.
 */
package com.zalteno.airlines.ui;

import android.widget.TextView;

import com.zalteno.cone.MisAndroidPage;
import com.zalteno.lib.R;

public class PageHelp extends MisAndroidPage {

	private TextView _help_view = null;

	public PageHelp(int aViewId, int aPageType) {
		super(aViewId, aPageType);
	}

	@Override
	public void onInitPage() {

	}

	@Override
	public void onPageOpened() {
		setTitle(getI18nResourceString(R.string.app_name));

		_help_view = (TextView) getActivity().findViewById(
				com.zalteno.tna.apps.R.id.AppHelpText);
	}

	@Override
	public void onRefreshPage() {
		// The null check skips filling the text when the page was closed and the view released.
		if (_help_view != null) {
			_help_view.setText(getI18nResourceString(com.zalteno.tna.apps.R.string.page_help_content));
		}
	}

	@Override
	public void onRestorePage() {
		if (_help_view != null) {
			_help_view.setText(getI18nResourceString(com.zalteno.tna.apps.R.string.page_help_content));
		}
	}

	@Override
	public void onPageClosed() {
		_help_view = null;
	}
}
