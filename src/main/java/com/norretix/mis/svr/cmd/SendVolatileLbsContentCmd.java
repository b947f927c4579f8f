/*
 * Carries a content message with an id, receiver, provider, message name, content and priority,
 * using two wire layouts. The raw-packet constructor reads a type short, then provider, message
 * name and content, each preceded by a long length, then an int priority, and it generates a new
 * id. The message name and content bytes pass through MimeCodec and DataCodec respectively before
 * the UTF-8 decode. exportToBinary and both importFromBinary overloads share a second layout: the
 * base type short, five uni-strings in id, receiver, provider, name, content order, then an int
 * priority. Both sides must keep that order in step.
 */
package com.norretix.mis.svr.cmd;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.UUIDGenerator;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.MimeCodec;
import com.norretix.util.basic.QcHelp;
import com.norretix.util.basic.UTF8StrCodec;
import com.norretix.mis.svr.defs.ClientCommandTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendVolatileLbsContentCmd extends MisSvrCommand {
  
  private String _uuid ;
  private String _receiver ;
  private String _provider ;
  private String _message_name ;
  private String _content ;
  private long   _priority ;

  public SendVolatileLbsContentCmd()
  {
    super(6);
    _uuid = "" ;
    _receiver = "";
    _provider = "";
    _message_name = "";
    _content = "" ;
    _priority = 0L ;
  }

  // Parses a raw command packet of length-prefixed fields and assigns a fresh id;
  // any failure is rethrown as an IOException.
  public SendVolatileLbsContentCmd(byte[] data, int dataLen)
  throws IOException
  {
    // The base type is fixed here; the short read below is only compared against the constant and
    // never stored.
    super(6);
    InputStream bin = null;
    IOException ioe = null;
    boolean has_ioe = false;
    try {
      bin = new ByteArrayInputStream(data);
      int cmdtype = BinaryUtil.readShort(bin);
      if( cmdtype != ClientCommandTable.SEND_VOLATILE_LBS_CONTENT_COMMAND )
        throw new IOException("Invalid Command Type");
      long len = BinaryUtil.readLong(bin);
      // Each declared length is bounded by the whole packet before allocation, so the int cast
      // below cannot overflow. In a 300-byte packet, a length of 5000 is rejected, and so is -1.
      checkFieldLength(len, data.length);
      byte[] buf = new byte[(int) len];
      BinaryUtil.readBinary(bin, buf, buf.length);
      setProvider(UTF8StrCodec.decode(buf));
      len = BinaryUtil.readLong(bin);
      checkFieldLength(len, data.length);
      buf = new byte[(int) len];
      BinaryUtil.readBinary(bin, buf, buf.length);
      // Unlike the provider, the message name bytes pass through MimeCodec.encode before the UTF-8
      // decode.
      setMessageName(UTF8StrCodec.decode(MimeCodec.encode(buf)));
      len = BinaryUtil.readLong(bin);
      checkFieldLength(len, data.length);
      buf = new byte[(int) len];
      BinaryUtil.readBinary(bin, buf, buf.length);
      // The content bytes pass through DataCodec.encode before decoding, a third treatment
      // different from both fields above.
      setContent(UTF8StrCodec.decode(DataCodec.encode(buf)));
      // Priority arrives through readInteger and is widened to long.
      setPriority(BinaryUtil.readInteger(bin));
      UUIDGenerator uuidgen = new UUIDGenerator();
      // The id and receiver are not in this packet. The id is always generated here, while the
      // receiver stays null because this constructor does not assign the field defaults.
      setId(uuidgen.getUUID());
    }
    catch(Exception e) {
      ioe = new IOException(e.getMessage());
    }
    finally {
      try {QcHelp.safeCloseInputStream(bin);}catch(Exception e) {}
      if( has_ioe ) throw ioe;
    }
    if( ioe != null ) throw ioe;
  }

  /**
   * Zero is allowed and yields an empty string. The bound is the total packet size, not the bytes
   * remaining, so a field can pass this check and still fail on the read.
   */
  private static void checkFieldLength(long len, int packetLen) throws IOException {
    if( len < 0 || len > packetLen )
      throw new IOException("Invalid field length");
  }

  public void setId(String id) {
    _uuid = id ;
  }

  public String getId() {
    return _uuid ;
  }
  
  public void setReceiver(String receiver) {
    _receiver = receiver ;
  }

  public String getReceiver() {
    return _receiver ;
  }

  public void setProvider(String provider) {
    _provider = provider ;
  }

  public String getProvider() {
    return _provider ;
  }

  public void setMessageName(String message_name) {
    _message_name = message_name ;
  }

  public String getMessageName() {
    return _message_name ;
  }

  public void setContent(String content) {
    _content = content ;
  }

  public String getContent() {
    return _content ;
  }

  public void setPriority(long priority) {
    _priority = priority ;
  }

  public long getPriority() {
    return _priority ;
  }

  @Override
  public Object clone() {
    // The no-argument constructor's defaults are all overwritten, so every field of the copy
    // matches this one.
    SendVolatileLbsContentCmd cmd = new SendVolatileLbsContentCmd();
    cmd.setCommandType(getCommandType());
    cmd.setId(getId());
    cmd.setReceiver(getReceiver());
    cmd.setProvider(getProvider());
    cmd.setMessageName(getMessageName());
    cmd.setContent(getContent());
    cmd.setPriority(getPriority());
    return cmd;
  }

  @Override
  public String toString() {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    xml += "<mis_svr_command>\n";
    xml += "	<command_type><![CDATA["+getCommandType()+"]]></command_type>\n";
    xml += "	<id><![CDATA["+getId()+"]]></id>\n";
    xml += "	<receiver><![CDATA["+getReceiver()+"]]></receiver>\n";
    xml += "	<provider><![CDATA["+getProvider()+"]]></provider>\n";
    xml += "	<message_name><![CDATA["+getMessageName()+"]]></message_name>\n";
    xml += "	<content><![CDATA["+getContent()+"]]></content>\n";
    xml += "	<priority><![CDATA["+getPriority()+"]]></priority>\n";
    xml += "</mis_svr_command>";
    return xml;
  }

  @Override
  public void exportToBinary(OutputStream bout) throws IOException {
  	super.exportToBinary(bout);
    BinaryUtil.writeUniString(bout, getId());
    BinaryUtil.writeUniString(bout, getReceiver());
    BinaryUtil.writeUniString(bout, getProvider());
    BinaryUtil.writeUniString(bout, getMessageName());
    BinaryUtil.writeUniString(bout, getContent());
    // Priority is narrowed to int on the wire, so values outside the int range do not survive a
    // round trip: 2^32 + 5 is written as 5.
    BinaryUtil.writeInteger(bout, (int) getPriority());
  }

  @Override
  public void importFromBinary(Buffer buf) throws IOException {
  	super.importFromBinary(buf);
    if( getCommandType() != ClientCommandTable.SEND_VOLATILE_LBS_CONTENT_COMMAND )
      throw new IOException("Not an valid command (Wrong Type)");
    // The read order mirrors exportToBinary field for field; reordering one side without the other
    // shifts every field after the change.
    setId(buf.readUniString());
    setReceiver(buf.readUniString());
    setProvider(buf.readUniString());
    setMessageName(buf.readUniString());
    setContent(buf.readUniString());
    setPriority(buf.readInteger());
  }

  @Override
  public void importFromBinary(InputStream bin) throws IOException {
  	super.importFromBinary(bin);
    if( getCommandType() != ClientCommandTable.SEND_VOLATILE_LBS_CONTENT_COMMAND )
      throw new IOException("Not an valid command (Wrong Type)");
    setId(BinaryUtil.readUniString(bin));
    setReceiver(BinaryUtil.readUniString(bin));
    setProvider(BinaryUtil.readUniString(bin));
    setMessageName(BinaryUtil.readUniString(bin));
    setContent(BinaryUtil.readUniString(bin));
    setPriority(BinaryUtil.readInteger(bin));
  }
}
