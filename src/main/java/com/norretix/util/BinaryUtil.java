/*
 * Static helpers that write and read a simple binary format on Java streams: fixed-width integers
 * converted by TypeConverter, raw byte runs, and strings stored as a two-byte length followed by
 * the encoded bytes. Values carry no type tags, so a reader must call the read methods in the same
 * order, and with the same charset choice, that the writer used. Each read method fills a new
 * array of exactly the value's width through ReliableInputStreamer and then converts it.
 */
package com.norretix.util;

import com.norretix.util.basic.ReliableInputStreamer;
import com.norretix.util.basic.TypeConverter;
import com.norretix.util.basic.UTF8StrCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryUtil {

    public static void writeShort(OutputStream bout, int aShort) throws IOException {
        byte[] data = TypeConverter.convertIntTo2Bytes(aShort);
        bout.write(data);
    }

    public static int readShort(InputStream bin) throws IOException {
        ReliableInputStreamer streamer = new ReliableInputStreamer();
        byte[] data = new byte[2];
        streamer.readBytes(bin, data, 2, false);
        return TypeConverter.convert2BytesToInt(data);
    }

    public static void writeInteger(OutputStream bout, int aInteger) throws IOException {
        byte[] data = TypeConverter.convertIntTo4Bytes(aInteger);
        bout.write(data);
    }

    public static int readInteger(InputStream bin) throws IOException{
        ReliableInputStreamer streamer = new ReliableInputStreamer();
        byte[] data = new byte[4];
        streamer.readBytes(bin, data, 4, false);
        return TypeConverter.convert4BytesToInt(data);
    }

    public static void writeLong(OutputStream bout, long aLong) throws IOException {
        byte[] data = TypeConverter.convertLongTo8Bytes(aLong);
        bout.write(data);
    }

    public static long readLong(InputStream bin) throws IOException {
        ReliableInputStreamer streamer = new ReliableInputStreamer();
        byte[] data = new byte[8];
        streamer.readBytes(bin, data, 8, false);
        return TypeConverter.convert8BytesToLong(data);
    }

    /**
     * Null and empty strings are both written as a lone zero length, so readString returns "" for
     * either and null is not preserved. For a non-empty string, cp picks the encoding: null or ""
     * uses the platform default charset, "UTF8" goes through UTF8StrCodec, and any other name goes
     * to String.getBytes, which throws UnsupportedEncodingException for an unknown name.
     */
    public static void writeString(OutputStream bout, String str, String cp) throws IOException {
        if (str == null) {
            BinaryUtil.writeShort(bout, 0);
        } else {
            if (str.equals("")) {
                BinaryUtil.writeShort(bout, 0);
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
                // The prefix is the byte count of the encoded data, which can differ from
                // str.length() for multi-byte encodings.
                BinaryUtil.writeShort(bout, data.length);
                BinaryUtil.writeBinary(bout, data, 0, data.length);
            }
        }
    }

    public static void writeString(OutputStream bout, String str) throws IOException {
        BinaryUtil.writeString(bout, str, null);
    }

    /**
     * Mirrors writeString: reads the two-byte length and returns "" at once when it is zero;
     * otherwise it reads that many bytes and decodes them by the same cp rules, so cp must match
     * the writer's choice.
     */
    public static String readString(InputStream bin, String cp) throws IOException {
        int length = BinaryUtil.readShort(bin);
        if (length == 0) {
            return "";
        } else {
            byte[] data = new byte[length];
            BinaryUtil.readBinary(bin, data, length);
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

    public static String readString(InputStream bin) throws IOException {
        return BinaryUtil.readString(bin, null);
    }

    /**
     * Fixed to the "UTF8" branch, so the output does not depend on the platform default charset
     * and pairs with readUniString.
     */
    public static void writeUniString(OutputStream bout, String str)  throws IOException {
        BinaryUtil.writeString(bout, str, "UTF8");
    }

    public static String readUniString(InputStream bin) throws IOException {
        return BinaryUtil.readString(bin, "UTF8");
    }

    public static void writeBinary(OutputStream bout, byte[] data, int offset, int length) throws IOException {
        bout.write(data, offset, length);
    }

    public static void readBinary(InputStream bin, byte[] buffer, int length) throws IOException{
        ReliableInputStreamer streamer = new ReliableInputStreamer();
        streamer.readBytes(bin, buffer, length, false);
    }
}
