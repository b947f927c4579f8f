/*
 * Holds a receive-type command's receiver, total length and priority on top of the MisCommand
 * state, and serializes them after the superclass fields. writeObject and readObject must keep the
 * same order: int priority, long total length, then the receiver. Running it through execute()
 * with no connection always throws CheckedExceptionBox.
 */
package com.norretix.mis.service;

import com.norretix.except.CheckedExceptionBox;
import com.norretix.mis.except.ServerOverloadedException;
import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.UTF8StrCodec;

import imu.java.io.ObjectInputStream;
import imu.java.io.ObjectOutputStream;

import java.io.IOException;

public abstract class MisReceiveCommand extends MisCommand {

  private String _receiver;
  private long _totalLength;
  private int _priority;

  /**
   * Empty defaults for instances whose fields readObject fills in afterwards.
   */
  public MisReceiveCommand() {
    _receiver = "";
    _totalLength = 0;
    _priority = 0;
  }

  public MisReceiveCommand(String uuid, String receiver, long totalLength,
      int priority) {
    super(uuid);
    _receiver = receiver;
    _totalLength = totalLength;
    _priority = priority;
  }

  public String getReceiver() {
    return _receiver;
  }

  public long getTotalLength() {
    return _totalLength;
  }

  public int getPriority() {
    return _priority;
  }

  public boolean execute() throws CheckedExceptionBox,
      ServerOverloadedException {
    String description = "MisReceiveCommand" + "::execute() is not supported";
    throw new CheckedExceptionBox(description);
  }

  public void writeObject(ObjectOutputStream out) throws IOException {
    super.writeObject(out);
    out.writeInt(getPriority());

    out.writeLong(getTotalLength());
    // The receiver goes through UTF-8 encoding, DataCodec encoding and a String built from those
    // bytes; readObject reverses this with getBytes, DataCodec decoding and UTF-8 decoding, so
    // both sides must keep the same chain.
    out.writeUTF(new String(DataCodec.encode(
        UTF8StrCodec.encode(getReceiver()))));
  }

  public void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    super.readObject(in);
    _priority = in.readInt();

    _totalLength = in.readLong();
    _receiver = UTF8StrCodec.decode(DataCodec.decode(
        in.readUTF().getBytes()));
  }

}
