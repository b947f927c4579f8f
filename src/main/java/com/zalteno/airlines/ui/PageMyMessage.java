/*
 * Lists stored ad promotions of type 1 as messages in a ListView through ListMessageAdapter.
 * Cancelling an alert reloads the list, and confirming the alert with id 10 asks the adapter to
 * delete.
 */
package com.zalteno.airlines.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.zalteno.airlines.adapter.ListMessageAdapter;
import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.AlertViewListener;
import com.zalteno.ui.JoinMePage;

public class PageMyMessage extends JoinMePage implements AlertViewListener {
	ListView list = null;
	ListMessageAdapter listMessageAdapter = null;
	ValueObject[] datas = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavTitle(R.string.my_message);
		setNavContentView(R.layout.app_my_message);

		// Type 1 promotions are loaded once at creation; unlike in reload, a null result is passed
		// to the adapter as is.
		datas = CpsAdPromotionExtension.loadAdPromotionByAdType(1);

		list = (ListView) findViewById(R.id.list);
		listMessageAdapter = new ListMessageAdapter(this, datas);

		list.setAdapter(listMessageAdapter);
	}

	public void reload() {
		datas = CpsAdPromotionExtension.loadAdPromotionByAdType(1);

		// A null result keeps the current adapter and rows.
		if (datas != null) {
			listMessageAdapter = new ListMessageAdapter(this, datas);
			list.setAdapter(listMessageAdapter);

		}
	}

	@Override
	public void onAlertViewCanceled(int aDialogId) {
		reload();

	}

	@Override
	public void onAlertViewConfirmed(int aDialogId) {
		// Only dialog id 10 triggers deletion; other confirmations do nothing.
		if (aDialogId == 10) {
			listMessageAdapter.deleteMethod();

		}
	}
}
