/*
 * Gathers device identifiers and locale details as static helpers that take a Context. The device
 * ID comes from ANDROID_ID when it is usable and otherwise from a random UUID kept in preferences,
 * so repeated calls agree. encryptDeviceID runs that same ID through AES256Util. The language and
 * country helpers read the configuration's ordered locale list, whose first entry is the primary
 * locale.
 */
package com.evvalia.twozerotwo.com;

import android.content.Context;
import android.os.LocaleList;
import android.provider.Settings;

import com.evvalia.twozerotwo.com.data.LanguageCode;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.AES256Util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DeviceInfo {

    /**
     * Returns a UUID string. It is a name-based UUID built from the UTF-8 bytes of ANDROID_ID, so
     * the same ANDROID_ID always gives the same value, or else a random UUID that is created once
     * and then reused from preferences.
     */
    public static String deviceID(Context context) {
        String tmDevice = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String androidId = null;
        try {
            // This well-known value is shared by many devices, so it is not used as an identifier
            if(tmDevice != null && !"9774d56d682e549c".equals(tmDevice)){
                androidId = UUID.nameUUIDFromBytes(tmDevice.getBytes("utf8")).toString();
            }
        } catch (UnsupportedEncodingException e) {
            // The charset name is a standard one, so this only turns the checked exception into an
            // unchecked one.
            throw new RuntimeException(e);
        }
        // Reached when ANDROID_ID is null or is the shared value. An empty stored string means no
        // fallback ID exists yet.
        if(androidId == null){
            androidId = StoreM.getString(context, "dywxkyqpzqinmrhlbchqbzagrda", "");
            if("".equals(androidId)){
                androidId = java.util.UUID.randomUUID().toString();
                StoreM.putString(context, "dywxkyqpzqinmrhlbchqbzagrda", androidId);
            }
        }
        return androidId;
    }

    /**
     * Returns null, after printing the stack trace, when AES256Util.aesEncode throws any of the
     * caught exceptions.
     */
    public static String encryptDeviceID(Context context){
        String deviceId = deviceID(context);
        try {
            return AES256Util.aesEncode(context, deviceId);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized so that two first-time calls cannot each create and save a different UUID.
     * Later calls return the stored one.
     */
    public static synchronized String getAppUUID(Context context){
        String uuid = StoreAPPUUID.get(context, "");
        if("".equals(uuid)){
            uuid = UUID.randomUUID().toString();
            StoreAPPUUID.save(context, uuid);
        }
        return uuid;
    }

    public static String getDeviceMainLanguage(Context context){
        LocaleList localeList = context.getResources().getConfiguration().getLocales();
        // Returns only the language part, e.g. "ko" for a primary locale of ko-KR.
        return localeList.get(0).getLanguage();
    }

    public static LanguageCode getDeviceMainLanguageCode(Context context){
        return LanguageCode.find(getDeviceMainLanguage(context));
    }

    /**
     * Joins the language of every locale in order with commas, e.g. [en-US, ko-KR] gives "en,ko".
     * Repeats are kept, and an empty list gives null.
     */
    public static String getDeviceLanguages(Context context){
        LocaleList localeList = context.getResources().getConfiguration().getLocales();
        String languages = null;
        int size = localeList.size();
        for(int i = 0; i < size; i++){
            Locale locale = localeList.get(i);
            if(languages == null){
                languages = locale.getLanguage();
            } else {
                languages += "," + locale.getLanguage();
            }
        }
        return languages;
    }

    /**
     * Joins locale countries the same way. When first is true only index 0 is read, e.g. [en-US,
     * ko-KR] gives "US" rather than "US,KR". A locale without a region adds an empty entry.
     */
    public static String getDeviceCountries(Context context, boolean first) {
        LocaleList localeList = context.getResources().getConfiguration().getLocales();
        String country = null;
        int size = first ? 1 : localeList.size();
        for(int i = 0; i < size; i++){
            Locale locale = localeList.get(i);
            if(country == null){
                country = locale.getCountry();
            } else {
                country += "," + locale.getCountry();
            }
        }
        return country;
    }

}
