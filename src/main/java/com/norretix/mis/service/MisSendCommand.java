/*
 * Adds sender and receiver names to the MisCommand state for send-type commands and serializes
 * them after the superclass fields, sender first. Each name is written as UTF-8 bytes passed
 * through DataCodec and written with writeUTF. readObject reads them back in that same order, so
 * changing the order on one side alone mixes up the two names. Calling execute() with no
 * connection always throws CheckedExceptionBox.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;

import java.io.IOException;

public abstract class MisSendCommand extends MisCommand {

  private String _sender;
  private String _receiver;

  public MisSendCommand() {
    _sender = "";
    _receiver = "";
  }

  public MisSendCommand(String uuid, String sender, String receiver) {
    super(uuid);
    _sender = sender;
    _receiver = receiver;
  }

  public String getSender() {
    return _sender;
  }

  /**
   * MisSender uses this as the destination when it picks a follow-up command and when it opens a
   * sender connection.
   */
  public String getReceiver() {
    return _receiver;
  }

  public boolean execute() throws CheckedExceptionBox,
      ServerOverloadedException {
    String description = "MisSendCommand" + "::execute() is not supported";
    throw new CheckedExceptionBox(description);
  }

  public void writeObject(ObjectOutputStream out) throws IOException {
    super.writeObject(out);
    out.writeUTF(new String(DataCodec.encode(
        UTF8StrCodec.encode(getSender()))));
    out.writeUTF(new String(DataCodec.encode(
        UTF8StrCodec.encode(getReceiver()))));
  }

  public void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    super.readObject(in);
    _sender = UTF8StrCodec.decode(DataCodec.decode(
        in.readUTF().getBytes()));
    _receiver = UTF8StrCodec.decode(DataCodec.decode(
        in.readUTF().getBytes()));
  }

}
