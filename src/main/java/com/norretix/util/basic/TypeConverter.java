/*
 * Converts between integers and little-endian byte arrays, least significant byte at index 0, so
 * each pair of methods reads back what the other wrote for values that fit.
 */
package com.norretix.util.basic;

public class TypeConverter 
{
	public static byte[] convertLongTo8Bytes(long len) 
	{
		// dividend starts at 256^7 and the loop fills index 7 first, so 258 gives
		// {2,1,0,0,0,0,0,0}; floorDiv and floorMod keep negatives as two's complement, so -1 gives
		// eight 0xFF bytes.
		long dividend = 1;
		for (int i = 0; i < 7; ++i)
			dividend *= 0x100;
		byte[] head = new byte[8];
		for (int i =7; i >= 0; --i)
		{
			head[i] = (byte)Math.floorDiv(len, dividend);
			len = Math.floorMod(len, dividend);
			dividend /= 0x100;
		}		
		return head;
	}

	public static long convert8BytesToLong(byte[] head) 
	{
		int loop = 8;
		long faciend = 1;
		long len = 0;
		// A shorter array is read as the low bytes only, and bytes past index 7 are ignored.
		if (head.length < 8)
			loop = head.length;
		for (int i = 0; i< loop; ++i)
		{
			len += (long)(getUnsignedByteValue(head[i])) * faciend;
			faciend *= 0x100;
		}
		
		return len;
	}
	
	public static byte[] convertIntTo2Bytes(int len) 
	{
		int dividend = 1;
		dividend *= 0x100;
		byte[] head = new byte[2];
		for (int i = 1; i >= 0; --i)
		{
			// For 0..65535, 300 gives head[1]=1 and head[0]=44.
			head[i] = (byte)(len / dividend);
			len %= dividend;
			dividend /= 0x100;
		}		
		return head;
	}
	
	public static byte[] convertIntTo4Bytes(int len) 
	{
		long dividend = 1;
		for (int i = 0; i < 3; ++i)
			dividend *= 0x100;
		byte[] head = new byte[4];
		for (int i =3; i >= 0; --i)
		{
			head[i] = (byte)Math.floorDiv(len, dividend);
			len = (int)Math.floorMod(len, dividend);
			dividend /= 0x100;
		}		
		return head;
	}
	
	public static int convert2BytesToInt(byte[] head) 
	{
		int faciend = 1;
		int len = 0;
		for (int i = 0; i< 2; ++i)
		{
			len += getUnsignedByteValue(head[i]) * faciend;
			faciend *= 0x100;
		}
		
		return len;
	}
	
	public static int convert4BytesToInt(byte[] head) 
	{
		int faciend = 1;
		int len = 0;
		for (int i = 0; i< 4; ++i)
		{
			len += getUnsignedByteValue(head[i]) * faciend;
			faciend *= 0x100;
		}
		
		return len;
	}

	/**
	 * Read the unsigned byte's interger value
	 */
	public static int getUnsignedByteValue(byte b)
	{
		int i = b;
		if (i < 0)
			return (256 + i);
		else
			return i;
	}
}
