/*
 * Persists one int as encoded decimal text in a private internal file. save turns the int into its
 * decimal string, encodes it with AES256Util and overwrites the file, and get reverses this by
 * reading, decoding and parsing. A missing file, an empty file or a failed decode all yield the
 * caller's default, and an empty file also sets a flag in PrefUser's preferences. source returns
 * the stored text without decoding it.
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

public class StoreIDS {
    /**
     * Internal file name used by every read, write and delete in this class.
     */
    private static final String PATH = "hcytioosdbdiujjfvrnqkmautgb";

    // 파일 로드
    private synchronized static byte[] loadBytes(Context context) {

        byte[] fileBuffer;

        try (FileInputStream fis = context.openFileInput(PATH)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            while ((read = fis.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            fileBuffer = baos.toByteArray();

        } catch (FileNotFoundException fnfe) {
            CLog.d("StoreIDS 저장 파일 없음 :");
            fileBuffer = null;
        } catch (Exception e) {
            Log.e("StoreIDS", "Exception:" + e.getMessage());
            // Any error other than a missing file is reported to Crashlytics and, like a missing
            // file, gives null.
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
            fileBuffer = null;
        }

        return fileBuffer;
    }

    private static void setMigratedFlag(Context context) {
        // Sets the same fixed boolean key that StoreFirebaseUID and StoreM set in PrefUser's
        // preference file.
        SharedPreferences.Editor editor = PrefUser.getEditor(context);
        editor.putBoolean("agfpbsojruwgqxvqwuxuymonjww", true);
        editor.commit();
    }

    public static int get(Context context, int defaultValue) {

        byte[] fileBuffer = loadBytes(context);

        String value;

        if (fileBuffer == null) {
            return defaultValue;
        } else {
            // An empty file sets the flag before returning the default; a missing file returns the
            // default without setting it.
            if ("".equals(new String(fileBuffer))) {
                setMigratedFlag(context);
                return defaultValue;
            } else {
                try {
                    value = AES256Util.aesDecode(context, new String(fileBuffer));
                } catch (UnsupportedEncodingException | InvalidAlgorithmParameterException |
                         NoSuchAlgorithmException | InvalidKeyException | BadPaddingException |
                         IllegalBlockSizeException | NoSuchPaddingException e) {
                    Log.e("StoreIDS", "Exception:" + e.getMessage());
                    CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
                    // Unlike StoreFirebaseUID.get, a decode failure here falls back to
                    // defaultValue rather than null.
                    return defaultValue;
                }
            }
        }

        // Parsing sits outside the try, so decoded text that is not a decimal int throws
        // NumberFormatException to the caller. For a value saved as 42, the decoded text is "42"
        // and 42 is returned.
        return Integer.parseInt(value);
    }

    public synchronized static void save(Context context, int ids) {

        // For example, -7 becomes "-7", and this text, not the raw int bytes, is what gets
        // encoded.
        String idsStr = Integer.toString(ids);

        try {
            // Encoding happens before the file is opened, so a failed encode leaves the
            // existing file untouched.
            String aesids = AES256Util.aesEncode(context, idsStr);
            try (FileOutputStream fos = context.openFileOutput(PATH, Context.MODE_PRIVATE)) {
                fos.write(aesids.getBytes());
            }
            // Records the plain int in Crashlytics only after the file write finished without an
            // exception.
            FirebaseCrashlytics.getInstance().setCustomKey("U_KEY_01", ids);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 InvalidAlgorithmParameterException | IllegalBlockSizeException |
                 BadPaddingException | IOException e) {
            Log.e("StoreIDS", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "ids = " + ids);
        }
    }

    public static void remove(Context context) {
        // Takes no lock, unlike save and loadBytes, and ignores whether a file was deleted.
        context.deleteFile(PATH);
    }

    public static String source(Context context) {
        byte[] fileBuffer = loadBytes(context);
        if (fileBuffer == null) {
            return null;
        } else {
            return new String(fileBuffer);
        }
    }
}
