// Stand-in for the Kakao SDK (com.kakao.sdk:v2-share), which no registry serves: what shareDefault hands
// back, the Intent that the app starts to share.
package com.kakao.sdk.share.model;

import android.content.Intent;

public class SharingResult {

    private final Intent intent;

    public SharingResult(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
