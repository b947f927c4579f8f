/*
 * A video good with no fields beyond the common pack, so its binary record is exactly the base
 * record. Construction sets the type to VIDEO_GOOD. Both import overloads delegate to the base and
 * then, when the stored type is the video code, replace the version read from the record with the
 * current one.
 */
package com.norretix.mobjs.good;

import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * For VIDEO_GOOD.
 */
public class VideoPack extends GoodPack
{
  //--------------------------------------------------------------------------
  /**
   * Create an instance of VideoPack.
   */
  public VideoPack()
  {
    super();
    setType(VIDEO_GOOD);
  }
  //--------------------------------------------------------------------------
  public String toString()
  {
    // Same string layout as an image pack, minus the annotation element. The type attribute is
    // fixed at "VIDEO" whatever getType returns, and the file name is left out.
    String r = "";
    r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    r += "<good id=\""+ getId() +"\" owner=\""+ getOwner() +"\" type=\""+ "VIDEO" +"\"";
    r += " user_noticed=\""+ (isUserNoticed()?"T":"F") +"\" user_read=\""+ (isUserRead()?"T":"F") +"\"";
    r += " sent_timestamp=\""+ getSentTimestamp() +"\" received_timestamp=\""+ getReceivedTimestamp() +"\"";
    r += " expired_duration=\""+ getExpiredDuration() +"\"";
    r += " version=\""+ getVersion() +"\">\n";
    r += "\t<provider><![CDATA["+ getProvider() +"]]></provider>\n";
    r += "\t<name><![CDATA["+ getGoodName() +"]]></name>\n";
    r += "\t<save_path><![CDATA["+ getSavePath() +"]]></save_path>\n";
    r += "\t<download_path><![CDATA["+ getDownloadPath() +"]]></download_path>\n";
    r += "</good>";
    return r;
  }
  //--------------------------------------------------------------------------
  public Object clone()
  {
    // Copies every common field through a setter except type and version, which come from the new
    // VideoPack's constructor.
    VideoPack pack = new VideoPack();
    pack.setId(getId());
    pack.setOwner(getOwner());
    pack.setProvider(getProvider());
    pack.setGoodName(getGoodName());
    pack.setFileName(getFileName());
    pack.setSavePath(getSavePath());
    pack.setDownloadPath(getDownloadPath());
    pack.setUserNoticed(isUserNoticed());
    pack.setUserRead(isUserRead());
    pack.setSentTimestamp(getSentTimestamp());
    pack.setReceivedTimestamp(getReceivedTimestamp());
    pack.setExpiredDuration(getExpiredDuration());
    return pack;
  }
  //--------------------------------------------------------------------------
  public void importFromBinary(Buffer aBuffer)
    throws IOException
  {
    super.importFromBinary(aBuffer);
    // A record of another type is still loaded into this object with its own type code and its
    // stored version.
    if(getType() == VIDEO_GOOD)
      setVersion(CURRENT_VERSION);
  }

  public void importFromBinary(InputStream aBuffer)
    throws IOException
  {
    super.importFromBinary(aBuffer);
    if(getType() == VIDEO_GOOD)
      setVersion(CURRENT_VERSION);
  }

  public void exportToBinary(OutputStream aBuffer)
    throws IOException
  {
    // Adds nothing after the base fields. Any field appended here must be read after the super
    // call in both import overloads.
    super.exportToBinary(aBuffer);
  }
  //--------------------------------------------------------------------------
} // end of VideoPack class
