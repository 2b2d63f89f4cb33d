// Stand-in for the Kakao SDK (com.kakao.sdk:v2-common), which no registry serves: the SDK set-up the app
// calls once in Application.onCreate.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {

    private static String appKey;

    private KakaoSdk() {
    }

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }
}
