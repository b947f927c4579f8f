/*
 * Checks the member-service and promotion packs that SystemConfig places on mounted external
 * storage. Member services are chosen by the default locale, with a file without a suffix as the
 * fallback; promotions are found by id. AmsMessageStore stores, lists, loads and deletes a message
 * for its owner. setUp mounts storage, sets up the MIS environment on a temporary folder and
 * constructs SystemConfig before any path is asked for.
 */
package com.zalteno.airlines.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Environment;

import com.norretix.mis.jcore.MisHandler;
import com.norretix.mobjs.ams.AmigoEmmsMessage;
import com.zalteno.airlines.config.SystemConfig;
import com.zalteno.tna.apps.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Member-service and promotion packs read by language with their fallback, and the AMS message store. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoresJobTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Locale _locale;

	@Before
	public void setUp() {
		// The default locale is JVM-wide and the first test changes it, so it is saved here and
		// restored after each test.
		_locale = Locale.getDefault();
		// as on a device with its storage card mounted, where SystemConfig keeps the packs
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		String path = tmp.getRoot().getPath();
		MisHandler.initMisEnvironment(app, path, path, "TNA", Integer.MAX_VALUE);
		SystemConfig.construct(app, R.raw.mis_application);
	}

	@After
	public void restore() {
		Locale.setDefault(_locale);
		// Releasing the store lets the next test build a fresh one.
		AmsMessageStore.release();
	}

	/**
	 * Writes one record to aFolder + aName, creating the folder first. The service is written when
	 * given, otherwise the package, so at least one of them must be non-null.
	 */
	static void write(String aFolder, String aName, MemberService aService, PromotionPackage aPackage) throws Exception {
		new File(aFolder).mkdirs();
		FileOutputStream out = new FileOutputStream(aFolder + aName);
		if (aService != null)
			aService.exportToBinary(out);
		else
			aPackage.exportToBinary(out);
		out.close();
	}

	@Test
	public void packsLoadInTheCurrentLanguageOrFallBackToTheDefaultFile() throws Exception {
		MemberService zh = new MemberService();
		zh.setId("member-zh");
		MemberService base = new MemberService();
		base.setId("member-base");
		// The language file name has the locale in lower case, zh_tw for Locale.TAIWAN, and sits
		// next to the default file, which has no suffix.
		write(SystemConfig.getMemberServiceStoragePath(), "member_service_zh_tw.dat", zh, null);
		write(SystemConfig.getMemberServiceStoragePath(), "member_service.dat", base, null);
		PromotionPackage summer = new PromotionPackage();
		summer.setId("summer");
		summer.setPackageName("Summer islands");
		write(SystemConfig.getPromotionPackageStoragePath(), "summer.dat", null, summer);

		Locale.setDefault(Locale.TAIWAN);
		// The same members object is loaded again after the locale changes, so the language is
		// looked up on each load, not fixed when the object is built.
		MemberServiceAccess members = new MemberServiceAccess();
		assertEquals("member-zh", members.loadMemberService().getId());
		// A package is found by its id plus .dat; an id with no file gives null.
		assertEquals("Summer islands", new PromotionPackageAccess().loadPromotionPackage("summer").getPackageName());
		assertNull(new PromotionPackageAccess().loadPromotionPackage("winter"));

		Locale.setDefault(Locale.ENGLISH);
		// No English file exists, so the default member_service.dat is used.
		assertEquals("member-base", members.loadMemberService().getId());
	}

	@Test
	public void amsMessagesAreStoredListedAndDeletedForTheirOwner() throws Exception {
		// Released before construct, so this test starts from an empty store.
		AmsMessageStore.release();
		AmsMessageStore.construct();
		AmsMessageStore store = AmsMessageStore.instance();
		// The current owner matches the message's owner, so the message is visible to the loads
		// below.
		store.setCurrentOwner("TN0012345");
		AmigoEmmsMessage message = new AmigoEmmsMessage();
		message.setId("m-1");
		message.setOwner("TN0012345");
		message.setCategory("AMS_MESSAGE");
		message.setChannel(AmsMessageBox.getName(0));
		message.setTitle("Gate change");
		message.setContent("Flight TN231 now boards at gate 5.");
		store.storeMessage(message);

		assertEquals("Flight TN231 now boards at gate 5.", ((AmigoEmmsMessage) store.loadMessage("m-1")).getContent());
		assertEquals(1, store.loadAllMessagesInCategory("AMS_MESSAGE").size());
		store.deleteMessage("m-1");
		assertNull(store.loadMessage("m-1"));
	}
}
