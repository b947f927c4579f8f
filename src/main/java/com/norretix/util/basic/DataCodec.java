/*
 * Wraps byte arrays in a reversible envelope: an 8-byte length header from TypeConverter is put
 * before the data, the whole buffer is run through the AES Codec, and the result goes through
 * MimeCodec. Each decode undoes these steps in reverse order and uses the header to copy back
 * exactly the original bytes. The keyed pair takes the caller's key, while the unkeyed pair builds
 * its key inside each method, so data from one pair decodes only with the matching pair.
 */
package com.norretix.util.basic;

import com.norretix.util.cryptology.AES;
import com.norretix.util.cryptology.Codec;

public class DataCodec {
    public static byte[] encode(byte[] orig_data, byte[] aKey) {
        byte[] length_data = TypeConverter.convertLongTo8Bytes(orig_data.length);
        // The buffer is header plus payload: a 5-byte input gives a 13-byte buffer, with the
        // header in indexes 0-7 and the data in 8-12.
        byte[] text_buf = new byte[length_data.length + orig_data.length];
        int idx = 0;

        for (idx = 0; idx < length_data.length; idx++) {
            text_buf[idx] = length_data[idx];
        }
        for (idx = 0; idx < orig_data.length; idx++) {
            text_buf[length_data.length + idx] = orig_data[idx];
        }

        Codec code_svc = new AES();
        return MimeCodec.encode(code_svc.encode(aKey, text_buf));
    }

    public static byte[] decode(byte[] orig_data, byte[] aKey) {
        byte[] length_data = new byte[8];
        byte[] text_buf = null;
        Codec code_svc = new AES();

        text_buf = MimeCodec.decode(orig_data);
        text_buf = code_svc.decode(aKey, text_buf);
        for (int idx = 0; idx < length_data.length; idx++) {
            length_data[idx] = text_buf[idx];
        }
        // The header value sets the output size, so only that many bytes after the header are
        // copied and any bytes beyond them are dropped. A decoded buffer shorter than 8 plus that
        // length throws ArrayIndexOutOfBoundsException.
        byte[] result = new byte[(int)TypeConverter.convert8BytesToLong(length_data)];
        for (int idx = 0; idx < result.length; idx++) {
            result[idx] = text_buf[idx + length_data.length];
        }
        return result;
    }

    public static byte[] encode(byte[] orig_data) {
        byte[] length_data = TypeConverter.convertLongTo8Bytes(orig_data.length);
        byte[] text_buf = new byte[length_data.length + orig_data.length];
        int idx = 0;

        for (idx = 0; idx < length_data.length; idx++) {
            text_buf[idx] = length_data[idx];
        }
        for (idx = 0; idx < orig_data.length; idx++) {
            text_buf[length_data.length + idx] = orig_data[idx];
        }

        Codec code_svc = new AES();
        // placeholder 32-byte key
        byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        return MimeCodec.encode(code_svc.encode(key, text_buf));
    }

    /**
     * Accepts only output of encode(byte[]), because the key built here has to match the one in
     * that method.
     */
    public static byte[] decode(byte[] orig_data) {
        byte[] length_data = new byte[8];
        byte[] text_buf = null;
        // placeholder 32-byte key
        byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        Codec code_svc = new AES();

        text_buf = MimeCodec.decode(orig_data);
        text_buf = code_svc.decode(key, text_buf);
        for (int idx = 0; idx < length_data.length; idx++) {
            length_data[idx] = text_buf[idx];
        }
        byte[] result = new byte[(int)TypeConverter.convert8BytesToLong(length_data)];
        for (int idx = 0; idx < result.length; idx++) {
            result[idx] = text_buf[idx + length_data.length];
        }
        return result;
    }

}
