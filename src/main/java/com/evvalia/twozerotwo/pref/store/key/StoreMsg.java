package com.evvalia.twozerotwo.pref.store.key;

/**
 *   메시지 관련한 키 값 모음.
 */

public class StoreMsg {
    // 랜덤메시지 전송 관련 시간(Long)
    public static final String RAND_SEND_DEVICE_TIME_L = "bmctsfmmozyonecyzvhcpxrabbx";

    // 랜덤메시지 전송 관련 횟수(int)
    public static final String RAND_SEND_DEVICE_CNT_I = "brjeshszcdhhgtyendkvohtavwe";
}
