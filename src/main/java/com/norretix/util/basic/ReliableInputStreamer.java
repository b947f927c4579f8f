package com.norretix.util.basic;

import com.norretix.util.cryptology.AES;
import com.norretix.util.cryptology.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class ReliableInputStreamer
{
	// 32-byte AES key (placeholder)
	private static byte[] _keys = 
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	
	/**
	 * Read exactly aDataLen bytes from the input stream into aData,
	 * decrypting them first if crypto is set.
	 * 
	 * @param anIns the stream to read from
	 * @param aData the buffer receiving the data
	 * @param aDataLen the number of (decoded) bytes to read
	 * @param crypto whether the data on the stream is AES encrypted
	 * @throws IOException
	 */
	public void readBytes(InputStream anIns, byte[] aData, int aDataLen, boolean crypto)
	throws IOException
	{
		if (aData.length < aDataLen)
		{
			String warning = "The System get failed to receive data from a remote client";
			Logger.instance().logWarning(this.getClass(), warning);
			Logger.instance().logWarning(this.getClass(), "The buffer length is not enough to recevie data from connection");
			Logger.instance().logOut("The System will keep working and close this connection immediately");
			throw new IOException(warning);
		}
		
		try
		{
			Codec aes = new AES((short)16);
			int decoded_len_tmp = aDataLen;
			byte[] decoded_data_tmp = aData;
			if (crypto)
			{
				int encoded_len = aes.encodedLength(aDataLen);
				aData = new byte[encoded_len];
				aDataLen = encoded_len;
			}
			int retrys = 0;
			int readLen = aDataLen;
			while (readLen != 0)
			{
				int offset = aDataLen - readLen;
				//=========================================================================
				// read() may return 0 without reaching the end of the stream; such reads
				// are retried below after a short pause
				//=========================================================================
				int read = 0;
				try
				{
					read = anIns.read(aData, offset, readLen);
				}
				catch(InterruptedIOException ie)
				{
					throw new IOException(ie.getMessage());
				}
				catch (Exception e)
				{
					Logger.instance().logException(this.getClass(), e);
					throw new IOException(e.getMessage());
				}

				//=======================================================================
				// The data may arrive in several parts, so accumulate the read length.
				//=======================================================================
				if (read > 0)
					readLen -= read;
				else if (read < 0)
					throw new IOException("Failed to read data from a closed connection! (readLength=" + readLen + ")");
				else
				{
					if (retrys++ > 50)
						throw new IOException("Too many retries to receive data from a connection");
					try
					{
						Thread.sleep(50);
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						throw new InterruptedIOException("Interrupted while waiting to receive data from a connection");
					}
				}
			}
			
			if (crypto)
			{
				byte[] decoded_data = aes.decode(_keys, aData);
				System.arraycopy(decoded_data, 0, decoded_data_tmp, 0, decoded_len_tmp);
			}
		}
		catch (IOException ioe)
		{
			throw ioe;
		}
		catch (Exception writeIOEx)
		{
			throw new IOException(writeIOEx.getMessage());
		}
	}
}
