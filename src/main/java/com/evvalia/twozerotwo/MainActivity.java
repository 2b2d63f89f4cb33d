package com.evvalia.twozerotwo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evvalia.twozerotwo.com.ApplicationClass;

/**
 * Launcher (splash) screen. It only starts ApplicationClass.initMainData(), which routes to
 * SubMainActivity, LoginActivity, LoginForUpgradeActivity or MainMessageActivity, each started
 * with NEW_TASK|CLEAR_TASK, so this screen disappears by itself. The notification extras
 * "push_data" and "summary_notification_id" may be present when a logged-out user taps a
 * notification; the start path is the same with or without them.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A recreated splash (e.g. after rotation) must not queue the start requests twice.
        if (savedInstanceState == null) {
            ApplicationClass.getInstance().initMainData();
        }
    }
}
