package com.zalteno.airlines.service;

import android.content.Context;

import com.norretix.mis.jcore.MisHandler;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.MisServerStore;
import com.norretix.stubs.mis.Bookings;
import com.norretix.stubs.mis.MisServer;
import com.norretix.stubs.mis.MobileCheckInAgent;
import com.norretix.stubs.mis.MyFlightAgent;

import com.zalteno.tna.apps.R;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Test support, behind the MIS licence: the MIS stand-in with the check-in and my-flight agents on
 * one set of bookings, and the engine's handler put in place without construct (which the locked
 * core refuses), so that its remote-call command reaches the stand-in.
 */
public class MisAgents {

	public static MisServer server;
	public static Bookings bookings;

	public static void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String path = context.getFilesDir().getAbsolutePath();
		MisHandler.initMisEnvironment(context, path + "/app", path + "/store", "TNA", R.raw.miscore);
		bookings = new Bookings();
		server = new MisServer();
		server.registerAgent("[MOBILE_CHECK_IN_ROD_AGENT]", new MobileCheckInAgent(bookings));
		server.registerAgent("[MY_FLIGHT_ROD_AGENT]", new MyFlightAgent(bookings));
		DAOFactory.prepareStorage();
		MisServerStore.instance().updateStore("127.0.0.1:" + server.getPort(), null, null, "127.0.0.1", server.getPort());
		placeHandler();
	}

	/** The engine's handler, put in place without construct, which the locked core refuses. */
	public static void placeHandler() throws Exception {
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object handler = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), MisHandler.class);
		instance().set(null, handler);
	}

	public static void stop() throws Exception {
		instance().set(null, null);
		if (server != null)
			server.close();
		server = null;
	}

	private static Field instance() throws Exception {
		Field field = MisHandler.class.getDeclaredField("_instance");
		field.setAccessible(true);
		return field;
	}
}
