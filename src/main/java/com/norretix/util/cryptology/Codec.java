package com.norretix.util.cryptology;

public interface Codec {
	/**
	 * predict the length of encoded byte array
	 * @param orginalLength - the length of original byte array
	 * @return - the length of encoded byte array
	 */
	public int encodedLength(int orginalLength);
	
	/**
	 * encode the buffer
	 * @param key - the key used for encoding
	 * @param buffer - the original byte array
	 * @return - the encode byte array
	 */
	public byte[] encode(byte[] key, byte[] buffer);
	
	/**
	 * decode the buffer
	 * @param key - the key used for decoding
	 * @param encoded - the encoded byte array
	 * @return - the decoded byte array after applying the key
	 */
	public byte[] decode(byte[] key, byte[] encoded);
}
