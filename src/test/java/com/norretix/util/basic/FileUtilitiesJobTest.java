package com.norretix.util.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norretix.mis.jcore.JCoreConfig;

import imu.java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilitiesJobTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private String root;

	@Before
	public void setUp() {
		JCoreConfig.ANDROID_CONTEXT = RuntimeEnvironment.getApplication();
		root = tmp.getRoot().getPath() + File.separator;
	}

	@Test
	public void filesAreWrittenReadCopiedAndDeleted() throws Exception {
		String a = root + "in/a.txt", copy = root + "out/deep/a.txt";
		assertTrue(FileAccess.createFile(a, true));
		FileAccess.writeDataToFile(a, "boarding".getBytes());
		assertTrue(FileAccess.copyFile(a, copy));
		assertEquals("boarding", new String(FileAccess.readDataFromFile(copy)));

		assertTrue(FileAccess.copyFolder(root + "in", root + "again"));
		assertEquals("boarding", new String(FileAccess.readDataFromFile(root + "again/a.txt")));

		assertTrue(FileAccess.deleteFile(copy));
		assertFalse(new File(copy).exists());
		assertTrue(FileAccess.deleteFolder(root + "again"));
		assertFalse(new File(root + "again").exists());
	}

	@Test
	public void filesArePackedToMfpAndUnpackedToAFolder() throws Exception {
		byte[] big = new byte[5000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		FileAccess.createFile(root + "src/index.xml", true);
		FileAccess.writeDataToFile(root + "src/index.xml", "<mfp/>".getBytes());
		FileAccess.createFile(root + "src/banner.png", true);
		FileAccess.writeDataToFile(root + "src/banner.png", big);

		assertTrue(FileAccess.packFilesToMfp(new String[] {root + "src/index.xml", root + "src/banner.png"}, root + "1.mfp"));
		assertTrue(FileAccess.unpackMfpToFolder(root + "1.mfp", root + "promo"));
		assertEquals("<mfp/>", new String(FileAccess.readDataFromFile(root + "promo/index.xml")));
		assertArrayEquals(big, FileAccess.readDataFromFile(root + "promo/banner.png"));
	}
}
