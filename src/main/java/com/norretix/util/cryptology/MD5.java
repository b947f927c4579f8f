package com.norretix.util.cryptology;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests; the platform's MessageDigest does the work.
 */
public class MD5 {

	/**
	 * Returns the 16-byte MD5 digest of the bytes.
	 */
	public byte[] getMD5ofBytes(byte[] aData) {
		try {
			return MessageDigest.getInstance("MD5").digest(aData);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
