/*
 * An image good that adds a free-text annotation to the common pack fields. The annotation is
 * appended after those fields in the binary record and emitted as its own CDATA element in the
 * XML-like string. Construction sets the type to IMAGE_GOOD. Imports read the base record first
 * and then the annotation, and reset the version to the current one when the stored type code is
 * the image code.
 */
package com.norretix.mobjs.good;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * For IMAGE_GOOD.
 */
public class ImagePack extends GoodPack
{
  private String _annotation = "";
  //--------------------------------------------------------------------------
  /**
   * Create an instance of ImagePack.
   */
  public ImagePack()
  {
    super();
    _annotation = "";
    setType(IMAGE_GOOD);
  }
  //--------------------------------------------------------------------------
  public void setAnnotation(String anAnnot)
  {
    _annotation = anAnnot;
  }
  
  public String getAnnotation()
  {
    return _annotation;
  }
  //--------------------------------------------------------------------------
  public String toString()
  {
    // Builds a standalone XML document string, with scalar fields as attributes and text fields in
    // CDATA; read flags appear as "T" or "F". The file name is not included, and the type is
    // written as "IMAGE" whatever getType returns.
    String r = "";
    r += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    r += "<good id=\""+ getId() +"\" owner=\""+ getOwner() +"\" type=\""+ "IMAGE" +"\"";
    r += " user_noticed=\""+ (isUserNoticed()?"T":"F") +"\" user_read=\""+ (isUserRead()?"T":"F") +"\"";
    r += " sent_timestamp=\""+ getSentTimestamp() +"\" received_timestamp=\""+ getReceivedTimestamp() +"\"";
    r += " expired_duration=\""+ getExpiredDuration() +"\"";
    r += " version=\""+ getVersion() +"\">\n";
    r += "\t<provider><![CDATA["+ getProvider() +"]]></provider>\n";
    r += "\t<name><![CDATA["+ getGoodName() +"]]></name>\n";
    r += "\t<save_path><![CDATA["+ getSavePath() +"]]></save_path>\n";
    r += "\t<download_path><![CDATA["+ getDownloadPath() +"]]></download_path>\n";
    r += "\t<annotation><![CDATA["+ getAnnotation() +"]]></annotation>\n";
    r += "</good>";
    return r;
  }
  //--------------------------------------------------------------------------
  public Object clone()
  {
    // A fresh ImagePack, so the copy's type and version come from the constructor rather than from
    // this object.
    ImagePack pack = new ImagePack();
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
    pack.setAnnotation(getAnnotation());
    return pack;
  }
  //--------------------------------------------------------------------------
  public void importFromBinary(Buffer aBuffer)
    throws IOException
  {
    super.importFromBinary(aBuffer);
    // The annotation follows the base fields, so super must run first to consume them.
    _annotation = aBuffer.readUniString();
    // When the record's type is IMAGE_GOOD, the version read from it is replaced by
    // CURRENT_VERSION. A record of another type keeps its stored version and type in this object.
    if(getType() == IMAGE_GOOD)
      setVersion(CURRENT_VERSION);
  }

  public void importFromBinary(InputStream aBuffer)
    throws IOException
  {
    super.importFromBinary(aBuffer);
    _annotation = BinaryUtil.readUniString(aBuffer);
    if(getType() == IMAGE_GOOD)
      setVersion(CURRENT_VERSION);
  }

  public void exportToBinary(OutputStream aBuffer)
    throws IOException
  {
    super.exportToBinary(aBuffer);
    // Written last, mirroring the read order in both import overloads.
    BinaryUtil.writeUniString(aBuffer, _annotation);
  }
  //--------------------------------------------------------------------------
} // end of ImagePack class
