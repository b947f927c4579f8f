/*
 * Base for the server commands: it holds an int type code that travels as a single leading short
 * and defaults to 0. Subclasses write or read that short through super first, then their own
 * fields.
 */
package com.norretix.mis.svr.cmd;

import com.norretix.mobjs.MappingObject;
import com.norretix.util.BinaryUtil;
import com.norretix.util.Buffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MisSvrCommand implements MappingObject {

  private int _command_type = 0;

  public MisSvrCommand(int command_type) {
    _command_type = command_type;
  }

  public void setCommandType(int command_type) {
    _command_type = command_type;
  }
  
  public int getCommandType() {
    return _command_type;
  }

  @Override
  public void exportToBinary(OutputStream bout) throws IOException {
    // Because subclasses append their fields after this short, their overrides call super before
    // writing anything.
    BinaryUtil.writeShort(bout, getCommandType());
  }

  @Override
  public void importFromBinary(Buffer buf) throws IOException {
    setCommandType(buf.readShort());
  }

  @Override
  public void importFromBinary(InputStream bin) throws IOException {
    setCommandType(BinaryUtil.readShort(bin));
  }
}
