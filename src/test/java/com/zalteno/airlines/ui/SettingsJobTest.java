/*
 * Drives the notification settings end to end under Robolectric. start() opens the app, and a
 * click on the portal's setting entry produces an intent, which the test launches itself as
 * PageSettingPage. The two checkboxes are then toggled, and each change is read back through a new
 * GrouperSetting on the same context. start, click and stop come from AppScreens and share the
 * running app, so stopApp must run after every test.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalteno.grouper.GrouperSetting;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notification settings: portal → PageSettingPage (its title in the title bar), its two checkboxes stored through GrouperSetting. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

	@After
	public void stopApp() {
		stop();
	}

	@Test
	public void notificationSwitchesAreStored() throws Exception {
		AirlinesActivity app = start();
		// The portal starts a separate activity rather than switching in place, so the intent is
		// taken from the shadow and built by hand with setup().
		click(app.findViewById(R.id.my_setting));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PageSettingPage.class.getName(), next.getComponent().getClassName());
		PageSettingPage settings = Robolectric.buildActivity(PageSettingPage.class, next).setup().get();
		assertEquals(settings.getString(R.string.my_setting), ((TextView) settings.findViewById(R.id.title)).getText().toString());
		CheckBox receive = (CheckBox) settings.findViewById(R.id.receive_notification_checkbox);
		CheckBox sound = (CheckBox) settings.findViewById(R.id.notification_sound_checkbox);
		assertTrue(receive.isChecked() && sound.isChecked());

		// no alerts: the sound box shows off too, while the stored ring stays
		click(receive);
		// A new GrouperSetting is built after the click so that the values read are the ones
		// stored by that click.
		GrouperSetting stored = new GrouperSetting(settings);
		assertFalse(stored.isNotificationAlert());
		assertTrue(stored.isNotificationRing());
		assertFalse(sound.isChecked());

		// Turning alerts back on shows the sound box checked again, because the stored ring value
		// stayed true throughout.
		click(receive);
		assertTrue(sound.isChecked());
		click(sound);
		assertFalse(new GrouperSetting(settings).isNotificationRing());
		assertTrue(new GrouperSetting(settings).isNotificationAlert());
	}
}
