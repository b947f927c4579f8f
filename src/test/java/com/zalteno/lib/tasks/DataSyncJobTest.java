/*
 * Checks that a data sync copies the server's inserted, updated and deleted table rows into the
 * local database and downloads the files those rows name. The first test seeds the server before
 * launch so the first start loads those rows, then changes the server, restarts the sync task and
 * polls until the effects appear. The second test calls AppDownload.downloadFile on its own,
 * against a file already on disk. tearDown clears the static service and servers that StartApp
 * keeps, so each test launches from scratch.
 */
package com.zalteno.lib.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalteno.lib.app.AppDownload;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsBackend;
import com.zalteno.lib.utils.FileUtil;
import com.zalteno.tna.apps.StartApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Data sync: app_datasync.php, then each table's service; inserted, updated and deleted rows land, files are downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncJobTest {

	@After
	public void tearDown() {
		// stop destroys the AppService the launch created and stops both servers, nulling
		// StartApp's statics so the next launch builds new ones.
		StartApp.stop();
	}

	/**
	 * The waits below treat a missing row as a null load, so call this only for ids expected to
	 * exist; a deleted id would end in a NullPointerException.
	 */
	static String name(String aTourId) {
		return AppDatabase.inDatabaseLoad("SELECT * FROM gemobile_tour_category WHERE tour_id=?", aTourId).getString("tour_name");
	}

	@Test
	public void changesSinceTheLastSyncLandInTheTables() throws Exception {
		// Created before launch so the seeded rows are on the same server launch(true) uses;
		// backend() returns the existing instance on its second call.
		StreamsBackend backend = StartApp.backend();
		backend.server.putRow("gemobile_tour_category", new JSONObject().put("tour_id", "T1").put("tour_sort", 1).put("tour_name", "Islands"));
		backend.server.putRow("gemobile_tour_category", new JSONObject().put("tour_id", "T2").put("tour_sort", 2).put("tour_name", "Mountains"));
		backend.server.putRow("gemobile_tour_package", new JSONObject().put("package_id", "P1").put("tour_id", "T1").put("package_name", "Penghu"));
		backend.server.putRow("cps_ad_promotion", new JSONObject().put("promotion_id", "A1").put("ad_type", 1).put("ad_title", "Lounge day"));
		// The assert follows launch with no wait, so the initial sync has stored the seeded rows
		// by the time launch returns.
		StartApp.launch(true);
		assertEquals("Mountains", name("T2"));

		// Same key T1 with a new name makes an update, T2 is removed, and T3 is new; one sync run
		// must carry all three kinds of change.
		backend.server.putRow("gemobile_tour_category", new JSONObject().put("tour_id", "T1").put("tour_sort", 1).put("tour_name", "Outer islands"));
		backend.server.deleteRow("gemobile_tour_category", new JSONObject().put("tour_id", "T2"));
		backend.server.putRow("gemobile_tour_category", new JSONObject().put("tour_id", "T3").put("tour_sort", 3).put("tour_name", "Hot springs"));
		String photo_url = backend.server.putFile("kinmen.png", "kinmen".getBytes(StandardCharsets.UTF_8));
		backend.server.putRow("gemobile_tour_package", new JSONObject().put("package_id", "P2").put("tour_id", "T3")
				.put("package_name", "Kinmen 2 days").put("package_photo", photo_url));
		backend.server.putRow("cps_ad_promotion", new JSONObject().put("promotion_id", "A2").put("ad_type", 1).put("ad_title", "Seat sale"));
		// the sync task's next run
		AppService.restartLifeTask(AppDataSyncLifeTask.class.getName());

		final File photo = new File(AppStorage.getAppRootPath(), "gemobile_tour_package/P2/kinmen.png");
		// The condition covers the delete, the download and the new ad row; the T1, T3 and P2
		// asserts after it have no wait of their own.
		StreamsBackend.waitFor(() -> AppDatabase.inDatabaseLoad("SELECT * FROM gemobile_tour_category WHERE tour_id=?", "T2") == null
				&& photo.exists() && AppDatabase.inDatabaseLoad("SELECT * FROM cps_ad_promotion WHERE promotion_id=?", "A2") != null);
		assertEquals("Outer islands", name("T1"));
		assertEquals("Hot springs", name("T3"));
		// The saved bytes must equal the served bytes exactly.
		assertEquals("kinmen", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
		assertEquals("Kinmen 2 days", AppDatabase.inDatabaseLoad("SELECT * FROM gemobile_tour_package WHERE package_id=?", "P2").getString("package_name"));
	}

	@Test
	public void aFileDownloadedAgainReplacesTheSavedOneOnlyWhenItsHashMatches() throws Exception {
		StreamsBackend backend = StartApp.backend();
		// A temp file with the old content plays the photo saved by an earlier sync.
		File photo = new File(Files.createTempDirectory("sync").toFile(), "kinmen.png");
		Files.write(photo.toPath(), "kinmen".getBytes(StandardCharsets.UTF_8));
		byte[] new_photo = "kinmen at dusk".getBytes(StandardCharsets.UTF_8);
		String photo_url = backend.server.putFile("kinmen.png", new_photo);
		// the row still names the saved photo's hash: the download fails and the saved photo stays
		assertFalse(AppDownload.downloadFile(photo_url, photo.getPath(), FileUtil.MD5Hash(photo)));
		assertEquals("kinmen", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
		// with the new photo's hash it takes the saved one's place
		assertTrue(AppDownload.downloadFile(photo_url, photo.getPath(), FileUtil.byteArray2Hex(MessageDigest.getInstance("MD5").digest(new_photo))));
		assertEquals("kinmen at dusk", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
	}
}
