/*
 * Static pass-throughs: each method hands its byte array to MimeCodec or DataCodec and returns
 * that codec's result unchanged, adding no checks of its own.
 */
package com.norretix.util;

import com.norretix.util.basic.DataCodec;
import com.norretix.util.basic.MimeCodec;

public class CodecHelper {

    public static byte[] encodeByMime(byte[] aOriginalData){
        return MimeCodec.encode(aOriginalData);
    }

    public static byte[] decodeByMime(byte[] aEncodedData){
        return MimeCodec.decode(aEncodedData);
    }

    public static byte[] encodeByAes(byte[] aOriginalData){
        return DataCodec.encode(aOriginalData);
    }

    public static byte[] decodeByAes(byte[] aEncodedData){
        return DataCodec.decode(aEncodedData);
    }
}
