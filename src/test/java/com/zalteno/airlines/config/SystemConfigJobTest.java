/*
 * Checks that SystemConfig reads fixed values from the raw mis_application resource, and that the
 * account settings and logon user it stores can be read by a separate instance. The MIS
 * environment is set up on a temporary folder first, so this test's writes are the only records
 * there.
 */
package com.zalteno.airlines.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norretix.mis.jcore.MisHandler;
import com.zalteno.airlines.defs.AccountSettings;
import com.zalteno.tna.apps.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** mis_application's properties, and the two records SystemConfig keeps in the app store. */
@RunWith(RobolectricTestRunner.class)
public class SystemConfigJobTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void propertiesLoadAndStoreRecordsOutliveTheInstance() {
		Application app = RuntimeEnvironment.getApplication();
		String path = tmp.getRoot().getPath();
		MisHandler.initMisEnvironment(app, path, path, "TNA", Integer.MAX_VALUE);

		SystemConfig.construct(app, R.raw.mis_application);
		SystemConfig config = SystemConfig.instance();
		assertEquals("Airlines", config.getAppStorageFolderName());
		assertEquals("+15555550123", config.getMoNumber());
		// These three values are expected from the raw resource.
		assertEquals(1, config.getMfpVersion(2));

		AccountSettings settings = config.getAccountSettings();
		settings.setAccount("TN0012345");
		settings.setLocationUpdateDuration(90);
		// Both updates are expected to return true.
		assertEquals(true, config.updateAccountSettings(settings));
		assertEquals(true, config.updateLogonUser(new AccountProfile("TN0012345", "pw")));

		// A new instance built from the same resource must find the account and the logon user, so
		// both updates reach the store and are not kept only in the first instance.
		SystemConfig reloaded = new SystemConfig(app, R.raw.mis_application);
		assertEquals("TN0012345", reloaded.getAccountSettings().getAccount());
		assertEquals(90, reloaded.getAccountSettings().getLocationUpdateDuration());
		assertEquals("TN0012345", reloaded.getLogonUser().getUserName());
	}
}
