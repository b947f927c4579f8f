/*
 * Checks the language setting through the settings pages, using the AppScreens helpers. Each
 * choice stores a code in the language preferences, and the pages opened afterwards show texts in
 * that language.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** System settings and language: 58 → 59 description, 58 → 60 language; the choice is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {

	@After
	public void stopApp() {
		// Ends the app after the test.
		stop();
	}

	static boolean checked(AirlinesActivity aApp, String aLanguage) {
		// A language row counts as chosen when its select_language image holds a drawable. The row
		// is the parent of the view that find returns for the label.
		View row = (View) find(aApp, aLanguage).getParent();
		return ((ImageView) row.findViewById(R.id.select_language)).getDrawable() != null;
	}

	@Test
	public void chosenLanguageIsStoredAndShown() throws Exception {
		AirlinesActivity app = start();
		// Settings opens the description page and, once reopened, the language page.
		open(MisPageDefs.PAGE_SYSTEM_SETTINGS);
		click(app.findViewById(R.id.system_description));
		assertEquals(MisPageDefs.PAGE_SYSTEM_DESCRIPTION, page());
		open(MisPageDefs.PAGE_SYSTEM_SETTINGS);
		click(app.findViewById(R.id.language_seetings));
		assertEquals(MisPageDefs.PAGE_SYSTEM_SETTINGS_LANGUAGE, page());

		click((View) find(app, "English").getParent());
		// English stores "en" under the key language. The default "" would show if nothing had
		// been stored.
		assertEquals("en", app.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", ""));
		assertTrue(texts(app).contains("Language"));
		// English is marked and Traditional Chinese is not.
		assertTrue(checked(app, "English") && !checked(app, "繁體中文"));
		open(MisPageDefs.PAGE_PROMOTIONS_OFFERS);
		assertTrue(texts(app).contains("Member offers"));
		open(MisPageDefs.PAGE_BOTTOM_MORE);
		assertTrue(texts(app).contains("More"));

		open(MisPageDefs.PAGE_SYSTEM_SETTINGS_LANGUAGE);
		click((View) find(app, "繁體中文").getParent());
		// Traditional Chinese stores zh_TW, and the same pages then show Chinese texts.
		assertEquals("zh_TW", app.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", ""));
		assertTrue(texts(app).contains("語言"));
		open(MisPageDefs.PAGE_PROMOTIONS_OFFERS);
		assertTrue(texts(app).contains("會員專屬優惠"));
		// the "more" page lists the parts of the app in Traditional Chinese
		open(MisPageDefs.PAGE_BOTTOM_MORE);
		List<String> more = texts(app);
		assertTrue(more.contains(app.getString(R.string.myflight)));
		assertTrue(more.contains(app.getString(R.string.page_portal_item_contact_us)));

		// Japanese has no texts of its own and falls back to English
		open(MisPageDefs.PAGE_SYSTEM_SETTINGS_LANGUAGE);
		click((View) find(app, "日本語").getParent());
		// ja_JP is stored even though the texts come from English.
		assertEquals("ja_JP", app.getSharedPreferences("language", Context.MODE_PRIVATE).getString("language", ""));
		assertTrue(texts(app).contains("Language"));
		assertFalse(texts(app).contains("語言"));
	}
}
