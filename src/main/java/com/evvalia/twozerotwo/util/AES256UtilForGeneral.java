/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, using a key string that the caller
 * passes in and Base64 text for the ciphertext. Each call turns the key string into 16 bytes and
 * uses those same bytes as both the AES key and the IV. Nothing is cached, so decoding works only
 * when it gets the same key string that was used to encode.
 */
package com.evvalia.twozerotwo.util;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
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

public class AES256UtilForGeneral {
    // 암호화
    public static String aesEncode(String key, String input) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // Key bytes are fitted to 16 bytes: a 2-byte key "ab" becomes those 2 bytes followed by 14
        // zeros, and a 20-byte key keeps its first 16 bytes.
        byte[] keyData = new byte[16];
        byte[] temp = key.getBytes("UTF-8");

        if (keyData.length > temp.length)
        {
            System.arraycopy(temp, 0, keyData, 0, temp.length);
        }
        else
        {
            System.arraycopy(temp, 0, keyData, 0, keyData.length);
        }


        SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");

        // The IV is the key bytes themselves, so for a given key and input the Base64 output is
        // always the same.
        c.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(keyData));
        byte[] bytes = c.doFinal(input.getBytes("UTF-8"));

        return new String(Base64.encodeBase64(bytes));
    }

    // 복호화
    public static String aesDecode(String key,String input) throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

        // Repeats the derivation in aesEncode byte for byte, so both key and IV match the ones
        // used to encrypt.
        byte[] keyData = new byte[16];
        byte[] temp = key.getBytes("UTF-8");
        if (keyData.length > temp.length)
        {
            System.arraycopy(temp, 0, keyData, 0, temp.length);
        }
        else
        {
            System.arraycopy(temp, 0, keyData, 0, keyData.length);
        }

        SecretKeySpec secretKey = new SecretKeySpec(keyData, "AES");

        c.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(keyData));
        // Input must be Base64; a wrong key string usually makes doFinal throw
        // BadPaddingException.
        byte[] decryptByteAry = c.doFinal(Base64.decodeBase64(input.getBytes()));

        return new String(decryptByteAry, "UTF-8");
    }
}
