package com.evvalia.twozerotwo.pref.store.key;

/**
 *   회원 정보 관련한 키 값 모음.
 */

public class StoreUser {
    // 본인 인증 여부 상태 - 등급
    public static final String MY_AUTH_NUM_I = "lxlcjppbxrgzjgyouseiuowffey";

    // 성별
    public static final String GENDER_I = "xnzdxkdzvmccrlphzyzlssynqzg";

    // 나이
    public static final String AGE_I = "fijnnyuekbgyvqybowevvigqthu";

    // 지역
    public static final String LOCAL_S = "ildxjalxyuqatkxajnzcjkgijol";

    // 국가 코드
    public static final String COUNTRY_CODE_S = "tklgssqzddsnrgvmgvqjdsqflbc";

    // 선호 이성 타입
    public static final String FAV_TYPE_S = "xegbpvrmjzkwufmcbszizortfmi";
}
