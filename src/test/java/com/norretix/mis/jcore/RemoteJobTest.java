/*
 * Registers an agent on the MisServer the base class starts, then checks the synchronous, message
 * and queued asynchronous remote calls of MisRemoteAccessImpl against it. The agent decodes a
 * request Buffer (an integer, then a string) and answers with one string naming the caller. An
 * agent name that was never registered makes callRodService return false. The asynchronous call
 * only queues a CallRemoteServiceCmd, which the test pops from InboxCommandStore and runs.
 */
package com.norretix.mis.jcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norretix.mis.MisStandInTest;
import com.norretix.mis.model.InboxCommandStore;
import com.norretix.mis.service.CallRemoteServiceCmd;
import com.norretix.util.Buffer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import com.norretix.stubs.mis.MisServer;

public class RemoteJobTest extends MisStandInTest
{
	@Test
	public void remoteCallsReachTheRegisteredAgents() throws Exception
	{
		server.registerAgent("[MY_FLIGHT_ROD_AGENT]", new MisServer.Agent() {
			public byte[] call(String aCaller, byte[] aRequest) throws Exception
			{
				Buffer request = new Buffer(aRequest);
				Buffer response = new Buffer();
				// Reads must follow the order the request was written, integer then string; caller
				// alice with 0 and "PNR123" gives "alice asked 0 for PNR123".
				response.writeUniString(aCaller + " asked " + request.readInteger() + " for " + request.readUniString());
				return response.getData();
			}
		});
		Buffer request = new Buffer();
		request.writeInteger(0);
		request.writeUniString("PNR123");
		MisRemoteAccess remote = new MisRemoteAccessImpl();

		ByteArrayOutputStream response = new ByteArrayOutputStream();
		assertTrue(remote.callRodService("alice", "[MY_FLIGHT_ROD_AGENT]", request, response));
		assertEquals("alice asked 0 for PNR123", new Buffer(response.toByteArray()).readUniString());
		assertFalse(remote.callRodService("alice", "[MOBILE_CHECK_IN_ROD_AGENT]", request, new ByteArrayOutputStream()));

		// Emptied so the second call's answer is not appended after the first.
		response.reset();
		assertTrue(remote.callMessageService("alice", "bob", "[MY_FLIGHT_ROD_AGENT]", request, "", response));
		assertEquals("alice asked 0 for PNR123", new Buffer(response.toByteArray()).readUniString());

		JCoreConfig.instance().setFileSendSupported(true); // as MisHandler.construct sets it for the app
		// The call returns after queueing; the popped command keeps the id "a1" it was given.
		assertTrue(remote.callAsyncMessageService("a1", "alice", "bob", "[MY_FLIGHT_ROD_AGENT]", request, ""));
		CallRemoteServiceCmd queued = (CallRemoteServiceCmd)InboxCommandStore.instance().popFromBuffer();
		assertTrue(queued.execute());
		assertEquals("a1", queued.getUUID());
	}
}
