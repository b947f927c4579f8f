/*
 * Turns an array of ValueObject messages into rows for PageMyMessage. Each row shows the ad title
 * and an unread marker that hides once click_check is "Y". A long tap stores the row position in
 * _delete_position, and deleteMethod later acts on that stored position, so deleteMethod must run
 * after the long tap and before another one.
 */
package com.zalteno.airlines.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalteno.airlines.database.CpsAdPromotionExtension;
import com.zalteno.airlines.ui.MessageInfo;
import com.zalteno.airlines.ui.PageMyMessage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.AlertView;

/**
 * Rows of the message list (ad promotions of type 1). A tap marks the message read and opens it;
 * a long tap asks (dialog 10) whether to delete it, and deleteMethod does so once confirmed.
 */
public class ListMessageAdapter extends BaseAdapter {
	static final int DELETE_DIALOG_ID = 10;

	PageMyMessage _page;
	ValueObject[] _datas;
	/**
	 * -1 means no row is chosen. deleteMethod resets it to -1 after each call, so a second call
	 * without a new long tap deletes nothing and only reloads.
	 */
	int _delete_position = -1;

	public ListMessageAdapter(PageMyMessage aPage, ValueObject[] aDatas) {
		_page = aPage;
		_datas = aDatas;
	}

	@Override
	public int getCount() {
		// A null array gives an empty list instead of failing.
		return _datas == null ? 0 : _datas.length;
	}

	@Override
	public ValueObject getItem(int position) {
		return _datas[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is reloaded.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Views are reused, so both listeners below are set again on every bind and replace
			// those of the row this view showed before.
			convertView = _page.getLayoutInflater().inflate(R.layout.instant_messagin_item, parent, false);
		}
		final ValueObject message = getItem(position);
		((TextView) convertView.findViewById(R.id.ad_title_label)).setText(message.getString("ad_title"));
		// A missing click_check counts as "" and so as unread, which shows the marker.
		convertView.findViewById(R.id.click_check_view).setVisibility(
				message.getString("click_check", "").equals("Y") ? View.INVISIBLE : View.VISIBLE);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				String promotion_id = message.getString("promotion_id");
				// Both the database flag and the in-memory copy are set, so notifyDataSetChanged
				// hides the marker without a reload.
				CpsAdPromotionExtension.updateClickCheck(promotion_id);
				message.put("click_check", "Y");
				notifyDataSetChanged();
				Intent intent = new Intent(_page, MessageInfo.class);
				intent.putExtra("promotion_id", promotion_id);
				intent.putExtra("adType", 1);
				_page.startActivity(intent);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View aView) {
				_delete_position = position;
				AlertView.alertWarnningMessage(_page, DELETE_DIALOG_ID, _page.getString(R.string.my_message_delete_question),
						R.string.command_ok, R.string.command_cancel);
				// Returning true consumes the long press, so the click listener does not also open
				// the message.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * Deletes the message chosen by the last long tap, with its stored files, then reloads the list.
	 */
	public void deleteMethod() {
		if (_datas != null && _delete_position >= 0 && _delete_position < _datas.length) {
			ValueObject pk = new ValueObject();
			pk.put("promotion_id", _datas[_delete_position].getString("promotion_id"));
			AppDatabase.getInstance().deleteData("cps_ad_promotion", pk);
		}
		_delete_position = -1;
		// The page reloads even when the guard skipped the delete.
		_page.reload();
	}
}
