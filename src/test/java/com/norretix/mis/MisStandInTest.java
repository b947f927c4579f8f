package com.norretix.mis;

import android.content.Context;

import com.norretix.mis.jcore.MisHandler;
import com.norretix.mis.jcore.MisMessageListener;
import com.norretix.mis.model.DAOFactory;
import com.norretix.mis.model.MisServerStore;
import com.norretix.mis.service.MisConnection;
import com.norretix.mis.svr.cmd.SubscriptionActivatedCmd;
import com.zalteno.tna.apps.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import com.norretix.stubs.mis.MisServer;

/**
 * The MIS engine behind its licence: the environment as the app sets it up (the licence resource
 * stays the app's empty one), the engine's store pointed at a MIS stand-in server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public abstract class MisStandInTest
{
	protected MisServer server;

	@Before
	public void startServer() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		String path = context.getFilesDir().getAbsolutePath();
		MisHandler.initMisEnvironment(context, path + "/app", path + "/store", "TNA", R.raw.miscore);
		DAOFactory.prepareStorage();
		server = new MisServer();
		server.addAccount("alice", "secret", "Alice Chen");
		server.addAccount("bob", "secret", "Bob Lin");
		MisServerStore.instance().updateStore("127.0.0.1:" + server.getPort(), null, null, "127.0.0.1", server.getPort());
	}

	@After
	public void stopServer() throws Exception
	{
		server.close();
	}

	/** The connection a queue worker (MisSender, SessionReceiver) opens for its commands. */
	protected MisConnection worker(Object aWorker, String aOpener, String aUser) throws Exception
	{
		set(aWorker, "_lastConnectedName", "127.0.0.1");
		set(aWorker, "_lastConnectedPort", server.getPort());
		return (MisConnection)call(aWorker, aOpener, aUser);
	}

	/** Calls a private method of an engine object, e.g. a worker's connection opener. */
	protected static Object call(Object aTarget, String aName, Object... aArgs) throws Exception
	{
		for (Method method : aTarget.getClass().getDeclaredMethods())
		{
			if (method.getName().equals(aName) && method.getParameterTypes().length == aArgs.length)
			{
				method.setAccessible(true);
				return method.invoke(aTarget, aArgs);
			}
		}
		throw new NoSuchMethodException(aName);
	}

	protected static void set(Object aTarget, String aField, Object aValue)
	{
		ReflectionHelpers.setField(aTarget, aField, aValue);
	}

	protected static Object get(Object aTarget, String aField)
	{
		return ReflectionHelpers.getField(aTarget, aField);
	}

	/** A MisMessageListener that notes each call: the method name, and a channel a command names. */
	protected static MisMessageListener recorder(final List<String> aHeard)
	{
		return (MisMessageListener)Proxy.newProxyInstance(MisStandInTest.class.getClassLoader(),
			new Class[] { MisMessageListener.class }, new InvocationHandler() {
				public Object invoke(Object aProxy, Method aMethod, Object[] aArgs)
				{
					Object arg = aArgs == null ? null : aArgs[0];
					aHeard.add(aMethod.getName() + (arg instanceof SubscriptionActivatedCmd ? ":" + ((SubscriptionActivatedCmd)arg).getChannel() : ""));
					return aMethod.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}
			});
	}
}
