/*
 * Drives GridSingleChoiceView.showChoiceView twice from an activity that implements
 * SingleChoiceViewListener, and checks both callbacks. After each show, the main looper is idled
 * so the dialog fragment is attached before it is looked up by its "loading_view" tag. The title,
 * the item count and one item's label are then read from the shown view. A grid click must report
 * the dialog id, position, value and extra argument, and the cancel button must report only the
 * second dialog's id.
 */
package com.zalteno.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.GridView;
import android.widget.TextView;

import com.zalteno.tna.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Job: GridSingleChoiceView shows its choices and reports a pick or a cancel to its activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GridSingleChoiceViewJobTest {

	/**
	 * Keeps only the last pick and the last canceled id, so null and -1 mean that callback has not
	 * run yet.
	 */
	public static class HostActivity extends Activity implements SingleChoiceViewListener {
		String picked = null;
		int canceled = -1;

		@Override
		public void onSingleChoiceViewItemSelected(int aDialogId, int aPosition, String aValue, String aArg) {
			// Joins all four arguments so that one assertion checks them: dialog 7, position 1,
			// value "C" and argument "seat" give "7:1:C:seat".
			picked = aDialogId + ":" + aPosition + ":" + aValue + ":" + aArg;
		}

		@Override
		public void onSingleChoiceViewCanceled(int aDialogId) {
			canceled = aDialogId;
		}
	}

	@Test
	public void pickAndCancelReachTheActivity() {
		HostActivity activity = Robolectric.setupActivity(HostActivity.class);
		GridSingleChoiceView.showChoiceView(activity, 7, R.string.confirm, true,
				new String[] { "Economy", "Business" }, new String[] { "Y", "C" }, "seat");
		ShadowLooper.idleMainLooper();

		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("loading_view");
		GridView grid = (GridView) dialog.getView().findViewById(R.id.grid_view);
		assertEquals(activity.getString(R.string.confirm), ((TextView) dialog.getView().findViewById(R.id.title_label)).getText().toString());
		assertEquals(2, grid.getAdapter().getCount());
		TextView item = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.text_label);
		assertEquals("Business", item.getText().toString());

		// Position 1 selects the second entry of both arrays, which is label "Business" and value
		// "C".
		grid.performItemClick(item, 1, 1);
		assertEquals("7:1:C:seat", activity.picked);

		// This call passes no extra argument, which is fine because the cancel callback receives
		// only the dialog id.
		GridSingleChoiceView.showChoiceView(activity, 8, R.string.cancel, true, new String[] { "A" }, new String[] { "a" });
		ShadowLooper.idleMainLooper();
		dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("loading_view");
		dialog.getView().findViewById(R.id.cancel_button).performClick();
		assertEquals(8, activity.canceled);
	}
}
