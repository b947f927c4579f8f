/*
 * Encrypts and decrypts text with AES in one of three modes, each tied to its own fixed key
 * string. encrypt applies AES and then Base64, and the String overload also swaps + and / for -
 * and _. decrypt undoes that swap, decodes the Base64 and applies AES. The AES key is the SHA-256
 * digest of the mode's key string, so it is always 32 bytes. An unknown mode, an encoding failure
 * or a crypto failure gives null.
 */
package com.zalteno.lib.encrypt;

import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class CPSEncrypt {

    private final static String DATABASE_KEY = "DATABASE_KEY_PLACEHOLDER";
    private final static String CONSOLE_KEY = "CONSOLE_KEY_PLACEHOLDER";
    private final static String DATA_KEY = "DATA_KEY_PLACEHOLDER";

    /**
     * These codes match CPSServiceMode, whose constants callers pass as aMode.
     */
    private static final int DATABASE_MODE = 0;
    private static final int CONSOLE_MODE = 1;
    private static final int DATA_MODE = 2;


    protected static String encrypt(String aData, int aMode) {
        String data_enc = null;
        String enc_key = null;

        if (aMode == DATABASE_MODE)
            enc_key = DATABASE_KEY;
        else if (aMode == CONSOLE_MODE)
            enc_key = CONSOLE_KEY;
        else if (aMode == DATA_MODE)
            enc_key = DATA_KEY;

        // An unknown mode leaves the key null, so nothing is encrypted and null is returned.
        if (enc_key != null) {
            try {
                byte[] data = doAES(enc_key, toByte(aData), Cipher.ENCRYPT_MODE);
                data = doEncodeBase64(data);
                // Base64 output is ASCII, so reading it as UTF-8 loses nothing.
                data_enc = new String(data, "utf8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        }

        if (data_enc != null)
            data_enc = data_enc.replace('+', '-').replace('/', '_');//make safe for data transmit on server
        return data_enc;
    }

    protected static String decrypt(String aData, int aMode) {
        if (aData != null) {
            aData = aData.replace('-', '+').replace('_', '/');//make same with base64
        }
        String data_dec = null;
        String dec_key = null;
        if (aMode == DATABASE_MODE)
            dec_key = DATABASE_KEY;
        else if (aMode == CONSOLE_MODE)
            dec_key = CONSOLE_KEY;
        else if (aMode == DATA_MODE)
            dec_key = DATA_KEY;

        if (dec_key != null) {
            try {
                // A wrong key or damaged data usually fails at the padding check, which is a
                // GeneralSecurityException and yields null.
                byte[] data = doDecodeBase64(toByte(aData));
                data = doAES(dec_key, data, Cipher.DECRYPT_MODE);
                data_dec = new String(data, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        }
        return data_dec;
    }

    /**
     * Unlike the String overload, this one does not map - and _ back, so its input must use the
     * standard Base64 alphabet.
     */
    protected static String decrypt(byte[] aData, int aMode) {
        String data_dec = null;
        String dec_key = null;
        if (aMode == DATABASE_MODE)
            dec_key = DATABASE_KEY;
        else if (aMode == CONSOLE_MODE)
            dec_key = CONSOLE_KEY;
        else if (aMode == DATA_MODE)
            dec_key = DATA_KEY;

        if (dec_key != null) {
            try {
                byte[] data = doDecodeBase64(aData);
                data = doAES(dec_key, data, Cipher.DECRYPT_MODE);
                data_dec = new String(data, "utf8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        }
        return data_dec;
    }

    /**
     * Unlike the String overload, the result keeps the standard + and / characters.
     */
    protected static String encrypt(byte[] aData, int aMode) {
        String data_enc = null;
        String enc_key = null;
        if (aMode == DATABASE_MODE)
            enc_key = DATABASE_KEY;
        else if (aMode == CONSOLE_MODE)
            enc_key = CONSOLE_KEY;
        else if (aMode == DATA_MODE)
            enc_key = DATA_KEY;

        if (enc_key != null) {
            try {
                byte[] data = doAES(enc_key, aData, Cipher.ENCRYPT_MODE);
                data = doEncodeBase64(data);
                data_enc = new String(data, "utf8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                return null;
            }
        }
        return data_enc;
    }

    private static byte[] toByte(String aData) throws UnsupportedEncodingException {
        return aData.getBytes("UTF-8");
    }

    private static byte[] doDecodeBase64(byte[] aData) {
        return Base64.decode(aData, Base64.NO_WRAP);
    }

    private static byte[] doEncodeBase64(byte[] aData) {
        return Base64.encode(aData, Base64.NO_WRAP);
    }

    /**
     * The key string is turned into bytes with the platform default charset before hashing. ECB
     * needs no IV, so the same input and key always give the same output. PKCS5 padding rounds the
     * output up to whole 16-byte blocks; for example, 20 bytes in gives 32 bytes out.
     */
    private static byte[] doAES(String aKey, byte[] aData, int AESMode) throws GeneralSecurityException {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        md.update(aKey.getBytes());
        byte[] keyBytes = md.digest();
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(AESMode, key);
        byte[] data = cipher.doFinal(aData, 0, aData.length);
        return data;
    }

}
