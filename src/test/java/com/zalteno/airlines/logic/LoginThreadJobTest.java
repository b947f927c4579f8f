/*
 * Runs LoginThread against a logon user whose server address points at the test server. It expects
 * the address to be stored as the MIS server domain, the engine not to start without a core
 * licence, and no connection to be made.
 */
package com.zalteno.airlines.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.jcore.MisHandler;
import com.norretix.mis.model.MisServerStore;
import com.norretix.util.Buffer;
import com.zalteno.airlines.config.AccountProfile;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.tna.apps.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginThreadJobTest extends MisStandInTest
{
	@Test
	public void appStartsTheEngineOnTheStoredServerAndItStaysLocked() throws Exception
	{
		SystemConfig.construct(RuntimeEnvironment.getApplication(), R.raw.mis_application);
		ApplicationController.construct(null);
		AccountProfile settings = new AccountProfile();
		settings.setServerIp("127.0.0.1");
		settings.setServerPort(server.getPort());
		SystemConfig.instance().updateLogonUser(settings);

		// run is called directly rather than start, so the login finishes on this thread before
		// the checks.
		new LoginThread("device-token", "device-token", new Buffer()).run();
		// The stored IP and port become the domain, joined by a colon.
		assertEquals("127.0.0.1:" + server.getPort(), MisServerStore.instance().getDomain());
		assertNull(MisHandler.instance()); // no MIS core licence: the engine refuses to start
		// The test server saw no connection attempt.
		assertEquals(0, server.connections);
	}
}
