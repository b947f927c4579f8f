package com.norretix.util.basic;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UTF8StrCodec
{
	private static boolean isUTF8SupportedInStringClass = true;
	private static boolean hasChecked = false;
	
	/**
	 * Convert input String to UTF8 formated byte[] array
	 * 
	 * @param anInputStr
	 * 
	 * @throws IOException
	 * 
	 * @return UTF formated byte[] array
	 */
	public static byte[] encode(String anInputStr)
	throws IOException
	{
		byte[] localUTF8Bytes = null;

		if (isUTF8SupportedInStringClass())
		{
			localUTF8Bytes = anInputStr.getBytes("UTF8");
		}
		else
		{
			//=========================================================================
			// When it enter this programming branch, it will have the performace issue.
			// But it's hard to find a good way to resolve this issue.
			//=========================================================================
			ByteArrayOutputStream bout = null;
			DataOutputStream dout = null;
			try
			{
				bout = new ByteArrayOutputStream();
				dout = new DataOutputStream(bout);
				dout.writeUTF(anInputStr);
				dout.flush();
				localUTF8Bytes = new byte[bout.toByteArray().length - 2];
				System.arraycopy(bout.toByteArray(), 2, localUTF8Bytes, 0, localUTF8Bytes.length);
				dout.close();
				dout = null;
				bout.close();
			}
			catch (IOException ioe)
			{
				Logger.instance().logWarning(UTF8StrCodec.class,
							"Failed to encode a String to UTF8 byte array (" + ioe.getMessage() + ")");
				try		{	QcHelp.safeCloseOutputStream(dout);}	catch (Exception e1) {}
				try		{	QcHelp.safeCloseOutputStream(bout);}	catch (Exception e1) {}
				throw ioe;
			}
		}
		
		return localUTF8Bytes;
	}
	
	/**
	 * Convert the input UTF8 formated byte[] array to normal String;
	 * 
	 * @param aUTF8Bytes
	 * 
	 * @throws IOException
	 * 
	 * @return The converted String;
	 */
	public static String decode(byte[] aUTF8Bytes)
	throws IOException
	{
		String utf8_str = null;

		if (isUTF8SupportedInStringClass())
		{
			utf8_str = new String(aUTF8Bytes, "UTF8");
		}
		else
		{
			//=========================================================================
			// When it enter this programming branch, it will have the performace issue.
			// But it's hard to find a good way to resolve this issue.
			//=========================================================================
			ByteArrayOutputStream bout = null;
			DataOutputStream dout = null;
			ByteArrayInputStream bin = null;
			DataInputStream din = null;
			try
			{
				byte[] tmp = new byte[aUTF8Bytes.length + 2];
				bout = new ByteArrayOutputStream();
				dout = new DataOutputStream(bout);
				dout.writeShort(aUTF8Bytes.length);
				dout.flush();
				System.arraycopy(bout.toByteArray(), 0, tmp, 0, 2);
				System.arraycopy(aUTF8Bytes, 0, tmp, 2, aUTF8Bytes.length);
				bin = new ByteArrayInputStream(tmp);
				din = new DataInputStream(bin);
				utf8_str = din.readUTF();
				dout.close();
				dout = null;
				bout.close();
				bout = null;
				din.close();
				din = null;
				bin.close();
			}
			catch (IOException ioe)
			{
				Logger.instance().logWarning(UTF8StrCodec.class,
							"Failed to decode a UTF8 byte array to String (" + ioe.getMessage() + ")");
				try		{	QcHelp.safeCloseOutputStream(dout);	}	catch (Exception e1) {}
				try		{	QcHelp.safeCloseOutputStream(bout);	}	catch (Exception e1) {}
				try		{	QcHelp.safeCloseInputStream(din);	}	catch (Exception e1) {}
				try		{	QcHelp.safeCloseInputStream(bin);	}	catch (Exception e1) {}
				throw ioe;
			}
		}
		
		return utf8_str;
	}

	private static boolean isUTF8SupportedInStringClass()
	{
		if (hasChecked)
		{
			return isUTF8SupportedInStringClass;
		}

		//==============================================================================================================================
		// Check if the running platform can convert String to UTF and from UTF to String through "UTF8".
		// If it couldn't support UTF8, it would throw an UnsupportedEncodingException.
		// The result is cached, so the test is only done once.
		//==============================================================================================================================
		try
		{
			new String("test".getBytes("UTF8"), "UTF8");
		}
		catch (Exception e)
		{
			isUTF8SupportedInStringClass = false;
		}
		hasChecked = true;
		return isUTF8SupportedInStringClass;
	}
}
