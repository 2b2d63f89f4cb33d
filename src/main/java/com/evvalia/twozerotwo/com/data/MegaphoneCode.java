/*
 * Holds int code constants grouped by hundreds: 110 to 130, 200 and 201, 501 and 502, and 601; all
 * the values are distinct.
 */
package com.evvalia.twozerotwo.com.data;

public class MegaphoneCode {

    public static final int DIALOG = 110;

    public static final int WEB_TOP = 120;
    public static final int WEB = 121;
    public static final int CALL = 130;

    public static final int GENERAL = 200;
    public static final int REVIEW = 201;

    public static final int RANDON_CALL = 501;
    public static final int INVITE_FRIEND = 502;

    public static final int MOVE_GOODS_FRGMENT = 601;
}
