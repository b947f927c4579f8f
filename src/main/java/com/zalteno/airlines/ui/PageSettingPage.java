/*
 * Settings screen with two notification checkboxes backed by GrouperSetting. reloadData shows the
 * stored state, and onCheckBoxClicked writes the changed value and reloads. The sound box appears
 * checked only when both ring and alert are on, so turning alerts off also unticks sound while the
 * stored ring value stays unchanged.
 */
package com.zalteno.airlines.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.zalteno.grouper.GrouperSetting;
import com.zalteno.tna.apps.R;
import com.zalteno.ui.JoinMePage;

public class PageSettingPage extends JoinMePage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNavTitle(getString(R.string.my_setting));

		setNavContentView(R.layout.app_my_setting);
		
		reloadData();
	}
	
	void reloadData(){
		CheckBox notification_sound_checkbox = (CheckBox)findViewById(R.id.notification_sound_checkbox);
		CheckBox receive_notification_checkbox = (CheckBox)findViewById(R.id.receive_notification_checkbox);
		
		GrouperSetting setting = new GrouperSetting(PageSettingPage.this);
		// Example: ring on and alert off shows sound unchecked.
		notification_sound_checkbox.setChecked(setting.isNotificationRing() && setting.isNotificationAlert());
		
		receive_notification_checkbox.setChecked(setting.isNotificationAlert());
	}
	
	public void onCheckBoxClicked(View aView) {
		CheckBox check_box = (CheckBox)aView;
		int checked_id = aView.getId();
		switch (checked_id) {
		case R.id.notification_sound_checkbox:{
				GrouperSetting setting = new GrouperSetting(PageSettingPage.this);
				setting.setNotificationRing(check_box.isChecked() ? true : false);
			}
			break;
		case R.id.receive_notification_checkbox:{
				GrouperSetting setting = new GrouperSetting(PageSettingPage.this);
				setting.setNotificationAlert(check_box.isChecked() ? true : false);
			}
			break;
		}
		
		// Reloading after the write re-applies the combined rule. Ticking sound while alerts are
		// off stores ring=true but shows the box unchecked again.
		reloadData();
	}
}
