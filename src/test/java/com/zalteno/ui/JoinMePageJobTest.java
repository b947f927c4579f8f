package com.zalteno.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalteno.airlines.ui.PageSettingPage;
import com.zalteno.tna.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job: a JoinMePage shows its title in the title bar above the content its subclass sets. */
@RunWith(RobolectricTestRunner.class)
public class JoinMePageJobTest {

	@Test
	public void settingsPageShowsTitleAboveItsContent() {
		PageSettingPage page = Robolectric.setupActivity(PageSettingPage.class);
		assertEquals(page.getString(R.string.my_setting), ((TextView) page.findViewById(R.id.title)).getText().toString());
		View content = page.findViewById(R.id.nav_content);
		View checkbox = page.findViewById(R.id.notification_sound_checkbox);
		assertNotNull(checkbox);
		View parent = checkbox;
		while (parent != null && parent != content)
			parent = (View) parent.getParent();
		assertEquals(content, parent);
		ViewGroup root = (ViewGroup) content.getParent();
		assertTrue(root.indexOfChild(page.findViewById(R.id.title_bar)) < root.indexOfChild(content));
	}
}
