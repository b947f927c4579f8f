package com.norretix.util.cryptology;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The Rijndael block cipher as AES calls it: a session key made once for a key and a block size
 * (16, 24 or 32 bytes each), then one block at a time. The cipher is BouncyCastle's RijndaelEngine.
 */
public final class RijndaelAlgorithm
{
	private RijndaelAlgorithm(){
	}

	/**
	 * Make the session key: the engines that encrypt and decrypt blocks of the given size with the key
	 * 
	 * @param key - the key, 16, 24 or 32 bytes
	 * @param blockSize - the size of block in bytes
	 * @return - the session key for blockEncrypt and blockDecrypt
	 */
	public static Object makeKey(byte[] key, int blockSize){
		RijndaelEngine[] engines = {new RijndaelEngine(blockSize * 8), new RijndaelEngine(blockSize * 8)};
		engines[0].init(true, new KeyParameter(key));
		engines[1].init(false, new KeyParameter(key));
		return engines;
	}

	public static byte[] blockEncrypt(byte[] in, int inOffset, Object sessionKey, int blockSize){
		return processBlock(((RijndaelEngine[]) sessionKey)[0], in, inOffset, blockSize);
	}

	public static byte[] blockDecrypt(byte[] in, int inOffset, Object sessionKey, int blockSize){
		return processBlock(((RijndaelEngine[]) sessionKey)[1], in, inOffset, blockSize);
	}

	private static byte[] processBlock(RijndaelEngine engine, byte[] in, int inOffset, int blockSize){
		byte[] out = new byte[blockSize];
		engine.processBlock(in, inOffset, out, 0);
		return out;
	}
}
