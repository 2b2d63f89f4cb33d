/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a key and IV built from the app
 * UUID that DeviceInfo returns, with ciphertext carried as Base64 text. Both public methods get
 * the key through getKey, which builds it on first use and keeps it, together with the IV string,
 * in static fields. removekeySpec clears only the cached key, so the next encode or decode
 * rebuilds it from the UUID.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;

import org.apache.commons.codec.binary.Base64;

import com.evvalia.twozerotwo.com.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES256변환/복호화 유틸클래스.
 */

public class AES256Util {
    /**
     * Cached key shared by both public methods; it is null until the first getKey call and again
     * after removekeySpec.
     */
    private static Key secretKey;
    /**
     * Filled only inside initKey, so it holds a value only after getKey has built a key at least
     * once.
     */
    private static String ivString;
    /**
     * 키스펙 구성.
     */
    private static Key initKey(Context context) throws UnsupportedEncodingException {
        // The UUID must have at least 16 characters, or substring throws
        // StringIndexOutOfBoundsException before any key exists.
        String UUID = DeviceInfo.getAppUUID(context);
        ivString = UUID.substring(0, 16);
        // Sixteen bytes give a 128-bit AES key.
        byte[] key = new byte[16];
        byte[] temp = UUID.getBytes("UTF-8");

        // Shorter UUID bytes are copied in and the rest stays zero; longer ones are cut. For
        // example, a 36-character ASCII UUID keeps only its first 16 bytes.
        if (key.length > temp.length)
        {
            System.arraycopy(temp, 0, key, 0, temp.length);
        }
        else
        {
            System.arraycopy(temp, 0, key, 0, key.length);
        }
        // Stores the key in the cache and returns it in one step.
        return (secretKey = new SecretKeySpec(key, "AES"));
    }

    public static void removekeySpec()
    {
        secretKey = null;
    }

    /**
     * AES256 복호화
     */
    public static String aesDecode(Context context, String input) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // Java evaluates arguments left to right, so getKey runs before ivString is read; on the
        // first call this is what fills ivString.
        c.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(ivString.getBytes("UTF-8")));
        // The input must be Base64 of output made with the same UUID; a different key or IV
        // usually ends in BadPaddingException here.
        byte[] decryptByteAry = c.doFinal(Base64.decodeBase64(input.getBytes()));

        return new String(decryptByteAry, "UTF-8");
    }

    /**
     * AES256 암호화
     */
    public static String aesEncode(Context context, String input) throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Same argument order as in aesDecode: getKey must come before ivString is read.
        c.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(ivString.getBytes()));
        byte[] bytes = c.doFinal(input.getBytes("UTF-8"));

        return new String(Base64.encodeBase64(bytes));
    }

    private static Key getKey(Context context) throws UnsupportedEncodingException {
        if(secretKey != null)
        {
            return secretKey;
        }
        else
        {
            return initKey(context);
        }
    }
}
