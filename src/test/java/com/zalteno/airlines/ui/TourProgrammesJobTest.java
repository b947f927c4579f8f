/*
 * Seeds two tour categories and two packages through save(). It then clicks from the promotion
 * entry through the category list, one category's packages and one package's details, checking the
 * visible texts on each MisPageDefs page. Only package P1 gets a photo: a bundled drawable is
 * copied to the path AppStorage.getDataPath gives for that package. That is why both its list row
 * and its details page show a drawable.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.zalteno.lib.app.AppStorage;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tour programmes: 48 → 52 (tour categories) → 53 (packages of one) → 54 (one package). */
@RunWith(RobolectricTestRunner.class)
public class TourProgrammesJobTest {

	@After
	public void stopApp() {
		stop();
	}

	@Test
	public void categoryPackagesAndPackageDetailsAreShown() throws Exception {
		AirlinesActivity app = start();
		save("gemobile_tour_category", "tour_id", "T1", "tour_sort", 1, "tour_name", "Islands");
		save("gemobile_tour_category", "tour_id", "T2", "tour_sort", 2, "tour_name", "Mountains");
		save("gemobile_tour_package", "package_id", "P1", "tour_id", "T1", "package_name", "Penghu 3 days", "package_fee", "9900",
				"package_effective", "2026-01-01~2099-12-31", "package_introduction", "Sea, sand and fireworks.",
				"package_photo", "http://example.com/penghu.png");
		// the sync keeps the photo in the package's own folder
		File photo = AppStorage.getDataPath("gemobile_tour_package", "P1", "http://example.com/penghu.png");
		// The package folder may not exist yet, and Files.copy throws if the target's parent
		// directory is missing.
		photo.getParentFile().mkdirs();
		Files.copy(new File("src/main/res/drawable/promo_bar.png").toPath(), photo.toPath());
		save("gemobile_tour_package", "package_id", "P2", "tour_id", "T2", "package_name", "Alishan sunrise", "package_fee", "5600");
		click(app.findViewById(R.id.promotion));
		click(app.findViewById(R.id.promotions_offers_four_programme_1));
		assertEquals(MisPageDefs.PAGE_PROMOTIONS_PROGRAMME, page());
		assertTrue(texts(app).contains("Mountains"));

		click(find(app, "Islands"));
		assertEquals(MisPageDefs.PAGE_PROMOTIONS_PROGRAME_LIST, page());
		assertTrue(texts(app).contains("Islands"));
		assertTrue(texts(app).contains("Penghu 3 days"));
		// The Alishan package belongs to category T2, so its absence shows that the list holds
		// only packages whose tour_id matches the chosen category.
		assertTrue(!texts(app).contains("Alishan sunrise"));

		// The row is three parents above the package name's text view. Its image is checked, and
		// the row is the view that gets clicked.
		View row = (View) find(app, "Penghu 3 days").getParent().getParent().getParent();
		assertNotNull(((ImageView) row.findViewById(R.id.promotions_programme_list_img)).getDrawable());
		click(row);
		assertEquals(MisPageDefs.PAGE_PROMOTIONS_PROGRAMM_DETAILS, page());
		assertTrue(texts(app).contains("Penghu 3 days"));
		// The expected price is the formatted string resource with "9900" as its argument, so this
		// check follows any change to the resource's wording.
		assertTrue(texts(app).contains(app.getString(R.string.page_promoted_activity_price, "9900")));
		assertTrue(texts(app).contains("Sea, sand and fireworks."));
		assertNotNull(((ImageView) app.findViewById(R.id.app_promotions_programme_details_img)).getDrawable());
	}
}
