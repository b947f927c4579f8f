/*
 * Checks FileAccess and the project's own File streams under Robolectric. The same copy, delete,
 * pack and unpack steps run twice: once under a temporary folder and once under the app's private
 * file root. A further test writes single bytes and reads them back. JCoreConfig.ANDROID_CONTEXT
 * must be set before any of these calls, so it is set before each test.
 */
package com.norretix.util.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norretix.mis.jcore.JCoreConfig;

import imu.java.io.File;
import imu.java.io.FileInputStream;
import imu.java.io.FileOutputStream;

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

	@Before
	public void setUp() {
		// The context field is static, so it is assigned again before every test.
		JCoreConfig.ANDROID_CONTEXT = RuntimeEnvironment.getApplication();
	}

	@Test
	public void filesAreCopiedDeletedPackedAndUnpackedInAFolder() throws Exception {
		copyAndDelete(tmp.getRoot().getPath() + File.separator);
		packAndUnpack(tmp.getRoot().getPath() + File.separator);
	}

	/** The app's storage path when there is no external storage: folders there are name prefixes. */
	@Test
	public void filesAreCopiedDeletedPackedAndUnpackedAmongTheAppsPrivateFiles() throws Exception {
		copyAndDelete(File.ANDROID_APP_FILE_ROOT + "Airlines" + File.separator);
		packAndUnpack(File.ANDROID_APP_FILE_ROOT + "Airlines" + File.separator);
	}

	/** One byte at a time, as a wrapping stream writes: the low 8 bits are stored, as OutputStream says. */
	@Test
	public void singleBytesWrittenToAFileReadBackUnchanged() throws Exception {
		String path = tmp.getRoot().getPath() + File.separator + "seat.bin";
		assertTrue(FileAccess.createFile(path, true));
		FileOutputStream out = new FileOutputStream(path);
		// 0x1C8 is 456; its low 8 bits are 0xC8, which is 200, so the last byte stored is 200.
		for (int b : new int[] {0, 65, 200, 255, 0x1C8})
			out.write(b);
		out.close();
		assertArrayEquals(new byte[] {0, 65, (byte) 200, (byte) 255, (byte) 200}, FileAccess.readDataFromFile(path));
		FileInputStream in = new FileInputStream(path);
		// read returns each byte as a value from 0 to 255, so 200 and 255 come back positive, and
		// -1 marks the end of the file.
		for (int b : new int[] {0, 65, 200, 255, 200, -1})
			assertEquals(b, in.read());
		in.close();
	}

	private static void copyAndDelete(String root) throws Exception {
		// No folder exists yet under root, so createFile must also make in/ and, below, in/sub/.
		assertTrue(FileAccess.createFile(root + "in/a.txt", true));
		FileAccess.writeDataToFile(root + "in/a.txt", "boarding".getBytes());
		assertTrue(FileAccess.createFile(root + "in/sub/b.txt", true));
		// out/deep/ does not exist yet, so copyFile must create the target's folders.
		assertTrue(FileAccess.copyFile(root + "in/a.txt", root + "out/deep/a.txt"));
		assertEquals("boarding", new String(FileAccess.readDataFromFile(root + "out/deep/a.txt")));

		assertTrue(FileAccess.copyFolder(root + "in/", root + "again/"));
		assertEquals("boarding", new String(FileAccess.readDataFromFile(root + "again/a.txt")));
		// copyFolder must recurse: the empty b.txt in sub/ is copied too.
		assertTrue(new File(root + "again/sub/b.txt").exists());

		assertTrue(FileAccess.deleteFile(root + "out/deep/a.txt"));
		assertFalse(new File(root + "out/deep/a.txt").exists());
		// deleteFolder must remove nested files as well, and the source tree in/ must stay
		// untouched.
		assertTrue(FileAccess.deleteFolder(root + "again/"));
		assertFalse(new File(root + "again/a.txt").exists());
		assertFalse(new File(root + "again/sub/b.txt").exists());
		assertTrue(new File(root + "in/sub/b.txt").exists());
	}

	private static void packAndUnpack(String root) throws Exception {
		// i*7 cast to a byte repeats only every 256 bytes and never repeats a value in a row, so
		// dropped, reordered or cut bytes would show.
		byte[] big = new byte[5000];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) (i * 7);
		}
		FileAccess.createFile(root + "src/index.xml", true);
		FileAccess.writeDataToFile(root + "src/index.xml", "<mfp/>".getBytes());
		FileAccess.createFile(root + "src/banner.png", true);
		FileAccess.writeDataToFile(root + "src/banner.png", big);

		// Two files of different kinds and sizes are packed into one .mfp file and unpacked by
		// name into a new folder.
		assertTrue(FileAccess.packFilesToMfp(new String[] {root + "src/index.xml", root + "src/banner.png"}, root + "1.mfp"));
		assertTrue(FileAccess.unpackMfpToFolder(root + "1.mfp", root + "promo" + File.separator));
		assertEquals("<mfp/>", new String(FileAccess.readDataFromFile(root + "promo/index.xml")));
		assertArrayEquals(big, FileAccess.readDataFromFile(root + "promo/banner.png"));
	}
}
