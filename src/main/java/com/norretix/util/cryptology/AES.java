/*
 * Encrypts and decrypts byte arrays with the Rijndael cipher, using 16, 24 or 32-byte blocks,
 * through a key-and-buffer codec interface and static helpers. The instance methods zero-pad input
 * to whole blocks and feed each block to the static encrypt and decrypt, which check the block
 * size and delegate to the static encode and decode. Those call RijndaelAlgorithm block by block.
 * When input is not a multiple of the block size, they store the real length, as a big-endian int,
 * inside a wider final block so that decoding can size the result.
 */
package com.norretix.util.cryptology;

import com.norretix.util.basic.Logger;

/**
 * Implement AES algorithm. The algorithm is encoded on RijndaelAlgorithm class.
 */

public class AES implements Codec
{
    //the size of key in bits
    public static final int KEY_128_SIZE = 128;
    public static final int KEY_192_SIZE = 192;
    public static final int KEY_256_SIZE = 256;
    public static final int DEFAULT_KEY_SIZE = 128;
    
    public static final int BLOCK_128_SIZE = 16;
    public static final int BLOCK_192_SIZE = 24;
    public static final int BLOCK_256_SIZE = 32;
    public static final int DEFAULT_BLOCK_SIZE = 16;
    
	/**
	 * Holds the block length in bytes, never bits, and is used by every instance method for
	 * padding and slicing.
	 */
	private int _blockSize = DEFAULT_BLOCK_SIZE;
	
	/**
	 *  Create a new instance with default block size =128 bits
	 */
	public AES(){
		_blockSize = DEFAULT_BLOCK_SIZE;
	}
	
	/**
	 *  Create a new instance with the given block size
	 * 
	 * @param blockSize - the size of block in bytes. Possible value: 128/8, 192/8, 256/8 
	 */
	public AES(int blockSize){
		if(blockSize != BLOCK_128_SIZE &&
				blockSize != BLOCK_192_SIZE &&
				blockSize != BLOCK_256_SIZE){
			// An unsupported size falls back to 16 without any error, so a caller cannot tell from
			// the result that its value was ignored.
			_blockSize = DEFAULT_BLOCK_SIZE;
		}else{
			_blockSize = blockSize;
		}
	}
	
	@Override
	public int encodedLength(int originalLength)
	{
		int totalLength;
		
		// Empty input still takes one full block, so encoding 0 bytes yields 16 bytes when the
		// block is 16.
		if(originalLength == 0){
			totalLength = _blockSize;
		}else if(originalLength % _blockSize !=0){
			// Rounds up to the next block multiple: with a block of 16, a length of 20 gives 20 +
			// (16 - 4) = 32, while 32 stays 32.
			totalLength = originalLength + (_blockSize - originalLength % _blockSize);
		}else{
			totalLength = originalLength;
		}
		
		return totalLength;
	}

	@Override
	public byte[] encode(byte[] key, byte[] buffer)
	{
		byte[] encoded = null;
		// The output is padded with zero bytes and the original length is not stored, so decode
		// returns the padded length and the caller must trim it.
		int encodedLength = this.encodedLength(buffer.length);
		byte[] data = new byte[encodedLength];
		System.arraycopy(buffer, 0, data, 0, buffer.length);
		//fill the rest of buffer with zero
		for(int i = buffer.length; i < encodedLength; i++){
			data[i] = 0;
		}
		
		//in case encoded length is more than 16,24,32 bytes
		int cycles = encodedLength/_blockSize;
		byte[] plainBytes = new byte[_blockSize];
		byte[] encryptedbytes = null;
		//convert the whole data to encrypted data
		for(int i=0; i<cycles; i++){
			System.arraycopy(data, i*_blockSize, plainBytes, 0, _blockSize);
			try{
				// Each slice is a whole block, so the static encode never takes its partial-block
				// branch from this path.
				encryptedbytes = AES.encrypt(key, plainBytes, _blockSize);
			}catch(Exception ex){
				Logger.instance().logErr(getClass(), "Failed to encrypted data by AES algorithm");
				// Any failure in any block discards the whole output and returns null rather than
				// partial ciphertext.
				return null;
			}
			System.arraycopy(encryptedbytes, 0, data, i*_blockSize, _blockSize);
		}
		
		encoded = data;
		return encoded;
	}

	@Override
	public byte[] decode(byte[] key, byte[] buffer)
	{
		byte[] decoded = null;
		
		// Only logs here; decoding goes on, and the trailing bytes short of a whole block are
		// copied through as they are.
		if((buffer.length % _blockSize) != 0){
			Logger.instance().logErr(getClass(), "The input buffer for decoding must be divided by "+_blockSize);
		}
		
		byte[] data = new byte[buffer.length];
		System.arraycopy(buffer, 0, data, 0, buffer.length);
		
		int cycles = buffer.length/_blockSize;
		byte[] encryptedbytes = new byte[_blockSize];
		byte[] plainbytes = null;
		
		for(int i=0; i<cycles; i++){
			System.arraycopy(data, i*_blockSize, encryptedbytes, 0, _blockSize);
			try{
				// The last argument equals the block length, so each block decrypts to exactly one
				// full block.
				plainbytes = AES.decrypt(key, encryptedbytes, _blockSize, encryptedbytes.length);
			}catch(Exception ex){
				Logger.instance().logErr(getClass(), "Failed to decrypted data by AES algorithm");
				return null;
			}
			System.arraycopy(plainbytes, 0, data, i*_blockSize, _blockSize);
		}
		
		decoded = data;
		return decoded;
	}
	
	/**
	 * Reads four bytes at off as a big-endian int; off + 3 must lie inside buf.
	 */
	public final static int getInt(byte[] buf,int off) {
		return
			(buf[off  ] & 0xFF) << 24 |
			(buf[off+1] & 0xFF) << 16 |
			(buf[off+2] & 0xFF) <<  8 |
			(buf[off+3] & 0xFF) <<  0 ;
	}
	/**
	 * Writes value as four big-endian bytes at off, the inverse of getInt.
	 */
	public final static void putInt (int value,byte[] buf,int off) {
		buf[off  ] = (byte)(value >> 24);
		buf[off+1] = (byte)(value >> 16);
		buf[off+2] = (byte)(value >>  8);
		buf[off+3] = (byte)(value      );
	}

	private static byte[] make_kb(String key,int key_size){
		byte[] kb=new byte[key_size];
		
		// getBytes uses the platform default charset; the bytes are cut to key_size, or
		// zero-filled up to it when shorter.
		byte[] t=key.getBytes();
		System.arraycopy(t,0,kb,0,(t.length<=key_size?t.length:key_size));
		return kb;
	}
	public static byte[] makeKey(String key){
		return make_kb(key,BLOCK_128_SIZE);
	}
	
	public static byte[] makeKey(String key,int key_size) {
		// Converts bits to bytes, so 128, 192 and 256 become 16, 24 and 32; any other size returns
		// null instead of a key.
		key_size=key_size>>>3;
		if(key_size != BLOCK_128_SIZE && key_size != BLOCK_192_SIZE && key_size != BLOCK_256_SIZE) return null;
		return make_kb(key,key_size);
	}
	
	public static byte[] encrypt(byte[] key_byte, byte[] de_byte) throws Exception {
		byte[] en_byte=encode(key_byte,de_byte,BLOCK_128_SIZE);
		return en_byte;
	}

	/**
	 * Any block size other than 16, 24 or 32 bytes raises a plain Exception with no message.
	 */
	public static byte[] encrypt(byte[] key_byte, byte[] de_byte,int block_size) throws Exception{
		if(block_size != BLOCK_128_SIZE && block_size != BLOCK_192_SIZE && block_size != BLOCK_256_SIZE) throw new Exception();
		byte[] en_byte=encode(key_byte,de_byte,block_size);
		return en_byte;
	}

	public static byte[] decrypt(byte[] key_byte, byte[] en_byte,int length) throws Exception {
		byte[] de_byte=decode(key_byte,en_byte,BLOCK_128_SIZE,length);
		return de_byte;
	}
	
	public static byte[] decrypt(byte[] key_byte, byte[] en_byte,int block_size,int length) throws Exception {
		if(block_size != BLOCK_128_SIZE && block_size != BLOCK_192_SIZE && block_size != BLOCK_256_SIZE) throw new Exception();
		byte[] de_byte=decode(key_byte,en_byte,block_size,length);
		return de_byte;
	}
	
	  public static byte[] encode(byte[] key, byte[] data, int blockSize) throws Exception {
	    Object k = RijndaelAlgorithm.makeKey(key, blockSize);
	    int padding = data.length % blockSize;
	    int dataLen = data.length, i;
	    // A partial tail grows the output by 8 plus the missing bytes: 20 bytes with a block of 16
	    // give 20 + 8 + 16 - 4 = 40.
	    byte[] result = new byte[padding != 0 ? dataLen + 8 + blockSize - padding : data.length];
	    byte[] tmp;
	    for (i = 0; i < dataLen; i += blockSize) {
	      int remain = dataLen - i;
	      if (remain >= blockSize) {
	        tmp = RijndaelAlgorithm.blockEncrypt(data, i, k, blockSize);
	        System.arraycopy(tmp, 0, result, i, blockSize);
	      } else {
	        // The tail and its length go into one block that is 8 bytes wider, 24 or 32, so the
	        // 4-byte length fits after the data at offset blockSize.
	        if (blockSize == BLOCK_128_SIZE || blockSize == BLOCK_192_SIZE) {
	          Object k2 = RijndaelAlgorithm.makeKey(key, blockSize + 8);
	          byte[] t = new byte[blockSize + 8];
	          System.arraycopy(data, i, t, 0, remain);
	          putInt(dataLen, t, blockSize);
	          tmp = RijndaelAlgorithm.blockEncrypt(t, 0, k2, blockSize + 8);
	          System.arraycopy(tmp, 0, result, i, blockSize + 8);
	        } else {
	          // There is no 40-byte block, so a 32-byte tail becomes a 16-byte block plus a
	          // 24-byte block holding the leftover bytes and the length at offset 16; this again
	          // writes 40 bytes from i.
	          Object k2 = RijndaelAlgorithm.makeKey(key, BLOCK_128_SIZE);
	          byte[] t = new byte[24];
	          if (remain > BLOCK_128_SIZE) {
	            tmp = RijndaelAlgorithm.blockEncrypt(data, i, k2, BLOCK_128_SIZE);
	            remain -= BLOCK_128_SIZE;
	            System.arraycopy(tmp, 0, result, i, BLOCK_128_SIZE);
	            System.arraycopy(data, i + BLOCK_128_SIZE, t, 0, remain);
	          } else {
	            tmp = new byte[BLOCK_128_SIZE];
	            System.arraycopy(data, i, tmp, 0, remain);
	            tmp = RijndaelAlgorithm.blockEncrypt(tmp, 0, k2, BLOCK_128_SIZE);
	            System.arraycopy(tmp, 0, result, i, BLOCK_128_SIZE);
	          }
	          k2 = RijndaelAlgorithm.makeKey(key, BLOCK_192_SIZE);
	          putInt(dataLen, t, BLOCK_128_SIZE);
	          tmp = RijndaelAlgorithm.blockEncrypt(t, 0, k2, BLOCK_192_SIZE);
	          System.arraycopy(tmp, 0, result, i + BLOCK_128_SIZE, 24);
	        }
	      }
	    }
	    return result;
	  }

	  public static byte[] decode(byte[] key, byte[] data, int blockSize, int outLen) throws Exception {
	    byte[] tmp;int padding = data.length % blockSize; int i;
	    Object k = RijndaelAlgorithm.makeKey(key, blockSize);
	    // outLen caps the copy only when the data is whole blocks; the padded branches below
	    // replace result with an array sized from the stored length.
	    byte[] result = new byte[outLen];
	    if (padding == 0) {
	      for (i = 0; i < data.length; i += blockSize) {
	        tmp = RijndaelAlgorithm.blockDecrypt(data, i, k, blockSize);
	        // The final block is trimmed to outLen % blockSize bytes: outLen 20 with a block of 16
	        // copies 4 bytes from offset 16.
	        if(i + blockSize> outLen)
	        	System.arraycopy(tmp, 0, result, i, outLen%blockSize);
	        else
	        	System.arraycopy(tmp, 0, result, i, blockSize);
	      }
	      return result;
	    }
	    if (blockSize == BLOCK_128_SIZE || blockSize == BLOCK_192_SIZE) {
	      Object k2 = RijndaelAlgorithm.makeKey(key, blockSize + 8);
	      // The wide tail starts 8 + blockSize bytes before the end: for 40 bytes and a block of
	      // 16 it sits at 16, holds length 20, and gives 20 % 16 = 4 plain bytes.
	      tmp = RijndaelAlgorithm.blockDecrypt(data, data.length - 8 - blockSize, k2, blockSize + 8);
	      int dataLen = getInt(tmp, blockSize);
	      result = new byte[dataLen];
	      System.arraycopy(tmp, 0, result, data.length - 8 - blockSize, dataLen % blockSize);
	    } else {
	      Object k2 = RijndaelAlgorithm.makeKey(key, BLOCK_192_SIZE);
	      // For a 32-byte block the 24-byte tail is last and the 16-byte block sits before it. For
	      // 40 plain bytes the output is 72 bytes, the length is read at 48, and the 16-byte block
	      // at 32 yields 40 - 32 = 8 bytes.
	      tmp = RijndaelAlgorithm.blockDecrypt(data, data.length - 24, k2, BLOCK_192_SIZE);
	      int dataLen = getInt(tmp, BLOCK_128_SIZE);
	      result = new byte[dataLen];
	      if (dataLen > data.length - 24) System.arraycopy(tmp, 0, result, data.length - 24, dataLen - (data.length - 24));
	      k2 = RijndaelAlgorithm.makeKey(key, BLOCK_128_SIZE);
	      tmp = RijndaelAlgorithm.blockDecrypt(data, data.length - 24 - BLOCK_128_SIZE, k2, BLOCK_128_SIZE);
	      if (result.length > data.length - 24)
	        System.arraycopy(tmp, 0, result, data.length - 24 - BLOCK_128_SIZE, BLOCK_128_SIZE);
	      else System.arraycopy(tmp, 0, result, data.length - 24 - BLOCK_128_SIZE, result.length - (data.length - 24 - BLOCK_128_SIZE));
	    }
	    // The full leading blocks are decrypted last with the main key; the bound stops before the
	    // 8 + blockSize tail bytes handled above.
	    for (i = 0; i < data.length - blockSize - 8; i += blockSize) {
	      tmp = RijndaelAlgorithm.blockDecrypt(data, i, k, blockSize);
	      System.arraycopy(tmp, 0, result, i, blockSize);
	    }
	    return result;
	  }
}
