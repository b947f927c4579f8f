/*
 * Base for a delivered item (image, audio, video or e-book) that carries identity, ownership,
 * paths, read flags and timing, and serialises them to a tagged binary record. exportToBinary
 * writes a "[good]" tag, the type code and the version, then the common fields; each
 * importFromBinary overload reads the same sequence. Subclasses call the super method first and
 * then read or write their own trailing fields. isValidBuffer only peeks at the leading tag, so a
 * byte array can be checked before decoding. Subclasses fix their type code in their constructors
 * through setType and supply clone.
 */
package com.norretix.mobjs.good;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a base class of all types of good, like IMAGE, AUDIO, VIDEO and EBOOK.
 */
public abstract class GoodPack implements MappingObject
{
  /**
   * Type codes, written as a short right after the header. UNKNOWN_GOOD is the default until a
   * subclass constructor sets its own.
   */
  public static final int IMAGE_GOOD   = 0;
  public static final int AUDIO_GOOD   = 1;
  public static final int VIDEO_GOOD   = 2;
  public static final int EBOOK_GOOD   = 3;
  public static final int UNKNOWN_GOOD = 4;
  
  /**
   * Public and not final, so it can be reassigned at run time. Every new pack, and every import
   * with an empty stored version, takes whatever value it holds at that moment.
   */
  public static String CURRENT_VERSION = "1.0";
  
  private String _id = "";
  private String _owner = "";
  private String _provider = "";
  private String _good_name = "";
  private String _file_name = "";
  private String _save_path = "";
  private String _download_path = "";
  private boolean _user_noticed = false;
  private boolean _user_read = false;
  /**
   * Three longs, serialised in this order after the read flags. The class itself never compares or
   * combines them.
   */
  private long _sent_timestamp = 0, _received_timestamp = 0, _expired_duration = 0;
  private int _type = UNKNOWN_GOOD;
  private String _version = CURRENT_VERSION;
  //--------------------------------------------------------------------------
  /**
   * Create an instance of GoodPack.
   */
  public GoodPack()
  {
    _id = "";
    _owner = "";
    _provider = "";
    _good_name = "";
    _file_name = "";
    _save_path = "";
    _download_path = "";
    _user_noticed = false;
    _user_read = false;
    _sent_timestamp = 0;
    _received_timestamp = 0;
    _expired_duration = 0;
    _type = UNKNOWN_GOOD;
    _version = CURRENT_VERSION;
  }
  //--------------------------------------------------------------------------
  // Checks whether the buffer starts with the "[good]" header.
  public static boolean isValidBuffer(byte[] aBuffer)
  {
    // The first Unicode string in the array decides validity. Any exception thrown while reading
    // it makes the method return false instead of propagating.
    ByteArrayInputStream bin = null;
    String tmp = "";
    try
    {
      bin = new ByteArrayInputStream(aBuffer);
      tmp = BinaryUtil.readUniString(bin);
      bin.close();
    }
    catch(Exception _e)
    {
      try { bin.close(); }
      catch(Exception e) {}
      return false;
    }
    // The comparison is exact and case-sensitive, so "[Good]" or a tag with trailing spaces is
    // rejected.
    return tmp.equals("[good]");
  }
  //--------------------------------------------------------------------------
  public void setId(String anId)
  {
    _id = anId;
  }
  
  public String getId()
  {
    return _id;
  }
  //--------------------------------------------------------------------------
  public void setOwner(String anOwner)
  {
    _owner = anOwner;
  }
  
  public String getOwner()
  {
    return _owner;
  }
  //--------------------------------------------------------------------------
  public void setProvider(String aProvider)
  {
    _provider = aProvider;
  }
  
  public String getProvider()
  {
    return _provider;
  }
  //--------------------------------------------------------------------------
  public void setGoodName(String aName)
  {
    _good_name = aName;
  }
  
  public String getGoodName()
  {
    return _good_name;
  }
  //--------------------------------------------------------------------------
  public void setFileName(String aName)
  {
    _file_name = aName;
  }
  
  public String getFileName()
  {
    return _file_name;
  }
  //--------------------------------------------------------------------------
  public void setSavePath(String aPath)
  {
    _save_path = aPath;
  }
  
  public String getSavePath()
  {
    return _save_path;
  }
  //--------------------------------------------------------------------------
  public void setDownloadPath(String aPath)
  {
    _download_path = aPath;
  }
  
  public String getDownloadPath()
  {
    return _download_path;
  }
  //--------------------------------------------------------------------------
  public void setUserNoticed(boolean aNoticed)
  {
    _user_noticed = aNoticed;
  }
  
  public boolean isUserNoticed()
  {
    return _user_noticed;
  }
  //--------------------------------------------------------------------------
  public void setUserRead(boolean aRead)
  {
    _user_read = aRead;
  }
  
  public boolean isUserRead()
  {
    return _user_read;
  }
  //--------------------------------------------------------------------------
  public void setSentTimestamp(long aTimestamp)
  {
    _sent_timestamp = aTimestamp;
  }
  
  public long getSentTimestamp()
  {
    return _sent_timestamp;
  }
  //--------------------------------------------------------------------------
  public void setReceivedTimestamp(long aTimestamp)
  {
    _received_timestamp = aTimestamp;
  }
  
  public long getReceivedTimestamp()
  {
    return _received_timestamp;
  }
  //--------------------------------------------------------------------------
  public void setExpiredDuration(long aDuration)
  {
    _expired_duration = aDuration;
  }
  
  public long getExpiredDuration()
  {
    return _expired_duration;
  }
  //--------------------------------------------------------------------------
  // 此屬性只能由.*Pack繼承
  protected final void setType(int aType)
  {
    // Final, so subclasses can't override it. The importFromBinary methods write _type directly,
    // so they can replace the constructor's value with whatever code the record holds.
    _type = aType;
  }
  
  public int getType()
  {
    return _type;
  }
  //--------------------------------------------------------------------------
  protected final void setVersion(String aVersion)
  {
    // Subclass imports use this to replace the version read from a record with CURRENT_VERSION.
    _version = aVersion;
  }
  
  public String getVersion()
  {
    return _version;
  }
  //--------------------------------------------------------------------------
  public void importFromBinary(Buffer aBuffer)
    throws IOException
  {
    // skip the "[good]" header
    aBuffer.readUniString();
    // The tag is read and discarded without being checked here; isValidBuffer is the check for it.
    // _type then takes the stored code, even if it differs from the subclass doing the reading.
    _type = aBuffer.readShort();
    _version = aBuffer.readUniString();

    _id = aBuffer.readUniString();
    _owner = aBuffer.readUniString();
    _provider = aBuffer.readUniString();
    _good_name = aBuffer.readUniString();
    _file_name = aBuffer.readUniString();
    _save_path = aBuffer.readUniString();
    _download_path = aBuffer.readUniString();
    // Any non-zero short means true, matching exportToBinary, which writes 1 or 0.
    _user_noticed = (aBuffer.readShort()==0)?false:true;
    _user_read = (aBuffer.readShort()==0)?false:true;
    _sent_timestamp = aBuffer.readLong();
    _received_timestamp = aBuffer.readLong();
    _expired_duration = aBuffer.readLong();

    // An empty stored version is treated as the current one. For example, a record holding ""
    // reads back as "1.0" while CURRENT_VERSION is unchanged.
    if(_version.equals(""))
      _version = CURRENT_VERSION;
  }

  /**
   * Same sequence as the Buffer overload above, read through BinaryUtil from a stream. The two
   * overloads must stay in step with each other and with exportToBinary.
   */
  public void importFromBinary(InputStream aBuffer)
    throws IOException
  {
    // skip the "[good]" header
    BinaryUtil.readUniString(aBuffer);
    _type = BinaryUtil.readShort(aBuffer);
    _version = BinaryUtil.readUniString(aBuffer);

    _id = BinaryUtil.readUniString(aBuffer);
    _owner = BinaryUtil.readUniString(aBuffer);
    _provider = BinaryUtil.readUniString(aBuffer);
    _good_name = BinaryUtil.readUniString(aBuffer);
    _file_name = BinaryUtil.readUniString(aBuffer);
    _save_path = BinaryUtil.readUniString(aBuffer);
    _download_path = BinaryUtil.readUniString(aBuffer);
    _user_noticed = (BinaryUtil.readShort(aBuffer)==0)?false:true;
    _user_read = (BinaryUtil.readShort(aBuffer)==0)?false:true;
    _sent_timestamp = BinaryUtil.readLong(aBuffer);
    _received_timestamp = BinaryUtil.readLong(aBuffer);
    _expired_duration = BinaryUtil.readLong(aBuffer);

    if(_version.equals(""))
      _version = CURRENT_VERSION;
  }

  public void exportToBinary(OutputStream aBuffer)
    throws IOException
  {
    // The field order here defines the record layout. Subclasses append their own fields after the
    // last long, so a new common field inserted here shifts every subclass field.
    BinaryUtil.writeUniString(aBuffer, "[good]");
    BinaryUtil.writeShort(aBuffer, _type);
    BinaryUtil.writeUniString(aBuffer, _version);

    BinaryUtil.writeUniString(aBuffer, _id);
    BinaryUtil.writeUniString(aBuffer, _owner);
    BinaryUtil.writeUniString(aBuffer, _provider);
    BinaryUtil.writeUniString(aBuffer, _good_name);
    BinaryUtil.writeUniString(aBuffer, _file_name);
    BinaryUtil.writeUniString(aBuffer, _save_path);
    BinaryUtil.writeUniString(aBuffer, _download_path);
    BinaryUtil.writeShort(aBuffer, (_user_noticed)? 1: 0);
    BinaryUtil.writeShort(aBuffer, (_user_read)? 1: 0);
    BinaryUtil.writeLong(aBuffer, _sent_timestamp);
    BinaryUtil.writeLong(aBuffer, _received_timestamp);
    BinaryUtil.writeLong(aBuffer, _expired_duration);
  }
  //--------------------------------------------------------------------------
  public abstract Object clone();
} // end of GoodPack class
