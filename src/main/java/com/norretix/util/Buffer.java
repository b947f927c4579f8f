/*
 * Growable in-memory byte buffer with one cursor shared by reads and writes, laid out like
 * BinaryUtil's stream format. Writes go at the cursor and overwrite any bytes already there. They
 * grow the backing array through appendBufferIfRequired when needed, and they extend the logical
 * length only when the cursor passes it. Reads check against the logical length and throw
 * BufferCorruptedException rather than run past it, so after writing, callers seek back (for
 * example with seekToHead) before reading.
 */
package com.norretix.util;

import com.norretix.util.basic.TypeConverter;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Buffer {

    /**
     * Writes advance this cursor and then raise _length to it if it has moved past the old end.
     */
    private int _seek = 0;
    private byte[] _data = null;
    /**
     * _length counts the meaningful bytes; _available is the capacity of _data, which after growth
     * exceeds _length.
     */
    private long _length = 0;
    private long _available = 0;

    public Buffer() {
        this._data = null;
        this._seek = 0;
        this._length = 0;
        this._available = 0;
    }

    /**
     * Keeps the caller's array by reference without copying, so writes that fit change that array
     * until a growth replaces _data.
     */
    public Buffer(byte[] data) {
        this._data = data;
        this._seek = 0;
        this._length = data == null ? 0 : data.length;
        this._available = data == null ? 0 : data.length;
    }

    public void empty() {
        this.setData(null);
    }

    public void setData(byte[] data) {
        this._data = data;
        this._seek = 0;
        this._length = data == null ? 0 : data.length;
        this._available = data == null ? 0 : data.length;
    }

    /**
     * Returns a fresh copy of only the first getLength() bytes, leaving out spare capacity; an
     * empty buffer yields a zero-length array without touching a null _data.
     */
    public byte[] getData() {
        byte[] cloned = new byte[this.getLength()];
        if (cloned.length > 0) {
            System.arraycopy(this._data, 0, cloned, 0, cloned.length);
        }
        return cloned;
    }

    /**
     * Clamps into 0..getAvailable(): with 10 bytes of capacity, setLength(15) stores 10 and
     * setLength(-1) stores 0. The cursor is left where it is.
     */
    public void setLength(int length) {
        if (length < 0 || length > this.getAvailable()) {
            if (length < 0) {
                length = 0;
            } else {
                length = this.getAvailable();
            }
        }
        this._length = length;
    }

    public int getLength() {
        return (int) this._length;
    }

    public int getAvailable() {
        return (int) this._available;
    }

    public int getCurrentSeekIdx() {
        return this._seek;
    }

    public void seekToHead() {
        this._seek = 0;
    }

    /**
     * A negative index is clamped to 0, but an index past the logical length throws instead of
     * being clamped.
     */
    public void seekToHere(int idx) throws BufferCorruptedException {
        if (idx < 0) {
            idx = 0;
        }
        if (idx > this.getLength()) {
            throw new BufferCorruptedException("Failed to seek to index [" + idx + "] in buffer.");
        }
        this._seek = idx;
    }

    public void seekToTail() {
        this._seek = this.getLength();
    }

    /**
     * Grows first so the copy has room, then advances the cursor; the length grows only when the
     * write ends past the old end, so writes after seekToHead overwrite in place.
     */
    public void writeShort(int value) {
        byte[] tmp = TypeConverter.convertIntTo2Bytes(value);
        this.appendBufferIfRequired(2);
        System.arraycopy(tmp, 0, this._data, this.getCurrentSeekIdx(), 2);
        this._seek += 2;
        this._length = this._seek > this.getLength() ? this._seek : this.getLength();
    }

    public void writeInteger(int value) {
        byte[] tmp = TypeConverter.convertIntTo4Bytes(value);
        this.appendBufferIfRequired(4);
        System.arraycopy(tmp, 0, this._data, this.getCurrentSeekIdx(), 4);
        this._seek += 4;
        this._length = this._seek > this.getLength() ? this._seek : this.getLength();
    }

    public void writeLong(long value) {
        byte[] tmp = TypeConverter.convertLongTo8Bytes(value);
        this.appendBufferIfRequired(8);
        System.arraycopy(tmp, 0, this._data, this.getCurrentSeekIdx(), 8);
        this._seek += 8;
        this._length = this._seek > this.getLength() ? this._seek : this.getLength();
    }

    public void writeString(String str) throws IOException, UnsupportedEncodingException {
        this.writeString(str, null);
    }

    /**
     * Same rules as BinaryUtil.writeString: null and "" both become a zero length prefix, and cp
     * chooses the default charset, UTF8StrCodec or a named charset.
     */
    public void writeString(String str, String cp) throws IOException, UnsupportedEncodingException {
        if (str == null) {
            this.writeShort(0);
        } else {
            if (str.equals("")) {
                this.writeShort(0);
            } else {
                byte[] data;
                if (cp == null) {
                    data = str.getBytes();
                } else {
                    if (cp.equals("")) {
                        data = str.getBytes();
                    } else if(cp.equals("UTF8")) {
                        data = UTF8StrCodec.encode(str);
                    } else {
                        data = str.getBytes(cp);
                    }
                }
                this.writeShort(data.length);
                this.writeBinary(data, 0, data.length);
            }
        }
    }

    public void writeUniString(String str) throws IOException , UnsupportedEncodingException{
        this.writeString(str, "UTF8");
    }

    /**
     * The copy is skipped for zero length because on a fresh buffer _data is still null and a
     * zero-byte append causes no growth, so System.arraycopy would throw.
     */
    public void writeBinary(byte[] data, int offset, int length) {
        this.appendBufferIfRequired(length);
        if (length != 0) {
            System.arraycopy(data, offset, this._data, this.getCurrentSeekIdx(), length);
        }
        this._seek += length;
        this._length = this._seek > this.getLength() ? this._seek : this.getLength();
    }

    /**
     * Checks the cursor plus the two-byte width against the logical length before copying, so a
     * failed read throws and leaves the cursor unchanged.
     */
    public int  readShort() throws BufferCorruptedException {
        if (this._seek + 2 > this.getLength()) {
            throw new BufferCorruptedException("Failed to read a short from a binary array (Index out of bound)");
        }
        byte[] data = new byte[2];
        System.arraycopy(this._data, this._seek, data, 0, 2);
        this._seek += 2;
        return TypeConverter.convert2BytesToInt(data);
    }

    public int  readInteger() throws BufferCorruptedException {
        if (this._seek + 4 > this.getLength()) {
            throw new BufferCorruptedException("Failed to read a integer from a binary array (Index out of bound)");
        }
        byte[] data = new byte[4];
        System.arraycopy(this._data, this._seek, data, 0, 4);
        this._seek += 4;
        return TypeConverter.convert4BytesToInt(data);
    }

    public long readLong() throws BufferCorruptedException {
        if (this._seek + 8 > this.getLength()) {
            throw new BufferCorruptedException("Failed to read a long from a binary array (Index out of bound)");
        }
        byte[] data = new byte[8];
        System.arraycopy(this._data, this._seek, data, 0, 8);
        this._seek += 8;
        return TypeConverter.convert8BytesToLong(data);
    }

    public String readString() throws IOException, BufferCorruptedException, UnsupportedEncodingException {
        return this.readString(null);
    }

    public String readString(String cp) throws IOException, BufferCorruptedException, UnsupportedEncodingException {
        int length = this.readShort();
        if (length == 0) {
            return "";
        } else {
            byte[] data = new byte[length];
            this.readBinary(data, length);
            if (cp == null) {
                return new String(data);
            } else {
                if (cp.equals("")) {
                    return new String(data);
                } else if (cp.equals("UTF8")) {
                    return UTF8StrCodec.decode(data);
                } else {
                    return new String(data, cp);
                }
            }
        }
    }

    public String readUniString() throws IOException, BufferCorruptedException, UnsupportedEncodingException {
        return this.readString("UTF8");
    }

    public void readBinary(byte[] data, int length) throws BufferCorruptedException {
        if (this._seek + length > this.getLength()) {
            throw new BufferCorruptedException("Failed to read binary data from a binary array (Index out of bound)");
        }
        System.arraycopy(this._data, this._seek, data, 0, length);
        this._seek += length;
    }

//////////////////////////////// UNEXTERNAL METHODS /////////////////////////////////
    private void appendBufferIfRequired(int append) {
        // Grows only when cursor plus append exceeds capacity, to five thirds of the size needed:
        // a first writeInteger on an empty buffer needs 4 bytes and allocates 4*5/3 = 6. Only the
        // first getLength() old bytes are copied, since bytes past the length are not content.
        if (this.getAvailable() < this.getCurrentSeekIdx() + append) {
            byte[] data = new byte[(this.getCurrentSeekIdx() + append) * 5 / 3];
            if (this._data != null) {
                System.arraycopy(this._data, 0, data, 0, this.getLength());
            }
            this._data = data;
            this._available = data.length;
        }
    }
}
