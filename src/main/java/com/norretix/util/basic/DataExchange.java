/*
 * Reads and writes the fields of a binary stream protocol: raw byte blocks, command codes, 4-byte
 * integers, 8-byte longs and length-prefixed strings, plus plain stream-to-stream copying. Each
 * read uses a new ReliableInputStreamer and each write a new ReliableOutputStreamer, both given
 * the caller's encrypted flag. TypeConverter turns numbers into bytes and back, and ProtocolTable
 * maps command codes to their byte form. Every send method flushes before returning. A reader must
 * call the read methods in the sender's order, with the same flag and byte counts.
 */
package com.norretix.util.basic;

import com.norretix.mis.svr.defs.ProtocolTable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataExchange {
    public static byte[] readData(InputStream bin, int byteCnt, boolean encrypted) throws IOException {
        // The array is allocated before the check, so a negative byteCnt throws
        // NegativeArraySizeException, and zero returns an empty array without touching the stream.
        byte[] result = new byte[byteCnt];
        ReliableInputStreamer instreamer = null;

        if (byteCnt > 0) {
            instreamer = new ReliableInputStreamer();
            instreamer.readBytes(bin, result, byteCnt, encrypted);
        }
        return result;
    }

    public static int readProtocol(InputStream bin, boolean encrypted) throws IOException {
        return readProtocol(bin, 2, encrypted);
    }

    public static int readProtocol(InputStream bin, int byteCnt, boolean encrypted) throws IOException {
        ReliableInputStreamer instreamer = null;
        String message = null;
        byte[] cmd_data = new byte[2];

        // Only one- or two-byte command widths are accepted; anything else is logged and rejected
        // before any byte is read.
        if ((byteCnt != 1) && (byteCnt != 2)) {
            message = "Only accept 1 ~ 2 byteCnt for DataExchange.readProtocol";
            Logger.instance().logWarning(DataExchange.class, message);
            throw new IOException(message);
        }

        instreamer = new ReliableInputStreamer();
        instreamer.readBytes(bin, cmd_data, byteCnt, encrypted);
        // A one-byte command fills only index 0, so index 1 is set to zero and ProtocolTable.check
        // always sees a two-byte array.
        if (byteCnt == 1) {
            cmd_data[1] = 0;
        }
        return ProtocolTable.check(cmd_data);
    }

    public final static int readInteger(InputStream bin, boolean encrypted) throws IOException {
        ReliableInputStreamer instreamer = new ReliableInputStreamer();
        byte[] int_data = new byte[4];
        instreamer.readBytes(bin, int_data, 4, encrypted);
        return TypeConverter.convert4BytesToInt(int_data);
    }

    public final static long readLong(InputStream bin, boolean encrypted) throws IOException {
        ReliableInputStreamer instreamer = new ReliableInputStreamer();
        byte[] long_data = new byte[8];
        instreamer.readBytes(bin, long_data, 8, encrypted);
        return TypeConverter.convert8BytesToLong(long_data);
    }

    public final static String readProperty(InputStream bin, String charset, boolean encrypted) throws IOException {
        ReliableInputStreamer instreamer = new ReliableInputStreamer();
        byte[] length_data = new byte[2];
        int prop_length = 0;
        String result = null;

        // Just to read property length
        instreamer.readBytes(bin, length_data, 2, encrypted);
        prop_length = TypeConverter.convert2BytesToInt(length_data);
        // Uses the wire format shared with sendProperty: a 2-byte length, then that many encoded
        // bytes. A length of zero or less yields an empty string and reads nothing more, which
        // matches sendProperty writing no body for an empty string.
        if (prop_length <= 0) {
            result = "";
        } else {
            // Try to read property data
            byte[] prop_data = new byte[prop_length];
            instreamer.readBytes(bin, prop_data, prop_length, encrypted);
            // The charset name is upper-cased first, so "utf8" and "Utf-8" also take the
            // UTF8StrCodec path. An unknown name makes the String constructor throw
            // UnsupportedEncodingException, which is an IOException.
            String upperCharset = charset.toUpperCase();

            // Put data into a string with specific upper case charset name
            if (upperCharset.equals("UTF8") || upperCharset.equals("UTF-8")) {
                result = UTF8StrCodec.decode(prop_data);
            } else {
                result = new String(prop_data, upperCharset);
            }
        }
        return result;
    }

    public final static void sendData(OutputStream bout, byte[] data, boolean encrypted) throws IOException {
        ReliableOutputStreamer outstreamer = new ReliableOutputStreamer();

        outstreamer.writeBytes(bout, data, encrypted);
        bout.flush();
    }

    public final static void sendProtocol(OutputStream bout, int cmd, boolean encrypted) throws IOException {
        sendProtocol(bout, cmd, 2, encrypted);
        bout.flush();
    }

    public final static void sendProtocol(OutputStream bout, int cmd, int byteCnt, boolean encrypted) throws IOException {
        ReliableOutputStreamer outstreamer = new ReliableOutputStreamer();
        byte[] cmd_data = ProtocolTable.getProtocol(cmd);
        byte[] output_data = null;
        String message = null;

        // With a one-byte width only the first byte of the looked-up command is sent, and command
        // values of 256 or more are refused with a logged IOException.
        if (byteCnt == 1) {
            if (cmd >= 256) {
                message = "Failed to send a 2 bytes command with 1 byte buffer";
                Logger.instance().logWarning(DataExchange.class, message);
                throw new IOException(message);
            }
            output_data = new byte[1];
            output_data[0] = cmd_data[0];
        } else if (byteCnt == 2) {
            output_data = cmd_data;
        } else {
            message = "Only accept 1 ~ 2 byteCnt for DataExchange.sendProtocol";
            Logger.instance().logWarning(DataExchange.class, message);
            throw new IOException(message);
        }

        outstreamer.writeBytes(bout, output_data, encrypted);
        bout.flush();
    }

    public final static void sendInteger(OutputStream bout, int value, boolean encrypted) throws IOException {
        ReliableOutputStreamer outstreamer = new ReliableOutputStreamer();
        byte[] int_data = TypeConverter.convertIntTo4Bytes(value);
        outstreamer.writeBytes(bout, int_data, encrypted);
        bout.flush();
    }

    public final static void sendLong(OutputStream bout, long value, boolean encrypted) throws IOException {
        ReliableOutputStreamer outstreamer = new ReliableOutputStreamer();
        byte[] long_data = TypeConverter.convertLongTo8Bytes(value);
        outstreamer.writeBytes(bout, long_data, encrypted);
        bout.flush();
    }

    public final static void sendProperty(OutputStream bout, String property, String charset, boolean encrypted) throws IOException {
        byte[] prop_data = null;
        byte[] length_data = null;
        String upperCharset = charset.toUpperCase();
        ReliableOutputStreamer outstreamer = new ReliableOutputStreamer();

        // To convert property into one byte data array
        if (upperCharset.equals("UTF8") || upperCharset.equals("UTF-8")) {
            prop_data = UTF8StrCodec.encode(property);
        } else {
            prop_data = property.getBytes(upperCharset);
        }

        // To send out property length
        length_data = TypeConverter.convertIntTo2Bytes(prop_data.length);
        outstreamer.writeBytes(bout, length_data, encrypted);

        // To send out property
        if (prop_data.length > 0) {
            outstreamer.writeBytes(bout, prop_data, encrypted);
        }
        bout.flush();
    }

    // skips off bytes, or up to the end of a shorter stream
    private static void skipBytes(InputStream in, long off) throws IOException {
        // When skip makes no progress, a single read tells a stalled stream from its end: a byte
        // counts as one skipped, and end of stream stops early. For example, with off 10, skip
        // returns 6, then 0, then read gets a byte to reach 7, and skip covers the last 3.
        int skipLen = 0;
        while (skipLen < off) {
            long skipped = in.skip(off - skipLen);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    break;
                }
                skipped = 1;
            }
            skipLen = skipLen + (int)skipped;
        }
    }

    public static void sendRawDataStream(InputStream in, OutputStream out, long off) throws IOException {
        byte[] output_data = new byte[1024];
        int nums = 0;
        int orig_priority = Thread.currentThread().getPriority();

        // The copy runs at reduced thread priority (NORM_PRIORITY - 2, i.e. 3). The finally block
        // restores the caller's priority even if skipping, reading or writing throws.
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY-2);
        try {
            skipBytes(in, off);
            while (true) {
                // Copies in 1 KB chunks until read returns -1; a zero-byte read just retries.
                nums = in.read(output_data);
                if (nums < 0) {
                    break;
                }
                if (nums == 0) {
                    continue;
                }
                out.write(output_data, 0, nums);
            }
        } finally {
            Thread.currentThread().setPriority(orig_priority);
        }
        // Runs only when the copy completes, because an exception leaves before this flush.
        out.flush();
    }

    public static void sendRawDataStream(InputStream in, OutputStream out, long off, long len) throws IOException {
        byte[] output_data = new byte[4096];
        int real_size = 0;
        int nums = 0;
        int orig_priority = Thread.currentThread().getPriority();

        Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 2);
        try {
            skipBytes(in, off);
            // Copies exactly len bytes after skipping off, asking for at most 4096 at a time and
            // fewer for the tail. For example, len 5000 with full reads reads 4096, then 904.
            while (len > 0) {
                if (len < output_data.length) {
                    real_size = (int)len;
                } else {
                    real_size = output_data.length;
                }
                nums = in.read(output_data, 0, real_size);
                if (nums == 0) {
                    continue;
                } else if (nums < 0) {
                    // A source that ends before len bytes are copied raises IOException; bytes
                    // already written to out stay there.
                    throw new IOException("The Content in Source Stream is not longer enough to be read!");
                }
                out.write(output_data, 0, nums);
                len = len - nums;
            }
        } finally {
            Thread.currentThread().setPriority(orig_priority);
        }
        out.flush();
    }

}
