/*
 * Holds five named string keys as public static String fields, each with a short lowercase value.
 */
package com.evvalia.twozerotwo.com.data;

public class ConnResultKey {

    public static String MY_AUTH_NUM_I = "my_auth_num";

    public static String INVALID_FIREBASE_ID_TOKEN_B = "invalid_f_id_token";

    public static String PREMIUM_B = "premium";

    public static String NOT_ENOUGH_POINT_KEY_B = "enough_point";

    public static String SYNC_POINT_KEY_I = "sync_point";
}
