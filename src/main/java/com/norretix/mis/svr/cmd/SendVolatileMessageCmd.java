/*
 * Carries an opaque byte message with an id and a receiver through two wire layouts. The
 * raw-packet constructor reads a type short and an int-length-prefixed message, stores the
 * DataCodec encoding of those bytes, and generates a new id; the receiver keeps its empty default.
 * exportToBinary writes the type short, id and receiver as uni-strings, then an int length and the
 * raw bytes. Both importFromBinary overloads read that layout back, copying the message through
 * readMessage without any codec.
 */
package com.norretix.mis.svr.cmd;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.UUIDGenerator;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.QcHelp;
import com.norretix.mis.svr.defs.ClientCommandTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SendVolatileMessageCmd extends MisSvrCommand {
  
  private String _uuid = "" ;
  private String _receiver = "" ;
  private byte[] _message = null ;

  /**
   * Upper limit on both the chunk size and the initial output buffer in the readMessage helpers.
   */
  private static final int READ_CHUNK = 8192;

  public SendVolatileMessageCmd()
  {
    super(9);
    _uuid = "" ;
    _receiver = "" ;
    _message = new byte[0];
  }

  // Parses a raw command packet and assigns a fresh id;
  // any failure is rethrown as an IOException.
  public SendVolatileMessageCmd(byte[] data, int dataLen)
  throws IOException
  {
    super(9);
    InputStream bin = null;
    IOException ioe = null;
    boolean has_ioe = false;
    try {
      bin = new ByteArrayInputStream(data);
      int cmdtype = BinaryUtil.readShort(bin);
      if( cmdtype != ClientCommandTable.SEND_VOLATILE_MESSAGE_COMMAND )
        throw new IOException("Invalid Command Type");
      int message_len = BinaryUtil.readInteger(bin);
      // A length above the whole packet is rejected before anything is allocated. A negative
      // length passes this check and falls to the empty-array branch below.
      if( message_len > data.length )
        throw new IOException("Invalid message length");
      byte[] message_data ;
      if( message_len > 0 ) {
        message_data = new byte[message_len];
        BinaryUtil.readBinary(bin, message_data, message_len);
      }
      else {
        message_data = new byte[0];
      }
      // The stored message is DataCodec's output rather than the bytes read, whereas the import
      // paths store bytes exactly as read.
      setMessage(DataCodec.encode(message_data));
      UUIDGenerator uuidgen = new UUIDGenerator();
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
   * Copies len bytes in chunks of at most READ_CHUNK, so memory grows only as data is actually
   * copied rather than by the declared length up front. For example, len 20000 is read as 8192,
   * 8192 and 3616 bytes. Callers pass only positive lengths.
   */
  private static byte[] readMessage(Buffer buf, int len) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, READ_CHUNK));
    byte[] chunk = new byte[Math.min(len, READ_CHUNK)];
    int remaining = len;
    while( remaining > 0 ) {
      int n = Math.min(remaining, chunk.length);
      buf.readBinary(chunk, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
  }

  private static byte[] readMessage(InputStream bin, int len) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, READ_CHUNK));
    byte[] chunk = new byte[Math.min(len, READ_CHUNK)];
    int remaining = len;
    while( remaining > 0 ) {
      int n = Math.min(remaining, chunk.length);
      BinaryUtil.readBinary(bin, chunk, n);
      out.write(chunk, 0, n);
      remaining -= n;
    }
    return out.toByteArray();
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

  public void setMessage(byte[] message) {
    _message = message ;
  }

  public byte[] getMessage() {
    return _message ;
  }

  @Override
  public Object clone() {
    SendVolatileMessageCmd cmd = new SendVolatileMessageCmd();
    cmd.setCommandType(getCommandType());
    cmd.setId(getId());
    cmd.setReceiver(getReceiver());
    // setMessage keeps the array reference, so the copy and this command share the same message
    // bytes, and changing one changes both.
    cmd.setMessage(getMessage());
    return cmd;
  }

  @Override
  public void exportToBinary(OutputStream bout) throws IOException {
  	super.exportToBinary(bout);
    BinaryUtil.writeUniString(bout, getId());
    BinaryUtil.writeUniString(bout, getReceiver());
    // The int length prefix is what the import paths read to size readMessage, so it must precede
    // the bytes.
    BinaryUtil.writeInteger(bout, getMessage().length);
    BinaryUtil.writeBinary(bout, getMessage(), 0, getMessage().length);
  }

  @Override
  public void importFromBinary(Buffer buf) throws IOException {
  	super.importFromBinary(buf);
    if( getCommandType() != ClientCommandTable.SEND_VOLATILE_MESSAGE_COMMAND )
      throw new IOException("Not an valid command (Wrong Type)");
    setId(buf.readUniString());
    setReceiver(buf.readUniString());
    int message_len = buf.readInteger();
    byte[] message_data ;
    // A zero or negative length gives an empty message without reading further, leaving the buffer
    // positioned just after the length field.
    if( message_len > 0 ) {
      message_data = readMessage(buf, message_len);
    }
    else {
      message_data = new byte[0];
    }
    setMessage(message_data);
  }

  @Override
  public void importFromBinary(InputStream bin) throws IOException {
  	super.importFromBinary(bin);
    if( getCommandType() != ClientCommandTable.SEND_VOLATILE_MESSAGE_COMMAND )
      throw new IOException("Not an valid command (Wrong Type)");
    setId(BinaryUtil.readUniString(bin));
    setReceiver(BinaryUtil.readUniString(bin));
    int message_len = BinaryUtil.readInteger(bin);
    byte[] message_data ;
    // Same rule as the Buffer overload: only a positive length reads any bytes.
    if( message_len > 0 ) {
      message_data = readMessage(bin, message_len);
    }
    else {
      message_data = new byte[0];
    }
    setMessage(message_data);
  }
}
