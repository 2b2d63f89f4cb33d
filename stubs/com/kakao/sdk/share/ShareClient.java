// Stand-in for the Kakao SDK (com.kakao.sdk:v2-share), which no registry serves: sharing without KakaoTalk.
// shareDefault answers at once with a plain ACTION_SEND Intent carrying the template's text, which any
// sharing app can take; so sharing is always available.
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;

import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.Content;
import com.kakao.sdk.template.model.DefaultTemplate;
import com.kakao.sdk.template.model.ListTemplate;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {

    private static final ShareClient instance = new ShareClient();

    public static ShareClient getInstance() {
        return instance;
    }

    public boolean isKakaoTalkSharingAvailable(Context context) {
        return true;
    }

    public void shareDefault(Context context, DefaultTemplate template, Map<String, String> serverCallbackArgs,
                             Function2<? super SharingResult, ? super Throwable, Unit> callback) {
        // The app shares list templates only.
        ListTemplate list = (ListTemplate) template;
        StringBuilder text = new StringBuilder(list.getHeaderTitle());
        for (Content content : list.getContents()) {
            text.append('\n').append(content.getTitle());
            if (!content.getDescription().isEmpty()) {
                text.append(' ').append(content.getDescription());
            }
        }
        text.append('\n').append(list.getHeaderLink().getWebUrl());
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        callback.invoke(new SharingResult(intent), null);
    }
}
