/*
 * Base64 encoder and decoder for byte arrays, using the standard A–Z, a–z, 0–9, '+', '/' alphabet
 * with '=' padding. encode cuts the input into 3-byte groups and getEncodedData turns each group
 * into four characters; decode reads 4-character groups and getDecodedData turns each back into
 * one to three bytes. encode adds no line breaks.
 */
package com.norretix.util.basic;

public class MimeCodec {

    
    
    /**
     * src must not be null. The output length is ceil(n/3)*4; for example, 4 input bytes give
     * 1*4+4 = 8 output bytes, with the last group padded.
     */
    public static byte[] encode(byte[] src) {

        byte[] result = null;

        if(src.length % 3 == 0) {

            result = new byte[(src.length / 3) * 4];
        } else {

            result = new byte[(src.length / 3) * 4 + 4];
        }

        byte[] temp = new byte[3];
        int cycle = 0;

        for(int i = 0; i < src.length;) {

            int j = 0;

            // clear bytes left over from the previous group so a short final group is zero-padded
            for(int k = 0; k < 3; ++k) {

                temp[k] = 0;
            }

            // j ends as the count of real bytes in this group (1 to 3), which getEncodedData uses
            // to choose the padding.
            for(; j < 3 && i < src.length; ++j, ++i) {

                temp[j] = src[i];
            }

            byte[] out = new byte[4];

            getEncodedData(temp, out, j);

            for(j = 0; j < 4; ++j) {

                result[cycle * 4 + j] = out[j];
            }

            ++cycle;
        }

        return result;
    }

    /**
     * Expects a length that is a multiple of 4, because each group reads four bytes with no bounds
     * check. The output size drops one byte per trailing '='; for example, 8 characters ending in
     * "==" give 2*3-2 = 4 bytes.
     */
    public static byte[] decode(byte[] src) {

        byte[] result = null;

        if(src == null) {

            result = new byte[0];
            return result;
        } else if(src.length == 0) {

            result = new byte[0];
            return result;
        }

        if(src[src.length - 1] == '=' && src[src.length - 2] == '=') {

            result = new byte[(src.length / 4) * 3 - 2];
        } else if(src[src.length - 1] == '=') {

            result = new byte[(src.length / 4) * 3 - 1];
        } else {

            result = new byte[(src.length / 4) * 3];
        }

        byte[] temp = new byte[4];
        int cycle = 0;

        for(int i = 0; i < src.length;) {

            byte[] out = new byte[3];

            int j = 0;

            for(; j < 4; ++j, ++i) {

                temp[j] = src[i];
            }

            int len = getDecodedData(temp, out);

            for(j = 0; j < len; ++j) {

                result[cycle * 3 + j] = out[j];
            }

            ++cycle;
        }

        return result;
    }

    // 0x6A (106) marks a padding position and is mapped to '='
    private static void getEncodedData(byte[] src, byte[] out, int num) {
        
        
        for(int i = 0; i < 4; ++i) {
            
            out[i] = 0;
        }

        // The shifts act on signed bytes, so the sign-extended bits are masked off. For example,
        // "Man" (0x4D 0x61 0x6E) splits into 19, 22, 5 and 46, which map to "TWFu".
        out[0] |= (src[0] >> 2);
        out[0] &= 0x3F;
        out[1] |= (src[0] & 0x03) << 4;
        out[1] &= 0x30;
        byte tmp = 0x00;
        tmp = (byte)(src[1] >> 4);
        tmp &= 0x0F;
        out[1] |= tmp;

        if(1 != num) {

            out[2] |= (src[1] & 0x0F) << 2;
            out[2] &= 0x3C;
            tmp = 0x00;
            tmp = (byte)(src[2] >> 6);
            tmp &= 0x03;
            out[2] |= tmp;

            if(2 != num) {

                out[3] |= (src[2] & 0x3F);
            } else {

                out[3] |= 0x6A;
            }
        } else {

            // With one real byte, only two characters carry data; "M" gives 19 and 16, then
            // padding, which produces "TQ==".
            out[2] |= 0x6A;
            out[3] |= 0x6A;
        }

        // Maps each 6-bit value to its ASCII character: 0–25 to 'A'–'Z', 26–51 to 'a'–'z', 52–61
        // to '0'–'9', 62 to '+' and 63 to '/'.
        for(int j = 0; j < 4; ++j) {

            byte t1 = 0x00;

            if(out[j] < 26) {

                t1 = (byte)((out[j] - 0) + 65);
            } else if(out[j] < 52 && out[j] >= 26) {

                t1 = (byte)((out[j] - 26) + 97);
            } else if(out[j] < 62 && out[j] >= 52) {

                t1 = (byte)((out[j] - 52) + 48);
            } else if(out[j] == 62) {

                t1 = 43;
            } else if(out[j] == 63) {

                t1 = 47;
            } else if(out[j] == 106) {

                t1 = 61;
            }

            out[j] = 0;
            out[j] = t1;
        }
    }

    // returns the number of decoded bytes (1 to 3) in out
    private static int getDecodedData(byte[] src, byte[] out) {

        int result  = 3; 

        // Turns each character back into its 6-bit value in place, overwriting the caller's group
        // buffer. '=' becomes the 106 marker, and any character outside the alphabet becomes 0.
        for(int i = 0; i < 4; ++i) {

            byte t1 = 0x00;

            if(src[i] <= 90 && src[i] >= 65) {

                t1 = (byte)((src[i] - 65) + 0);
            } else if(src[i] <= 122 && src[i] >= 97) {

                t1 = (byte)((src[i] - 97) + 26);
            } else if(src[i] <= 57 && src[i] >= 48) {

                t1 = (byte)((src[i] - 48) + 52);
            } else if(src[i] == 43) {

                t1 = 62;
            } else if(src[i] == 47) {

                t1 = 63;
            } else if(src[i] == 61) {

                t1 = 106;
            }

            src[i] = 0;
            src[i] = t1;
        }


        for(int i = 0; i < 3; ++i) {

            out[i] = 0;
        }

        out[0] |= (src[0] & 0x3F) << 2;
        out[0] &= 0xFC;
        byte tmp = 0x00;
        tmp = (byte)(src[1] >> 4);
        tmp &= 0x03;
        out[0] |= tmp;

        // The marker in the third position means one byte was encoded, and in the fourth position
        // two. For example, "TQ==" gives 19 and 16, so (19<<2)|(16>>4) = 77, which is 'M', with
        // result 1.
        if(src[2] != 106) {

            out[1] |= (src[1] & 0x0F) << 4;
            out[1] &= 0xF0;
            tmp = 0x00;
            tmp = (byte)(src[2] >> 2);
            tmp &= 0x0F;
            out[1] |= tmp;

            if(src[3] != 106) {

                out[2] |= (src[2] & 0x03) << 6;
                out[2] &= 0xC0;
                tmp = 0x00;
                tmp = src[3];
                tmp &= 0x3F;
                out[2] |= tmp;
            } else {

                result = 2;
            }
        } else {

            result = 1;
        }

        return result;
    }
}
