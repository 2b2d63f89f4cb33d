/*
 * Keeps a single string in a private file in the app's internal storage and copies it to
 * Crashlytics when it is saved. loadBytes reads the whole file into memory, and get turns those
 * bytes into a String or falls back to the caller's default. save replaces the file contents and
 * remove deletes the file. get, save and loadBytes lock on the class, so a read and a save do not
 * interleave, while remove takes no lock.
 */
package com.evvalia.twozerotwo.pref.store;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.CrashlyticsUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreAPPUUID {
    private static final String PATH = "nbvayidqkjbaxmevlhvaqlctqup";

    // APPUUID 읽기
    private static synchronized byte[] loadBytes(Context context) {

        byte[] fileBuffer;

        try (FileInputStream fis = context.openFileInput(PATH)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            // fis.read returns -1 at end of stream, and only the filled part of buf is copied, so
            // a 1300-byte file is gathered as 1024 plus 276 bytes.
            while ((read = fis.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            fileBuffer = baos.toByteArray();

        } catch (FileNotFoundException fnfe) {
            // Having no file yet is an expected state, so it is only logged at debug level, and
            // the null makes get return its default.
            CLog.d("StoreAPPUUID 저장 파일 없음 :" + PATH);
            fileBuffer = null;
        } catch (Exception e) {
            Log.e("StoreAPPUUID", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
            fileBuffer = null;
        }

        return fileBuffer;
    }

    public static synchronized String get(Context context, String defaultValue) {

        byte[] fileBuffer = loadBytes(context);

        if (fileBuffer == null) {
            return defaultValue;
        } else {
            // The bytes are decoded with the platform default charset, matching getBytes in save;
            // an empty file yields an empty string rather than defaultValue.
            return new String(fileBuffer);
        }
    }

    // APPUUID 쓰기
    public static synchronized void save(Context context, String appUuid) {
        try (FileOutputStream fos = context.openFileOutput(PATH, Context.MODE_PRIVATE)) {
            fos.write(appUuid.getBytes());
            // Reached only after the write succeeded; an IOException skips this line and is
            // reported instead.
            FirebaseCrashlytics.getInstance().setCustomKey("U_KEY_02", appUuid);
        } catch (IOException e) {
            Log.e("StoreAPPUUID", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "appUuid = " + appUuid);
        }
    }

    // APPUUID 삭제
    public static void remove(Context context) {
        // Not synchronized, so it can run while get or save holds the lock; the boolean returned
        // by deleteFile is ignored.
        context.deleteFile(PATH);
    }


    public static synchronized String get(Context context, String path, String defaultValue) {

        byte[] fileBuffer;

        // A name that contains a path separator makes openFileInput throw, and the generic catch
        // below turns that into defaultValue.
        try (FileInputStream fis = context.openFileInput(path)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int read = 0;
            while ((read = fis.read(buf)) != -1) {
                baos.write(buf, 0, read);
            }
            fileBuffer = baos.toByteArray();

        } catch (FileNotFoundException fnfe) {
            CLog.d("StoreAPPUUID 저장 파일 없음 :" + path);
            fileBuffer = null;
        } catch (Exception e) {
            Log.e("StoreAPPUUID", "Exception:" + e.getMessage());
            CrashlyticsUtil.goErrorForFirebaseCrashlytics(e, "");
            fileBuffer = null;
        }

        if (fileBuffer == null) {
            return defaultValue;
        } else {
            return new String(fileBuffer);
        }
    }
}
