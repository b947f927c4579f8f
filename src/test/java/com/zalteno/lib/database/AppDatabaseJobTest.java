/*
 * Checks the database the app installs and the files kept alongside it. Before every test the
 * AppDatabase singleton is dropped and the app root is installed again; after every test it is
 * dropped once more, so each test opens its own files. The tests cover table and column checks, a
 * save that brings back a dropped table, a save carrying a key that is not a column, removal of
 * cached files when a row is deleted or a table dropped, the encoded password of the member
 * profile, and ZipUtils.unzip throwing for a cut-off or missing archive.
 */
package com.zalteno.lib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalteno.airlines.database.TourPackage;
import com.zalteno.airlines.database.UserProfile;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.table.CpsAdPromotion;
import com.zalteno.lib.encrypt.CPSUtil;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.utils.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped database as the app installs it (AppStorage.createAppRoot), its tables and the member profile. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseJobTest {

	@Before
	public void install() {
		// Dropping the instance before createAppRoot keeps no handle open on files the install
		// writes.
		AppDatabase.releaseInstance();
		AppStorage.createAppRoot();
	}

	/** The next test starts from its own files. */
	@After
	public void release() {
		AppDatabase.releaseInstance();
	}

	@Test
	public void shippedDatabaseOpensAndAMissingTableIsMadeFromItsSql() {
		AppDatabase db = AppDatabase.getInstance();
		assertTrue(db.tableExists("gemobile_user_profile"));
		assertTrue(db.columnExists("cps_message_store", "device_app_name"));

		// After the drop, saveData into the same table still succeeds and the row can be loaded
		// again, so the save brings the table back.
		assertTrue(db.dropTable("gemobile_tour_package"));
		assertFalse(db.tableExists("gemobile_tour_package"));
		ValueObject row = new ValueObject();
		row.put("package_id", "P1");
		row.put("tour_id", "T1");
		row.put("package_name", "Penghu weekend");
		assertTrue(db.saveData("gemobile_tour_package", row));
		assertEquals("Penghu weekend", TourPackage.loadTourPackageInfo("P1").getString("package_name"));

		// a received promotion is saved through the table's own columns, as ad_promotion.php answers are
		ValueObject promotion = db.objectOfTable("cps_ad_promotion");
		assertEquals(0L, promotion.get("ad_type"));
		ValueObject answer = new ValueObject();
		answer.put("promotion_id", "A9");
		answer.put("ad_type", 4);
		answer.put("ad_title", "Spring fares");
		// The answer also carries a key that is not a column of the table, yet the save below must
		// still succeed.
		answer.put("not_a_column", "x");
		promotion.updateValue(answer);
		assertTrue(AppDatabase.inDatabaseSave("cps_ad_promotion", promotion));
		assertEquals("Spring fares", CpsAdPromotion.loadData("A9").getString("ad_title"));

		ValueObject pk = new ValueObject();
		pk.put("promotion_id", "A9");
		assertTrue(db.deleteData("cps_ad_promotion", pk));
		assertNull(CpsAdPromotion.loadData("A9"));
	}

	@Test
	public void cachedFilesGoWithTheirRowAndTheirTable() throws Exception {
		AppDatabase db = AppDatabase.getInstance();
		File photo = AppStorage.getDataPath("cps_ad_promotion", "A9", "ad.png");
		File icon = AppStorage.getDataPath("gemobile_tour_package", "P1", "tour.png");
		// Both mkdirs and createNewFile must return true, which holds only because the install
		// made fresh folders with no earlier cache.
		assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
		assertTrue(icon.getParentFile().mkdirs() && icon.createNewFile());

		ValueObject pk = new ValueObject();
		pk.put("promotion_id", "A9");
		assertTrue(db.deleteData("cps_ad_promotion", pk));
		// Deleting the row removes the row's whole folder, not just the file inside it.
		assertFalse(photo.getParentFile().exists());
		assertTrue(db.dropTable("gemobile_tour_package"));
		// Dropping the table removes the table's entire data folder, with every row folder beneath
		// it.
		assertFalse(AppStorage.getAppDataPath("gemobile_tour_package").exists());
	}

	@Test
	public void memberProfileIsStoredWithItsPasswordEncoded() {
		// A fresh install holds no member profile.
		assertNull(AppService.getMemberProfileAdapter().loadMemberProfile());
		ValueObject profile = AppDatabase.getInstance().objectOfTable(UserProfile.TABLE_NAME);
		profile.put("user_name", "u-1");
		profile.put("user_license", "L-1");
		assertTrue(AppService.getMemberProfileAdapter().saveMemberProfile(profile));
		// The password is set through a separate call once the profile row has been saved.
		assertTrue(UserProfile.setUserPassword("s3cret"));

		assertEquals("u-1", AppService.getMemberProfileAdapter().getMemberName());
		String stored = UserProfile.loadUserProfile().getString("user_password");
		// The stored value differs from the plain password, and decryptDataBase turns it back into
		// the plain one.
		assertNotEquals("s3cret", stored);
		assertEquals("s3cret", CPSUtil.decryptDataBase(stored));
	}

	/** createAppRoot installs a package only when the unzip throws nothing, so a broken or missing archive must throw. */
	@Test
	public void aPackageArchiveThatBreaksOffOrIsMissingIsReported() throws Exception {
		ByteArrayOutputStream archive = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(archive);
		zip.putNextEntry(new ZipEntry("database.db"));
		byte[] content = new byte[4096];
		// 4096 bytes from the fixed seed 7 give the same archive on every run, and random data
		// barely compresses, so cutting the archive in half cuts through the entry's data.
		new Random(7).nextBytes(content);
		zip.write(content);
		zip.close();
		File target = new File(AppStorage.getAppStoragePath(), "package");
		try {
			// Only the first half of the bytes is handed over, so the stream ends mid-entry; the
			// AssertionError from fail is not an IOException and is not swallowed by the catch.
			ZipUtils.unzip(new ByteArrayInputStream(Arrays.copyOf(archive.toByteArray(), archive.size() / 2)), target);
			fail("a cut archive was taken as unzipped");
		} catch (IOException expected) {
		}
		try {
			// The path-based overload takes a destination string that ends in a separator.
			ZipUtils.unzip(new File(target, "missing.zip").getPath(), target.getPath() + File.separator);
			fail("a missing archive was taken as unzipped");
		} catch (IOException expected) {
		}
	}
}
