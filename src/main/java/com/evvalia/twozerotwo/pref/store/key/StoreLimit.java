package com.evvalia.twozerotwo.pref.store.key;

/**
 *   회원 제한 관련한 키 값 모음.
 */

public class StoreLimit {
    // 매칭 중지 여부
    public static final String STOP_ING_B = "nsijfrtmsoexmetpqeklwqcyqfv";
    // 영구 중지 여부
    public static final String STOP_FOREVER_B = "wakomclxvromjsdxbheqoxlzagl";
    // 영구 중지 사유
    public static final String STOP_FOREVER_REASON_S = "sldqmtakrbkqsuqdldtjhathzao";
    // 중지 횟수
    public static final String STOP_CNT_I = "iylixzvqcjmbmhtvpzvgsehzkxs";
    // 최근 랜덤 메시지 전송 시간
    public static final String LAST_RANDOM_SEND_MSG_TIME_L = "tpzcyefzsequgccbwmcypktqgxz";
    // 재가입 제한 체크값
    public static final String RE_JOIN_LIMIT_B = "ugmzaqnxdogfnxkkibcqdgvpeti";
}
