package com.evvalia.twozerotwo.pref.store.key;

/**
 *   디바이스 설정에 관련한 키 값 모음.
 */

public class StoreSetting {

    // Fcm registration Id
    public static final String FCM_REGID_S = "xmctehxatnrgsvcsxfusqettton";
    // Fcm registration 성공 여부
    public static final String FCM_REG_B = "xjrdgihjtdlgjghvtxdbqpjadbz";
    // 자동로그인 여부 판단 Long값
    public static final String SAVE_LOGIN_L = "xmzvefruoicwbzgqpcsbdsupypo";
    // 항목동의 옛날에 동의한적있는지 여부
    public static final String YAK_AGREE_V1_B = "frpjspisydkxhuwlorigebscakq";
    // 앱 활성화 여부
    public static final String ACTIVITY_B = "vovrcakbcrnylmdxmqwlakvbjbk";
    // 앱의 DeviceId 설정.
    public static final String DEVICE_ID_S = "dywxkyqpzqinmrhlbchqbzagrda";
    // 신고 사유를 입력했는지 여부
    public static final String COMPLAINTS_B = "aiowdfapfkznhmeeuqabrhoxvcc";
    // 신고 사유 입력정보 유지를 위한 값
    public static final String COMPLAINTS_DATE_L = "vttkcctmwtsdpxbngsmpfubfwjo";

    // 상세포인트 메뉴노출 판단용 항목동의 여부
    public static final String EVSYS_COMPLITE_B = "yfwmpjbutuyqvxynbjprptacozz";
    // 상세포인트 메뉴노출 판단용 항목동의 포인트 받았는지 여부
    public static final String EVSYS_POINT_COMPLITE_B = "jwtcmpmcbzygqlsrhnkbimtzzgk";

    // 인증문자 오버랩 여부
    public static final String OVERLAP_AUTH_PHONE_NM_B = "zczgjsitzkuewxhyzjuiimrasks";
}
