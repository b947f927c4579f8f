/*
 * Checks that AppService runs the life tasks app_config lists, watching the service-log task
 * through the exception files it turns into service_log rows. crash writes an exception file with
 * StreamsExceptionHandler, and exceptionsTaken polls the exception folder until a task has emptied
 * it. The single test covers the run at service start, a restart by class name, and a restart
 * after the service is destroyed, which must do nothing. The sleeps exist because the tasks run on
 * background threads.
 */
package com.zalteno.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalteno.lib.app.AppConfig;
import com.zalteno.lib.app.AppStorage;
import com.zalteno.lib.app.StreamsApplication;
import com.zalteno.lib.app.StreamsExceptionHandler;
import com.zalteno.lib.database.AppDatabase;
import com.zalteno.lib.model.ValueObject;
import com.zalteno.lib.tasks.ServiceLogLifeTask;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * AppService schedules the life tasks app_config lists; the service-log task is watched through the
 * exception files it turns into service_log rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceJobTest {
	Context _context;

	@Before
	public void install() {
		AppDatabase.releaseInstance();
		AppStorage.createAppRoot();
		_context = StreamsApplication.getAppContext();
	}

	void crash(String aMessage) {
		new StreamsExceptionHandler(_context).saveException(Thread.currentThread(), new IllegalStateException(aMessage));
	}

	/**
	 * Polls up to 100 times at 50 ms, about five seconds, returning true as soon as the folder is
	 * empty.
	 */
	boolean exceptionsTaken() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (AppStorage.getExceptionFolder(_context).list().length == 0)
				return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** The next test starts from its own files. */
	@After
	public void release() {
		AppDatabase.releaseInstance();
	}

	@Test
	public void tasksRunAtStartAgainWhenRestartedByNameAndNotAfterStop() throws Exception {
		crash("first");
		ServiceController<AppService> controller = Robolectric.buildService(AppService.class).create();
		// Creating the service builds one task for each LIFE_TASKS entry.
		assertEquals(AppConfig.LIFE_TASKS.size(), AppService._life_tasks.length);
		assertTrue(exceptionsTaken());
		ValueObject[] logs = ServiceLog.loadAllServiceLog();
		assertEquals("Exception", logs[0].getString("service_name"));
		assertTrue(logs[0].getString("service_response").contains("first"));

		// the next regular run is minutes away; a restart by name runs it now
		Thread.sleep(300);
		// The start-up run has finished, so after a further wait the new file must still be the
		// only one there: no regular run has taken it yet.
		crash("second");
		Thread.sleep(300);
		assertEquals(1, AppStorage.getExceptionFolder(_context).list().length);
		AppService.restartLifeTask(ServiceLogLifeTask.class.getName());
		assertTrue(exceptionsTaken());

		controller.destroy();
		// Destroy clears the task array, so the restart below finds nothing to run and the third
		// file stays.
		assertNull(AppService._life_tasks);
		crash("third");
		AppService.restartLifeTask(ServiceLogLifeTask.class.getName());
		Thread.sleep(300);
		assertEquals(1, AppStorage.getExceptionFolder(_context).list().length);
	}
}
