/*
 * Shows a toast with a black background and white text. show centres it on screen, while
 * showBottom keeps the system's default position.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class SToast {
    public static void show(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // 기존 입력된 TOAST에 대해 Customizing
        View view = toast.getView();
        // getView can return null for plain text toasts on newer Android versions; the styling is
        // then skipped and the system's default toast appears.
        if (view != null && view.getBackground() != null) {
            // SRC_IN paints black only where the background drawable is drawn, so its shape is
            // kept.
            view.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            TextView textView = view.findViewById(android.R.id.message);
            textView.setTextColor(Color.WHITE);
        }
        toast.show();
    }
    public static void showBottom(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // 기존 입력된 TOAST에 대해 Customizing
        View view = toast.getView();
        if (view != null && view.getBackground() != null) {
            view.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            TextView textView = view.findViewById(android.R.id.message);
            textView.setTextColor(Color.WHITE);
        }
        toast.show();
    }
}
