/*
 * Shows one received chat message as a centered, long-duration custom toast, then stops the
 * service. onStartCommand applies the saved theme and reads the sender details and message text
 * from the start intent's extras. It builds the toast text as a sender line, a blank line and then
 * the message body; function messages are swapped for localized labels and their "@-!#" markers
 * are replaced by spaces. The toast background color comes from a saved preference. Only type 100
 * produces a toast; any other type just stops the service.
 */
package com.evvalia.twozerotwo.com.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.BaseBundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

public class MsgViewService extends Service {

    /**
     * Returning null means nothing can bind here, so the service is used only through
     * startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stored style is applied before any layout is inflated, so theme attributes in the
        // toast layout resolve against it; a fixed style resource is used when nothing is saved.
        SharedPreferences pref = PrefTheme.getPreferences(getApplicationContext());
        int theme = pref.getInt("lcalczuerkqobdbcxsqcbgghfqa", 2131951630);
        getTheme().applyStyle(theme, true);

        BaseBundle extras = intent.getExtras();
        // With the -1, empty and false defaults, missing extras give a type that matches no
        // branch, and the service just stops.
        int type = extras.getInt("type", -1);
        int midx = extras.getInt("midx", -1);
        String msg_dt = extras.getString("msg_dt", "");
        int sd_age = extras.getInt("sd_age", -1);
        String sd_local = extras.getString("sd_local", "");
        String sd_fav_type = extras.getString("sd_fav_type", "");
        int sd_gender = extras.getInt("sd_gender", -1);
        boolean sd_mn = extras.getBoolean("sd_mn", false);

        if (type == 100) {
            StringBuilder sb = new StringBuilder();
            // When sd_mn is true, a fixed string replaces the sender line; otherwise UbigUtil
            // composes it from the favourite type, age, locale and gender.
            if (sd_mn) {
                sb.append(getString(2131886967));
            } else {
                sb.append(UbigUtil.getStrUserInfo(getApplicationContext(), sd_fav_type, sd_age, sd_local, sd_gender));
            }
            String chat_msg = msg_dt;
            // Plain chat text is shown unchanged; only function messages are rewritten. The first
            // matching check wins, so a photo message is never tested as a call or review request.
            if (UbigUtil.isFunctionMsg(chat_msg)) {
                if (UbigUtil.isPhotoMsg(chat_msg)) {
                    // 포토메시지
                    chat_msg = getString(2131886900);
                } else if (UbigUtil.isEpRequestMsg(chat_msg)) {
                    chat_msg = getString(2131886212);
                } else if (UbigUtil.isEpResponseMsg(chat_msg)) {
                    chat_msg = getString(2131886213);
                } else if (UbigUtil.isCallRequestMsg(chat_msg)) {
                    // 콜 수신
                    String type_string = null;
                    if (UbigUtil.isVideoCallRequestMsg(chat_msg)) {
                        // 화상통화 요청
                        type_string = getString(2131887126);
                    } else if (UbigUtil.isVoiceCallRequestMsg(chat_msg)) {
                        // 음성통화 요청
                        type_string = getString(2131887132);
                    }
                    // The call-type label fills the single format argument of the call template
                    // string.
                    chat_msg = getString(2131886224, type_string);
                } else if (UbigUtil.isReviewRequestMsg(chat_msg)) {
                    String review_str = getString(2131886862);
                    // The pattern has no regex metacharacters, so replaceAll matches the link
                    // marker literally. It must run before the general marker replacement below,
                    // which would otherwise turn the link marker into spaces.
                    chat_msg = chat_msg.replaceAll("@-!#REVIEW_LINK@-!#", review_str);
                }
                chat_msg = chat_msg.replaceAll("@-!#", " ");
            }
            sb.append("\n\n");
            sb.append(chat_msg);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastDesign = inflater.inflate(2131493084, null);

            // -1 means no color was saved; ThemeUtil maps the stored value to a color resource for
            // the preview.
            int color_bg = pref.getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);

            PaintDrawable bgDrawable =
                    new PaintDrawable(UbigUtil.getColor(getApplicationContext(), ThemeUtil.colorBgPreviewMsg(color_bg)));
            // The radius is in pixels, so the rounding looks smaller on dense screens.
            bgDrawable.setCornerRadius(25);
            UbigUtil.setBackground(toastDesign.findViewById(R.id.ll_toast_msg_receive), bgDrawable);

            TextView toast_text = toastDesign.findViewById(R.id.tv_toast_msg_receive);
            toast_text.setText(sb.toString());

            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastDesign);
            toast.show();
        }

        // The toast is already queued with the system and outlives the service, so stopping at
        // once is fine; START_NOT_STICKY keeps a killed service from being recreated with no
        // intent.
        stopSelf();

        return START_NOT_STICKY;
    }
}
