package com.norretix.util.basic;

import com.norretix.util.cryptology.AES;
import com.norretix.util.cryptology.Codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ReliableOutputStreamer
{
	// 32-byte AES key (placeholder)
	private static byte[] _keys = 
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Write data to the specified output stream
	 * 
	 * @param bout the stream to write to
	 * @param aData the data to write
	 * @param crypto whether the data is AES encrypted before writing
	 * @throws IOException
	 */
	public void writeBytes(OutputStream bout, byte[] aData, boolean crypto)
	throws IOException
	{
		ByteArrayInputStream bin = null;
		IOException ioeToReturn = null;
		try
		{
			if (crypto)
			{
				Codec aes = new AES((short)16);
				byte[] encoded = aes.encode(_keys, aData);
				if (encoded.length <= 1024)
					bout.write(encoded);
				else
				{
					bin = new ByteArrayInputStream(encoded);
					byte[] buffer = new byte[1024];
					while (true)
					{
						int nums = bin.read(buffer);
						if (nums < 0)
							break;
						if (nums != 0)
							bout.write(buffer, 0, nums);
					}
				}
			}
			else
			{
				if (aData.length <= 1024)
					bout.write(aData);
				else
				{
					bin = new ByteArrayInputStream(aData);
					byte[] buffer = new byte[1024];
					while (true)
					{
						int nums = bin.read(buffer);
						if (nums < 0)
							break;
						if (nums != 0)
							bout.write(buffer, 0, nums);
					}
				}
			}
		}
		catch (Exception e)
		{
			ioeToReturn = new IOException(e.getMessage());
		}
		finally
		{
			try		{	QcHelp.safeCloseInputStream(bin);}	catch (Exception e)	{}
		}
		if (ioeToReturn != null)
			throw ioeToReturn;
	}
}
