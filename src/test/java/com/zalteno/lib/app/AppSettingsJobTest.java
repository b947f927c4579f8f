/*
 * Reads the values AppConfig loads from the raw app_config: the app name, the alert icon, the
 * adapter and delegate classes AppService and AppDatabase create, every listed life task class,
 * the message task class, a sync table's key, and the licence resource, which must be empty.
 */
package com.zalteno.lib.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalteno.airlines.database.GeMobileAppDatabaseDelegate;
import com.zalteno.airlines.database.UserProfile;
import com.zalteno.airlines.service.GeMobileAppDatasyncDelegate;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.AppServiceLifeTask;
import com.zalteno.tna.apps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The raw app_config as AppConfig reads it at start: names, the classes it loads, tasks and synced tables. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsJobTest {

	@Test
	public void appConfigLoadsTheProjectsOwnClassesTasksAndTables() throws Exception {
		assertEquals("airlines", AppConfig.APP_NAME);
		assertEquals(R.drawable.dialog_error, AppConfig.ALERT_ICON_ERROR);
		assertTrue(AppService.getMemberProfileAdapter() instanceof UserProfile);
		assertTrue(AppService.getMemberServiceAdapter() instanceof com.zalteno.airlines.service.MemberService);
		assertTrue(AppService.getAppDataSyncDelegate() instanceof GeMobileAppDatasyncDelegate);
		assertTrue(AppDatabase.getAppDatabaseDelegate() instanceof GeMobileAppDatabaseDelegate);
		// Class.forName throws for a class that is missing, and isAssignableFrom rejects one that
		// is not a life task; the class name is used as the failure message.
		for (int i = 0; i < AppConfig.LIFE_TASKS.size(); i++) {
			String name = AppConfig.LIFE_TASKS.getObject(i).getString("java_class_name");
			assertTrue(name, AppServiceLifeTask.class.isAssignableFrom(Class.forName(name)));
		}
		assertTrue(AppServiceLifeTask.class.isAssignableFrom(Class.forName(AppConfig.MESSAGE_LIFE_TASK_CLASS_NAME)));
		// pk_name holds an array of key columns; only its first entry is checked here.
		assertEquals("package_id", AppConfig.getAppDataSyncConfig("gemobile_tour_package").getArray("pk_name").getString(0));

		// the licence source ships empty: no licence comes with the app
		Context context = StreamsApplication.getAppContext();
		// The licence is looked up by name among the raw resources; read returning -1 at once
		// means the resource has zero bytes.
		int licence = context.getResources().getIdentifier(AppConfig.licenseSource(), "raw", context.getPackageName());
		assertEquals(-1, context.getResources().openRawResource(licence).read());
	}
}
