package com.zalteno.airlines.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalteno.airlines.ui.MessageInfo;
import com.zalteno.airlines.ui.PageMyMessage;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.tna.apps.R;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The message list: a tap opens the message and marks it read, a confirmed long tap deletes it. */
@RunWith(RobolectricTestRunner.class)
public class MessageListJobTest {

	@Before
	public void install() {
		AppDatabase.releaseInstance();
		AppStorage.createAppRoot();
		for (String id : new String[] { "M1", "M2" }) {
			ValueObject message = new ValueObject();
			message.put("promotion_id", id);
			message.put("ad_type", "1");
			message.put("ad_title", "Notice " + id);
			message.put("expire_date", "2099-12-31 00:00:00");
			message.put("updated_date", "2026-12-01 00:00:0" + id.charAt(1));
			CpsAdPromotion.saveData(message);
		}
	}

	/** The next test starts from its own files. */
	@After
	public void release() {
		AppDatabase.releaseInstance();
	}

	@Test
	public void tapOpensAndMarksReadLongTapDeletesOnConfirm() {
		PageMyMessage page = Robolectric.buildActivity(PageMyMessage.class).setup().get();
		ListView list = (ListView) page.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		View row = list.getAdapter().getView(0, null, list);
		String first = ((ValueObject) list.getAdapter().getItem(0)).getString("promotion_id");
		row.performClick();
		Intent opened = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(MessageInfo.class.getName(), opened.getComponent().getClassName());
		assertEquals(first, opened.getStringExtra("promotion_id"));
		assertEquals("Y", CpsAdPromotion.loadData(first).getString("click_check"));

		row.performLongClick();
		ShadowLooper.idleMainLooper();
		DialogFragment alert = (DialogFragment) page.getFragmentManager().findFragmentByTag("alert_view");
		alert.getView().findViewById(R.id.confirm_button).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(CpsAdPromotion.loadData(first));
		assertEquals(1, list.getAdapter().getCount());
	}
}
