package com.zalteno.lib.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of strings; the MD5 of a file is FileUtil.MD5Hash.
 */
public class HashUtils {
	/**
	 * Lower-case hex SHA-256 of the UTF-8 bytes, or null when the algorithm is missing.
	 */
	public static String SHA256(String aText) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			return FileUtil.byteArray2Hex(digest.digest(aText.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
}
