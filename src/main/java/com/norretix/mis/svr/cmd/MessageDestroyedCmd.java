/*
 * A payload-free command identified only by its type code. Every path keeps the same shape: the
 * superclass reads or writes one short, and this class rejects any type other than the
 * message-destroyed constant with an IOException. The raw-packet constructor checks the leading
 * short of the byte array and ignores the rest. clone rebuilds the command from the no-argument
 * constructor and copies the type, and toString emits the type inside a minimal XML document.
 */
package com.norretix.mis.svr.cmd;

import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;
import com.norretix.util.basic.QcHelp;
import com.norretix.mis.svr.defs.ClientCommandTable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageDestroyedCmd extends MisSvrCommand {
  
  public MessageDestroyedCmd()
  {
    // The import methods overwrite this value with the type they read, so it only matters for
    // commands built and exported directly.
    super(3);
  }

  // Parses a raw command packet; any failure is rethrown as an IOException.
  public MessageDestroyedCmd(byte[] data, int dataLen)
  throws IOException
  {
    super(3);
    InputStream bin = null;
    IOException ioe = null;
    boolean has_ioe = false;
    try {
      bin = new ByteArrayInputStream(data);
      int cmdtype = BinaryUtil.readShort(bin);
      if( cmdtype != ClientCommandTable.MESSAGE_DESTROYED_COMMAND )
        throw new IOException("Invalid Command Type");
    }
    catch(Exception e) {
      // The original exception class and cause are not kept; callers see only an IOException with
      // the same message text.
      ioe = new IOException(e.getMessage());
    }
    finally {
      try {QcHelp.safeCloseInputStream(bin);}catch(Exception e) {}
      if( has_ioe ) throw ioe;
    }
    if( ioe != null ) throw ioe;
  }

  @Override
  public Object clone() {
    MessageDestroyedCmd cmd = new MessageDestroyedCmd();
    cmd.setCommandType(getCommandType());
    return cmd;
  }

  @Override
  public String toString() {
    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
    xml += "<mis_svr_command>\n";
    xml += "	<command_type><![CDATA["+getCommandType()+"]]></command_type>\n";
    xml += "</mis_svr_command>";
    return xml;
  }

  @Override
  public void exportToBinary(OutputStream bout) throws IOException {
  	super.exportToBinary(bout);
  }

  @Override
  public void importFromBinary(Buffer buf) throws IOException {
  	super.importFromBinary(buf);
    // The type check comes after super.importFromBinary has stored it, so the object already holds
    // the rejected value when the exception leaves.
    if( getCommandType() != ClientCommandTable.MESSAGE_DESTROYED_COMMAND )
      throw new IOException("Not an valid command (Wrong Type)");
  }

  @Override
  public void importFromBinary(InputStream bin) throws IOException {
  	super.importFromBinary(bin);
    if( getCommandType() != ClientCommandTable.MESSAGE_DESTROYED_COMMAND )
      throw new IOException("Not an valid command (Wrong Type)");
  }
}
