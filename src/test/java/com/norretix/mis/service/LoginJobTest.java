/*
 * Checks three commands against the MisServer the base class starts. LoginCmd stops at its licence
 * check. ResetDispatchedServerCmd writes the server's address into MisServerStore. LogoutCmd, sent
 * to the dispatched server, marks alice offline.
 */
package com.norretix.mis.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.model.MisServerStore;

import org.junit.Test;

public class LoginJobTest extends MisStandInTest
{
	@Test
	public void loginStaysLockedWhileLogoutAndClusterSyncReachTheServer() throws Exception
	{
		LoginCmd login = new LoginCmd("1.0", "alice", "secret", 134, "000000000000000", new byte[0]);
		login.execute();
		assertEquals(6, login.getResult()); // the MIS core licence is not there
		// The server's connection count stays 0, so the refusal came before any connection to it
		// was counted.
		assertEquals(0, server.connections);

		ResetDispatchedServerCmd dispatcher = new ResetDispatchedServerCmd();
		dispatcher.execute();
		assertEquals(server.getPort(), dispatcher.getDispatchedServerPort());
		// Both stored profiles, 0 and 1, point at the one local server.
		assertEquals("127.0.0.1", MisServerStore.instance().getServerProfiles()[0].getServerName());
		assertEquals(server.getPort(), MisServerStore.instance().getServerProfiles()[1].getServerPort());

		// alice is marked online first, so the false read after logout shows the logout changed
		// it.
		server.accounts.get("alice").online = true;
		LogoutCmd logout = new LogoutCmd("alice", dispatcher.getDispatchedServerName(), dispatcher.getDispatchedServerPort());
		logout.execute();
		assertTrue(logout.getResult());
		assertEquals(false, server.accounts.get("alice").online);
	}
}
