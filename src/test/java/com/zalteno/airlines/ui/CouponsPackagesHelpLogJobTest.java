/*
 * Fills coupon and promotion-package pages with data built in the test itself, opens pages by
 * number, and follows grid taps from page to page while checking the texts shown. One test packs a
 * promotion package into an .mfp file, unpacks it through PromotionPackageAccess and browses it. A
 * coupon link is followed to the viewer intent it starts. The help, more and log pages are checked
 * too, the log page also after the activity goes through pause and resume. Each test starts the
 * app itself, and the @After stops it.
 */
package com.zalteno.airlines.ui;

import static com.zalteno.airlines.ui.AppScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.airlines.model.MemberCoupon;
import com.zalteno.airlines.model.MemberCouponCategory;
import com.zalteno.airlines.model.PromotedActivity;
import com.zalteno.airlines.model.PromotedArea;
import com.zalteno.airlines.model.PromotionPackage;
import com.zalteno.airlines.model.PromotionPackageAccess;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.tna.apps.AirlinesActivity;
import com.zalteno.tna.apps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Pages no button leads to: coupons 16 → 17 → 18, promotion packages 11 → 12 → 13 (from an .mfp), help 2, more 46, log 3. */
@RunWith(RobolectricTestRunner.class)
public class CouponsPackagesHelpLogJobTest {

	/**
	 * Runs after each test, failed or not, so every test starts from a new app.
	 */
	@After
	public void stopApp() {
		stop();
	}

	/**
	 * The view passed is the grid child at the same index as the position, which matches only
	 * while the first item is the first cell shown. idle then runs what the click posted to the
	 * main looper, before the page is checked.
	 */
	static void clickCell(AirlinesActivity aApp, int aGridId, int aIndex) {
		GridView grid = (GridView) aApp.findViewById(aGridId);
		grid.performItemClick(grid.getChildAt(aIndex), aIndex, aIndex);
		idle();
	}

	@Test
	public void couponsChosenByCategory() throws Exception {
		AirlinesActivity app = start();
		// The category and its one coupon live only in memory. The list page receives them through
		// its setter before it opens, so no database row is involved.
		MemberCouponCategory category = new MemberCouponCategory();
		category.setTitle("Dining");
		MemberCoupon coupon = new MemberCoupon();
		coupon.setTitle("Free dessert");
		coupon.setDetail("Show this at the airport cafe.");
		category.addMemberCoupon(coupon);
		PageMemberCouponCategoryList categories = (PageMemberCouponCategoryList) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MEMBER_COUPON_CATEGORY_LIST);
		categories.setPageTitle("Coupons");
		categories.setMemberCouponCategories(new MemberCouponCategory[] { category });
		open(MisPageDefs.PAGE_MEMBER_COUPON_CATEGORY_LIST);
		assertTrue(texts(app).contains("Dining"));
		clickCell(app, R.id.member_coupon_category_list, 0);
		assertEquals(MisPageDefs.PAGE_MEMBER_COUPON_LIST, page());
		assertTrue(texts(app).contains("Free dessert"));
		clickCell(app, R.id.member_coupon_list, 0);
		assertEquals(MisPageDefs.PAGE_MEMBER_COUPON, page());
		assertTrue(texts(app).contains("Show this at the airport cafe."));
	}

	@Test
	public void aCouponsFileLinkOpensThatFile() throws Exception {
		AirlinesActivity app = start();
		// An empty file is enough, as only its path is compared. The '#' in its name must reach
		// the viewer's path whole, where a plain URI parse would split it off as a fragment.
		File map = new File(SystemConfig.getMemberServiceStoragePath(), "cafe#2.png");
		map.getParentFile().mkdirs();
		map.createNewFile();
		MemberCoupon coupon = new MemberCoupon();
		coupon.setTitle("Free dessert");
		coupon.setDetail("See <link type=\"image\" uri=\"cafe#2.png\">the map</link>.");
		((PageMemberCoupon) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_MEMBER_COUPON)).setMemberCoupon(coupon);
		open(MisPageDefs.PAGE_MEMBER_COUPON);
		TextView detail = (TextView) app.findViewById(R.id.member_coupon_detail);
		// The TextView has no Layout until it is measured. An exact width with an unspecified
		// height builds one.
		detail.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		Spanned shown = (Spanned) detail.getLayout().getText();
		// The first clickable span in the shown text stands for the link; calling onClick on it
		// acts as a tap on those words.
		shown.getSpans(0, shown.length(), ClickableSpan.class)[0].onClick(detail);
		Intent viewer = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals("image/*", viewer.getType());
		assertEquals(map.getPath(), viewer.getData().getPath());
	}

	@Test
	public void promotionPackageUnpackedAndBrowsed() throws Exception {
		AirlinesActivity app = start();
		PromotedActivity activity = new PromotedActivity();
		activity.setTitle("Kinmen bike tour");
		activity.setPrice("NT$1,200");
		activity.setDetail("Two days by bike.");
		activity.setActivityImage("banner.png");
		activity.setActivityIcon("banner.png");
		PromotedArea area = new PromotedArea();
		area.setAreaName("Kinmen");
		area.setAreaIcon("banner.png");
		area.addPromotedActivity(activity);
		PromotionPackage pack = new PromotionPackage();
		pack.setPackageName("Island summer");
		pack.setPackageImage("banner.png");
		pack.addPromotedArea(area);
		// The package and its one image are written into a temporary directory and packed into one
		// .mfp. The files are named summer, the key later passed to loadPromotionPackage.
		File dir = Files.createTempDirectory("mfp").toFile();
		FileOutputStream out = new FileOutputStream(new File(dir, "summer.dat"));
		pack.exportToBinary(out);
		out.close();
		// Every image field names banner.png, so this one copy of a drawable from the module's
		// sources serves the package, area and activity.
		Files.copy(new File("src/main/res/drawable/promo_bar.png").toPath(), new File(dir, "banner.png").toPath());
		String mfp = dir + "/summer.mfp";
		assertTrue(FileAccess.packFilesToMfp(new String[] { dir + "/summer.dat", dir + "/banner.png" }, mfp));
		// Unpacking puts the package's files under the promotion-package storage path; the next
		// line checks that the image landed there.
		assertTrue(PromotionPackageAccess.instance().updatePromotionPackages(new File(mfp)));
		assertTrue(new File(SystemConfig.getPromotionPackageStoragePath() + "banner.png").exists());

		((PagePromotionPackage) MisPageContainer.instance().getSpecificPage(MisPageDefs.PAGE_PROMOTION_PACKAGE))
				.setPromotionPackage(PromotionPackageAccess.instance().loadPromotionPackage("summer"));
		open(MisPageDefs.PAGE_PROMOTION_PACKAGE);
		assertTrue(texts(app).contains("Island summer"));
		assertTrue(texts(app).contains("Kinmen"));
		// Cell 0 is the only area, and it leads to the area page listing its activity.
		clickCell(app, R.id.promoted_area_list, 0);
		assertEquals(MisPageDefs.PAGE_PROMOTED_AREA, page());
		assertTrue(texts(app).contains("Kinmen bike tour"));
		clickCell(app, R.id.promotion_list, 0);
		assertEquals(MisPageDefs.PAGE_PROMOTED_ACTIVITY, page());
		assertTrue(texts(app).contains("NT$1,200"));
		assertTrue(texts(app).contains("Two days by bike."));
	}

	@Test
	public void helpMoreAndLogPages() throws Exception {
		AirlinesActivity app = start();
		open(MisPageDefs.PAGE_HELP);
		assertTrue(texts(app).contains(app.getString(R.string.page_help_content)));
		open(MisPageDefs.PAGE_BOTTOM_MORE);
		// The item is found by its title text; the clickable item view is two parents above it.
		click((android.view.View) find(app, app.getString(R.string.page_portal_item_contact_us)).getParent().getParent());
		assertEquals(MisPageDefs.PAGE_CONTACT_US, page());
		open(MisPageDefs.PAGE_LOG);
		// The line is logged after the page is open, so the page must show new lines while it is
		// showing.
		Logger.instance().logWarning(getClass(), "gate closed");
		assertTrue(((TextView) app.findViewById(R.id.AppLogText)).getText().toString().contains("Warning: gate closed"));
	}

	@Test
	public void logPageKeepsShowingLinesAfterTheAppComesBack() throws Exception {
		AirlinesActivity app = start();
		open(MisPageDefs.PAGE_LOG);
		// The user leaves the app and comes back to it.
		Instrumentation host = InstrumentationRegistry.getInstrumentation();
		host.callActivityOnPause(app);
		host.callActivityOnStop(app);
		// The host runs pause, stop, restart, start and resume in the order Android uses when the
		// user comes back. A line logged after that must still appear on the log page.
		host.callActivityOnRestart(app);
		host.callActivityOnStart(app);
		host.callActivityOnResume(app);
		idle();
		Logger.instance().logWarning(getClass(), "boarding closed");
		assertTrue(((TextView) app.findViewById(R.id.AppLogText)).getText().toString().contains("Warning: boarding closed"));
	}
}
