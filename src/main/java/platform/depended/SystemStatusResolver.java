package platform.depended;

import android.os.Environment;
import android.os.StatFs;

import com.norretix.mis.jcore.MisSystemListener;
import com.norretix.util.basic.FileAccess;
import com.norretix.util.basic.Logger;

import imu.java.io.File;

import java.util.Enumeration;
import java.util.Vector;

public class SystemStatusResolver {

	/**
	 * To verify whether there's enough size for read-write the file.
	 */
	public static boolean isStorageAvailable(MisSystemListener aHelper,
			long aLength) throws Exception {
		// Only internal data storage is checked, whatever file is meant; a length equal to the
		// free space counts as enough.
		long internal_free = getAvailableInternalMemorySize();
		return aLength <= internal_free;
	}

	/**
	 * To verify whether the root of file in the root list retrieved from
	 * listRoots().
	 */
	public static boolean isRootValid(File aFile) {
		// for android app files, the root is always valid..
		if (FileAccess.getRoot(aFile).equals(File.ANDROID_APP_FILE_ROOT))
			return true;

		// Both roots pass through verifyFolderPath and are lowercased, so case differences still
		// match.
		boolean result = false;
		String input_root = FileAccess.verifyFolderPath(
				FileAccess.getRoot(aFile)).toLowerCase();
		Vector roots = SystemStatusResolver.listRoots();
		Enumeration iter = roots.elements();
		while (iter.hasMoreElements()) {
			File root = (File) iter.nextElement();
			String verified_root = FileAccess.verifyFolderPath(root.getPath())
					.toLowerCase();
			if (input_root.equals(verified_root)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * To list all the root of the storage system of the I/O device.
	 */
	public static Vector listRoots() {
		Vector roots = new Vector();
		// Each root is wrapped in imu.java.io.File, the type isRootValid casts back to.
		java.io.File[] drives = java.io.File.listRoots();
		for (int idx = 0; idx < drives.length; idx++)
			roots.add(new File(drives[idx].getPath()));
		return roots;
	}

	/**
	 * To retrieve the drive size which the inputed file belongs to.
	 * 
	 * Note: The outputed size is available drive size, not the inputed file
	 * size.
	 */
	public static long getAvailableDriveSize(File file) {
		// -1 means unknown, returned for a null file or the RDS root.
		long size = -1;
		if (file == null)
			return size;

		// External storage is used only when mounted and the path starts with "/sdcard/"; any
		// other root gets Long.MAX_VALUE, meaning always enough.
		String root = FileAccess.getRoot(file);
		if (root.equals(File.RDS_FILE_ROOT))
			return size;
		else if (root.equals(File.ANDROID_APP_FILE_ROOT))
			size = getAvailableInternalMemorySize();
		else if (isExternalMemoryAvailable()
				&& FileAccess.verifyFolderPath(file.getPath()).startsWith(
						"/sdcard/"))
			size = getAvailableExternalMemorySize();
		else {
			// Warnings depend on the file log, but the size is Long.MAX_VALUE either way.
			if (Logger.instance().isFileLogAllowed()) {
				Logger.instance().logWarning(
						FileAccess.class,
						"MIS Core (Android Version) does not support to query the Available Drive Size for \""
								+ root + "\"!");
				Logger.instance()
						.logOut(
								"MIS Core (Android Version) assume the drive size is always enough for any functions for \""
										+ root + "\".");
			}
			size = Long.MAX_VALUE;
		}
		return size;
	}

	/***********************************************************************
	 * Android Mobile Storage System Retrieval APIs.
	 * 
	 * (1) To check if external memory is available (read/write).
	 * 
	 * (2) To get the memory size that is available to the internal memory.
	 * 
	 * (3) To get the memory size that is available to the external memory.
	 * ********************************************************************
	 */
	public static boolean isExternalMemoryAvailable() {
		// A read-only card reports another state, so it counts as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/************************************************************************
	 * Android Mobile Storage System Retrieval APIs.
	 ***********************************************************************/
	public static long getAvailableInternalMemorySize() {
		java.io.File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The block size is held in a long, so the product is long: 4096 bytes times 1,000,000
		// blocks is 4,096,000,000, past the int range.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/************************************************************************
	 * Android Storage System Retrieval APIs.
	 ***********************************************************************/
	public static long getTotalInternalMemorySize() {
		java.io.File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/************************************************************************
	 * Android Storage System Retrieval APIs.
	 ***********************************************************************/
	public static long getAvailableExternalMemorySize() {
		// -1 when not mounted, so check for a negative size before comparing.
		long size = -1;
		if (isExternalMemoryAvailable()) {
			java.io.File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			size = availableBlocks * blockSize;
		}
		return size;
	}

	/************************************************************************
	 * Android Storage System Retrieval APIs.
	 ***********************************************************************/
	public static long getTotalExternalMemorySize() {
		// -1 when not mounted, as for the available size.
		long size = -1;
		if (isExternalMemoryAvailable()) {
			java.io.File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			size = totalBlocks * blockSize;
		}
		return size;
	}
}
