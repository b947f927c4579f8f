/*
 * Adds lyrics to the common fields of GoodPack for audio goods. Binary import and export call the
 * GoodPack versions first and then handle the lyrics string, so the lyrics always follow the
 * shared fields in the stream. toString produces an XML document with a fixed AUDIO type and
 * CDATA-wrapped text fields.
 */
package com.norretix.mobjs.good;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AudioPack extends GoodPack
{
	/**
	 * Starts empty, so toString and exportToBinary have a string to write even when no lyrics were
	 * set.
	 */
	private String _lyrics = "";
	
	public AudioPack()
	{
		super();
		_lyrics = "";
		// 1 = audio good type
		setType(AUDIO_GOOD);
	}
	
	public void setLyrics(String lyrics)
	{
		_lyrics = lyrics;
	}
	
	public String getLyrics()
	{
		return _lyrics;
	}
	
	/**
	 * Text fields go into CDATA sections and booleans are written as T or F; the type attribute is
	 * always AUDIO, whatever getType returns.
	 */
	public String toString()
	{
		String r = "";
		r = new StringBuilder(String.valueOf(r)).append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("<good id=\"").
				append(getId()).append("\" owner=\"").
				append(getOwner()).append("\" type=\"").
				append("AUDIO").append("\" user_noticed=\"").
				append(isUserNoticed() ? "T" : "F").append("\" user_read=\"").
				append(isUserRead() ? "T" : "F").append("\" sent_timestamp=\"").
				append(getSentTimestamp()).append("\" received_timestamp=\"").
				append(getReceivedTimestamp()).append("\" expired_duration=\"").
				append(getExpiredDuration()).append("\" version=\"").
				append(getVersion()).append("\">\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<provider><![CDATA[").append(getProvider()).append("]]></provider>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<name><![CDATA[").append(getGoodName()).append("]]></name>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<save_path><![CDATA[").append(getSavePath()).append("]]></save_path>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<download_path><![CDATA[").append(getDownloadPath()).append("]]></download_path>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("\t<lyrics><![CDATA[").append(getLyrics()).append("]]></lyrics>\n").toString();
		r = new StringBuilder(String.valueOf(r)).append("</good>").toString();
		return r;
	}
	
	/**
	 * The copy gets its type from the constructor rather than from this object, and each listed
	 * field is copied with its setter.
	 */
	public Object clone()
	{
		AudioPack pack = new AudioPack();
		pack.setId(getId());
		pack.setOwner(getOwner());
		pack.setProvider(getProvider());
		pack.setGoodName(getGoodName());
		pack.setSavePath(getSavePath());
		pack.setDownloadPath(getDownloadPath());
		pack.setUserNoticed(isUserNoticed());
		pack.setUserRead(isUserRead());
		pack.setSentTimestamp(getSentTimestamp());
		pack.setReceivedTimestamp(getReceivedTimestamp());
		pack.setExpiredDuration(getExpiredDuration());
		pack.setLyrics(getLyrics());
		return pack;
	}
	
	/**
	 * Must call super first because the shared fields come before the lyrics in the stream;
	 * reading in another order would shift every later value.
	 */
	public void importFromBinary(Buffer buf) throws IOException
	{
		super.importFromBinary(buf);
		_lyrics = buf.readUniString();
		// The version is set to the current one only when the type read by the superclass is still
		// AUDIO_GOOD; otherwise the imported version is left as it is.
		if (getType() == AUDIO_GOOD)
		{
			setVersion(GoodPack.CURRENT_VERSION);
		}
	}
	
	public void importFromBinary(InputStream bin) throws IOException
	{
		super.importFromBinary(bin);
		_lyrics = BinaryUtil.readUniString(bin);
		if (getType() == AUDIO_GOOD)
		{
			setVersion(GoodPack.CURRENT_VERSION);
		}
	}
	
	/**
	 * Mirrors importFromBinary: shared fields first, then lyrics as a single string.
	 */
	public void exportToBinary(OutputStream bout) throws IOException
	{
		super.exportToBinary(bout);
		BinaryUtil.writeUniString(bout, _lyrics);
	}
}
