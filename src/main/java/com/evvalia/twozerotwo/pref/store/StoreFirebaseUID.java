/*
 * Keeps one string, encoded with AES256Util, in a private internal file and hands it back decoded.
 * save encodes first and opens the file only after that, so the encoded text replaces the old
 * contents. get reads the bytes under the class lock and decodes them, while source returns them
 * undecoded. An empty file counts as its own state: get returns the default and records a flag in
 * PrefUser's preferences.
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

public class StoreFirebaseUID {
    /**
     * File name in internal storage, shared by loadBytes, save and remove.
     */
    private static final String PATH = "ujqoxnpormazpubkskhxilwnkey";

    // StoreFirebaseUID 읽기
    private static synchronized byte[] loadBytes(Context context) {

        byte[] fileBuffer;

        // The whole file is gathered in 1024-byte chunks, keeping only the bytes each read filled.
        try (FileInputStream fis = context.openFileInput(PATH)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            while ((read = fis.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            fileBuffer = baos.toByteArray();

        } catch (FileNotFoundException fnfe) {
            CLog.d("StoreFirebaseUID 저장 파일 없음 :");
            fileBuffer = null;
        } catch (Exception e) {
            // Errors other than a missing file are also reported to Crashlytics; both cases return
            // null, which get maps to defaultValue.
            Log.e("StoreFirebaseUID", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
            fileBuffer = null;
        }

        return fileBuffer;
    }

    private static void setMigratedFlag(Context context) {
        SharedPreferences.Editor editor = PrefUser.getEditor(context);
        // Writes true under a fixed key in PrefUser's preference file; this class only ever sets
        // the flag and never clears it.
        editor.putBoolean("agfpbsojruwgqxvqwuxuymonjww", true);
        editor.commit();
    }

    /**
     * Not synchronized itself; only loadBytes holds the class lock, so decoding runs outside it.
     */
    public static String get(Context context, String defaultValue) {
        byte[] fileBuffer = loadBytes(context);

        String value;

        if (fileBuffer == null) {
            value = defaultValue;
        } else {
            // Zero bytes differ from a missing file: this branch returns the default and also sets
            // the flag, while a missing file only returns the default.
            if ("".equals(new String(fileBuffer))) {
                value = defaultValue;
                setMigratedFlag(context);
            } else {
                try {
                    value = AES256Util.aesDecode(context, new String(fileBuffer));
                } catch (UnsupportedEncodingException | InvalidAlgorithmParameterException |
                         NoSuchAlgorithmException | InvalidKeyException | BadPaddingException |
                         IllegalBlockSizeException | NoSuchPaddingException e) {
                    Log.e("StoreFirebaseUID", "Exception:" + e.getMessage());
                    CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
                    // A decode failure yields null rather than defaultValue, so callers can get
                    // null even when they passed a non-null default.
                    value = null;
                }
            }
        }

        return value;
    }

    // Firebase UID 쓰기
    public static synchronized void save(Context context, String firebaseUid) {
        try {
            // Encoding happens before the file is opened, so a failed encode leaves the
            // existing file untouched.
            String aesUid = AES256Util.aesEncode(context, firebaseUid);
            try (FileOutputStream fos = context.openFileOutput(PATH, Context.MODE_PRIVATE)) {
                fos.write(aesUid.getBytes());
            }
            // Crashlytics receives the plain uid, not the encoded text, and only after both
            // encoding and writing succeeded.
            FirebaseCrashlytics.getInstance().setCustomKey("U_KEY_04", firebaseUid);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException |
                 InvalidAlgorithmParameterException | IllegalBlockSizeException |
                 BadPaddingException | IOException e) {
            Log.e("StoreFirebaseUID", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "firebase_uid = " + firebaseUid);
        }
    }

    // Firebase UID 삭제
    public static void remove(Context context) {
        context.deleteFile(PATH);
    }

    public static String source(Context context) {
        byte[] fileBuffer = loadBytes(context);
        if (fileBuffer == null) {
            return null;
        } else {
            // Returns the stored encoded text as read. An empty file gives an empty string, and a
            // missing or unreadable file gives null.
            return new String(fileBuffer);
        }
    }
}
