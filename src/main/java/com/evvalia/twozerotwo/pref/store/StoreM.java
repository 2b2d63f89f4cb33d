/*
 * Encoded key-value store in which each key is the name of a private internal file holding
 * AES256Util-encoded text. The put methods turn a typed value into a string, encode and write it
 * through put, and then copy it into a Crashlytics custom key. The get methods turn their default
 * into a string, fetch text through getValue and parse it back. getValue falls back to the default
 * for a missing file or a failed decode and applies per-key handling when the file is empty;
 * getSource returns the stored text undecoded.
 */
package com.evvalia.twozerotwo.pref.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evvalia.twozerotwo.pref.PrefUser;
import com.evvalia.twozerotwo.util.AES256Util;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.CrashlyticsUtil;
import com.evvalia.twozerotwo.util.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class StoreM {

    /**
     * Encodes data before opening the file named path and then replaces its contents. Errors are
     * caught and reported here, so callers are not told whether the write happened.
     */
    public synchronized static void put(Context context, String path, String data) {

        try {
            // Encoding happens before the file is opened, so a failed encode leaves the
            // existing file untouched.
            String aesdata = AES256Util.aesEncode(context, data);
            try (FileOutputStream fos = context.openFileOutput(path, Context.MODE_PRIVATE)) {
                fos.write(aesdata.getBytes());
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | IOException e) {
            Log.e("StoreM", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
        }
    }

    public synchronized static void remove(Context context, String path) {
        // Holds the class lock, so a delete waits for any put or readBytes call in progress.
        context.deleteFile(path);
    }


    // 파일 로드
    private synchronized static byte[] readBytes(Context context, String path) {

        byte[] fileBuffer;

        try (FileInputStream fis = context.openFileInput(path)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            // Collects the file in 1024-byte chunks, copying only the count each read returned.
            while ((read = fis.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            fileBuffer = baos.toByteArray();

        } catch (FileNotFoundException fnfe) {
            CLog.d("StoreM 저장 파일 없음");
            fileBuffer = null;
        } catch (Exception e) {
            // Errors other than a missing file also end as null, so getValue treats them like a
            // missing file and returns the default.
            Log.e("StoreM", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
            fileBuffer = null;
        }

        return fileBuffer;
    }

    private static void setMigratedFlag(Context context) {
        SharedPreferences.Editor editor = PrefUser.getEditor(context);
        // Same fixed flag key that StoreFirebaseUID and StoreIDS set in PrefUser's preferences.
        editor.putBoolean("agfpbsojruwgqxvqwuxuymonjww", true);
        editor.commit();
    }

    /**
     * Returns defaultValue for a missing or unreadable file and for a decode failure, and the
     * decoded text otherwise. readBytes holds the class lock only while reading, so decoding and
     * the empty-file handling run outside it.
     */
    private static String getValue(Context context, String path, String defaultValue) {
        String valueStr;

        byte[] fileBuffer = readBytes(context, path);

        if (fileBuffer == null) {
            valueStr = defaultValue;
        } else {
            valueStr = new String(fileBuffer);
            // An empty file is passed to CrashlyticsUtil with its key and default, and is then
            // handled according to which key it is.
            if ("".equals(valueStr)) {
                // 빈 파일인 경우 키별 처리
                valueStr = defaultValue;

                CrashlyticsUtil.goErrorForFirebaseCrashlytics("Custom Exception", "error key - [" + path + "] default -[" + defaultValue + "]");

                // Keys that match no branch, like the second group below, keep the default already
                // assigned.
                if ("tklgssqzddsnrgvmgvqjdsqflbc".equals(path)
                        || "xnzdxkdzvmccrlphzyzlssynqzg".equals(path)
                        || "fijnnyuekbgyvqybowevvigqthu".equals(path)
                        || "ildxjalxyuqatkxajnzcjkgijol".equals(path)
                        || "lxlcjppbxrgzjgyouseiuowffey".equals(path)

                        || "vovrcakbcrnylmdxmqwlakvbjbk".equals(path)
                        || "dywxkyqpzqinmrhlbchqbzagrda".equals(path)
                        || "frpjspisydkxhuwlorigebscakq".equals(path)
                        || "nsijfrtmsoexmetpqeklwqcyqfv".equals(path)
                        || "wakomclxvromjsdxbheqoxlzagl".equals(path)
                        || "iylixzvqcjmbmhtvpzvgsehzkxs".equals(path)
                ) {
                    // For this first group of keys, the default is returned and the shared flag is
                    // set.
                    setMigratedFlag(context);
                } else if ("xegbpvrmjzkwufmcbszizortfmi".equals(path)
                        || "yfwmpjbutuyqvxynbjprptacozz".equals(path)
                        || "aiowdfapfkznhmeeuqabrhoxvcc".equals(path)
                        || "vttkcctmwtsdpxbngsmpfubfwjo".equals(path)
                        || "jwtcmpmcbzygqlsrhnkbimtzzgk".equals(path)

                        || "xmctehxatnrgsvcsxfusqettton".equals(path)
                        || "xjrdgihjtdlgjghvtxdbqpjadbz".equals(path)
                        || "xmzvefruoicwbzgqpcsbdsupypo".equals(path)
                        || "sldqmtakrbkqsuqdldtjhathzao".equals(path)
                ) {
                    // 기본값 그대로 반환
                } else if ("tpzcyefzsequgccbwmcypktqgxz".equals(path)) {
                    // Stores the current time for this key and returns a second
                    // System.currentTimeMillis call, so the returned value can be a few
                    // milliseconds later than the stored one.
                    putLong(context, "tpzcyefzsequgccbwmcypktqgxz", System.currentTimeMillis());
                    valueStr = String.valueOf(System.currentTimeMillis());
                } else if ("bmctsfmmozyonecyzvhcpxrabbx".equals(path)) {
                    putLong(context, "bmctsfmmozyonecyzvhcpxrabbx", TimeUtil.getCurTimeInMillis());
                    // Same pattern with TimeUtil.getCurTimeInMillis, which is called twice: once
                    // for storing and once for the returned text.
                    valueStr = String.valueOf(TimeUtil.getCurTimeInMillis());
                } else if ("brjeshszcdhhgtyendkvohtavwe".equals(path)) {
                    int migrateNumber = 1;
                    putInt(context, "brjeshszcdhhgtyendkvohtavwe", migrateNumber);
                    // Stores 1 for this key while this call returns "5"; the file is no longer
                    // empty, so the next read decodes the stored 1.
                    valueStr = String.valueOf(5);
                }
            } else {
                try {
                    valueStr = AES256Util.aesDecode(context, valueStr);
                } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                    Log.e("StoreM", "Exception:" + e.getMessage());
                    CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
                    valueStr = null;
                }
                // A decode failure leaves null here, which becomes defaultValue.
                if (valueStr == null) {
                    valueStr = defaultValue;
                }
            }
        }

        return valueStr;
    }

    /**
     * Reads the same file as getValue, but with no decoding and no empty-file handling, so an
     * empty file returns an empty string.
     */
    private static String readRaw(Context context, String path, String defaultValue) {

        String valueStr;

        byte[] fileBuffer = readBytes(context, path);

        if (fileBuffer == null) {
            valueStr = defaultValue;
        } else {
            valueStr = new String(fileBuffer);
        }
        return valueStr;
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        // The default goes in as text and comes back through the same parse, for example 1.5f to
        // "1.5" to 1.5f. Decoded text that is not a number throws NumberFormatException.
        return Float.parseFloat(getValue(context, key, Float.toString(defaultValue)));
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Boolean.parseBoolean gives true only for "true", ignoring case, so any other decoded
        // text reads as false and never throws.
        return Boolean.parseBoolean(getValue(context, key, Boolean.toString(defaultValue)));
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return Integer.parseInt(getValue(context, key, Integer.toString(defaultValue)));
    }

    public static long getLong(Context context, String key, long defaultValue) {
        // For the two time keys, an empty file yields the current time in milliseconds, which fits
        // a long.
        return Long.parseLong(getValue(context, key, Long.toString(defaultValue)));
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getValue(context, key, defaultValue);
    }

    public static String getSource(Context context, String key, String defaultValue) {
        return readRaw(context, key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        put(context, key, Float.toString(value));
        // Runs even if put failed, because put catches its own errors; the Crashlytics key is the
        // file name.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        put(context, key, Boolean.toString(value));
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void putInt(Context context, String key, int value) {
        put(context, key, Integer.toString(value));
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void putLong(Context context, String key, long value) {
        put(context, key, Long.toString(value));
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void putString(Context context, String key, String value) {
        put(context, key, value);
        // The plain value, not the encoded text, goes to Crashlytics.
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
}
