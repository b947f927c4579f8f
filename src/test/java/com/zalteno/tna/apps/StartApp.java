package com.zalteno.tna.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.zalteno.airlines.ui.MisPageDefs;
import com.zalteno.cone.MisPageContainer;
import com.zalteno.lib.service.AppService;
import com.zalteno.lib.service.StreamsBackend;
import com.zalteno.stubs.ws.AirlineWebServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app the way Android does, with Robolectric as the host. The launcher activity is
 * built from the manifest, the main looper runs, and the activities it starts are followed. It prints the
 * activity, the page number and the texts on screen, and writes target/start-screen.png.
 *
 *   mvn -q test -Dtest=StartApp                 (a new install: no licence, ends in the launch error dialog)
 *   mvn -q test -Dtest=StartApp -Dlicensed=true (behind the licence: the first start registers with the Streams stand-in)
 *
 * The host's part: Play services are installed at the version the app needs, the data folder has free space,
 * external storage is mounted, the stand-in servers run with the JVM's proxy setting pointing the app at them,
 * and the service an activity binds (AppService) is created and its binder handed back to the binding.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private static StreamsBackend _backend = null;
	private static ServiceController<AppService> _service = null;

	@Test
	public void start() throws Exception {
		Activity shown = launch(Boolean.getBoolean("licensed"));
		System.out.println("activity: " + shown.getClass().getName());
		if (shown instanceof AirlinesActivity && MisPageContainer.instance() != null
				&& MisPageContainer.instance().getCurrentPage() != null) {
			System.out.println("page: " + MisPageContainer.instance().getCurrentPage().getPageType());
		}
		for (String text : textsOnScreen()) {
			System.out.println("text: " + text);
		}
		File png = new File("target/start-screen.png");
		writeScreen(shown, png);
		System.out.println("screen: " + png.getAbsolutePath());
		stop();
	}

	/**
	 * Starts the app from its launcher activity and returns the activity that shows at the end. With
	 * aLicensed, the licence record names the Streams stand-in: the first start registers there, a
	 * second one (before stop) finds the stored profile.
	 */
	public static Activity launch(boolean aLicensed) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		StreamsBackend.installPlayServices();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AirlineWebServices.start();
		if (aLicensed) {
			backend();
		}

		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		Activity activity = build(intent);
		// the main looper runs, following the activities started, until the app settles: the portal shows after
		// the cover (page 0, two seconds at least), or the launch ends in its error dialog
		long end = System.currentTimeMillis() + 60000;
		while (!settled(activity) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(app.getPackageName())) {
				hostService(app);
				activity = build(next);
				continue;
			}
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static boolean settled(Activity aActivity) {
		if (aActivity instanceof AirlinesActivity) {
			return MisPageContainer.instance() != null && MisPageContainer.instance().getCurrentPage() != null
					&& MisPageContainer.instance().getCurrentPage().getPageType() == MisPageDefs.PAGE_PORTAL;
		}
		return aActivity.getFragmentManager().findFragmentByTag("alert_view") != null;
	}

	/** The Streams stand-in that the licence record names, started on first use (test code hands the record in). */
	public static StreamsBackend backend() throws Exception {
		if (_backend == null) {
			_backend = new StreamsBackend().start();
		}
		return _backend;
	}

	/**
	 * The host's part of the binding the activities make (AirlinesActivity binds AppService with
	 * BIND_AUTO_CREATE): the service is created once and its binder is what bindService hands back.
	 */
	static void hostService(Application aApp) {
		if (_service == null) {
			Intent intent = new Intent(aApp, AppService.class);
			_service = Robolectric.buildService(AppService.class, intent).create();
			IBinder binder = _service.get().onBind(intent);
			shadowOf(aApp).setComponentNameAndServiceForBindService(new ComponentName(aApp, AppService.class), binder);
		}
	}

	/** The service the host created for the binding; a start command (a restart of a life task) goes to it. */
	public static ServiceController<AppService> service() {
		return _service;
	}

	/** Ends the service, as the host does when the app's process goes. */
	public static void stopService() {
		if (_service != null) {
			_service.destroy();
			_service = null;
		}
	}

	/** Stops the service and the stand-in servers that launch started. */
	public static void stop() {
		stopService();
		if (_backend != null) {
			_backend.stop();
			_backend = null;
		}
		AirlineWebServices.stop();
	}

	private static Activity build(Intent aIntent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(aIntent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, aIntent);
		controller.setup();
		return controller.get();
	}

	/** The root views of all the windows shown: the activity's first, then its dialogs. */
	public static List<View> rootViews() {
		Object global = ReflectionHelpers.callStaticMethod(
				ReflectionHelpers.loadClass(StartApp.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
		List<View> views = ReflectionHelpers.getField(global, "mViews");
		return new ArrayList<View>(views);
	}

	/** The texts of the visible text views in all windows, in order. */
	public static List<String> textsOnScreen() {
		List<String> texts = new ArrayList<String>();
		for (View root : rootViews()) {
			collect(root, texts);
		}
		return texts;
	}

	private static void collect(View aView, List<String> aTexts) {
		if (aView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (aView instanceof TextView) {
			CharSequence text = ((TextView) aView).getText();
			if (text != null && text.toString().trim().length() > 0) {
				aTexts.add(text.toString().trim());
			}
		}
		if (aView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) aView;
			for (int idx = 0; idx < group.getChildCount(); idx++) {
				collect(group.getChildAt(idx), aTexts);
			}
		}
	}

	/** Draws every window, the activity's first and its dialogs over it, into one PNG. */
	static void writeScreen(Activity aActivity, File aFile) throws Exception {
		View decor = aActivity.getWindow().getDecorView();
		int width = Math.max(decor.getWidth(), 1);
		int height = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (View root : rootViews()) {
			if (root.getWidth() == 0 || root.getHeight() == 0) {
				continue;
			}
			int save = canvas.save();
			if (root != decor) {
				canvas.drawColor(0x80000000);
				canvas.translate((width - root.getWidth()) / 2f, (height - root.getHeight()) / 2f);
			}
			root.draw(canvas);
			canvas.restoreToCount(save);
		}
		aFile.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(aFile);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
