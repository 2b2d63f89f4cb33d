/*
 * Shows and toggles three stored on/off flags for alarms, sound and vibration, kept in the
 * preferences that PrefSetting returns. Each click handler reads a flag, writes the opposite
 * value, commits, then re-reads it to update the matching ON/OFF label. A key that was never
 * written reads as on. The master toggle overwrites all three flags together and hides or shows
 * the sound and vibration rows. onCreate must set up the AQuery helper and the three labels before
 * the first refresh, because every refresh method uses them.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.androidquery.AQuery;

/**
 * 알람 설정 페이지
 */
public class AlarmActivity extends UbigNoActionBarActivity {

    // 소리 설정 영역 뷰 ID
    private static final int TOP_NOMAL = 2131296772;
    // 진동 설정 영역 뷰 ID
    private static final int VIEW_VIBRATION = 2131296763;

    private Context context = this;

    private AQuery viewToggler;

    private TextView alarmStatusText, soundStatusText, vibrationStatusText;

    // 모든 알람 ON/OFF 토글 기능
    private void toggleAllAlarms() {

        SharedPreferences.Editor editor = PrefSetting.getEditor(context);
        SharedPreferences preferences = PrefSetting.getPreferences(context);

        // Only the master flag decides the branch, and the other two are overwritten either way.
        // For example, with master on, sound off and vibration on, one click sets all three off
        // and the next click sets all three on, so the earlier sound-off choice is lost.
        if (preferences.getBoolean("ciwgdytggaehechplaichdegsjt", true)) {
            // 알람 설정이 TRUE -> FALSE 로 변경하는 과정인 경우
            // 알람 설정과 함께 진동과 소리 설정에 대해서도 FALSE 로 설정.
            editor.putBoolean("ciwgdytggaehechplaichdegsjt", false);
            editor.putBoolean("fggnzgaurwpeneerqdfbpfteuov", false);
            editor.putBoolean("eupcipvaboejeygukyapaouyiup", false);
        } else {
            editor.putBoolean("ciwgdytggaehechplaichdegsjt", true);
            editor.putBoolean("fggnzgaurwpeneerqdfbpfteuov", true);
            editor.putBoolean("eupcipvaboejeygukyapaouyiup", true);
        }
        // The values are committed before the refresh calls below, which read the flags back from
        // preferences instead of using the values written here.
        editor.commit();

        refreshAlarmView();
        refreshSoundView();
        refreshVibrationView();
    }

    // 진동 ON/OFF 토글 기능
    private void toggleVibration() {
        SharedPreferences.Editor editor = PrefSetting.getEditor(context);
        SharedPreferences preferences = PrefSetting.getPreferences(context);

        // A missing key reads as true, so when this flag was never written, the first click stores
        // false.
        if (preferences.getBoolean("eupcipvaboejeygukyapaouyiup", true)) {
            editor.putBoolean("eupcipvaboejeygukyapaouyiup", false);
        } else {
            editor.putBoolean("eupcipvaboejeygukyapaouyiup", true);
        }
        editor.commit();

        refreshVibrationView();
    }

    // 소리 ON/OFF 토글 기능
    private void toggleSound() {
        SharedPreferences.Editor editor = PrefSetting.getEditor(context);
        SharedPreferences preferences = PrefSetting.getPreferences(context);

        if (preferences.getBoolean("fggnzgaurwpeneerqdfbpfteuov", true)) {
            editor.putBoolean("fggnzgaurwpeneerqdfbpfteuov", false);
        } else {
            editor.putBoolean("fggnzgaurwpeneerqdfbpfteuov", true);
        }
        editor.commit();

        refreshSoundView();
    }

    // 알람 설정값 조회
    private void refreshAlarmView() {

        SharedPreferences preferences = PrefSetting.getPreferences(context);

        // When the master flag is off, both clickable rows are removed from the layout with
        // gone(), so their toggles cannot be reached until the master flag is turned on again.
        if (preferences.getBoolean("ciwgdytggaehechplaichdegsjt", true)) {

            alarmStatusText.setText("ON");
            ((AQuery) viewToggler.id(TOP_NOMAL)).visible();
            ((AQuery) viewToggler.id(VIEW_VIBRATION)).visible();

        } else {

            alarmStatusText.setText("OFF");
            ((AQuery) viewToggler.id(TOP_NOMAL)).gone();
            ((AQuery) viewToggler.id(VIEW_VIBRATION)).gone();

        }
    }

    // 진동 설정값 조회
    private void refreshVibrationView() {

        SharedPreferences preferences = PrefSetting.getPreferences(context);
        if (preferences.getBoolean("eupcipvaboejeygukyapaouyiup", true)) {
            vibrationStatusText.setText("ON");
        } else {
            vibrationStatusText.setText("OFF");
        }
    }

    // 소리 설정값 조회
    private void refreshSoundView() {

        SharedPreferences preferences = PrefSetting.getPreferences(context);
        if (preferences.getBoolean("fggnzgaurwpeneerqdfbpfteuov", true)) {
            soundStatusText.setText("ON");
        } else {
            soundStatusText.setText("OFF");
        }
    }

    /**
     * Dispatches on the clicked view's id. The two constants are the same ids that the master
     * refresh hides, and any id not listed here is ignored.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case VIEW_VIBRATION:
                toggleVibration();
                break;
            case TOP_NOMAL:
                toggleSound();
                break;
            case 2131296701:
                toggleAllAlarms();
                break;
        }
    }


    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle, this);

        setContentView(R.layout.activity_alarm);

        initToolbarWithHomeIcon(
                getString(R.string.alarm_setting_title),
                R.drawable.back_button_icon
        );

        // Must be created before the refresh calls below, because refreshAlarmView shows or hides
        // views through it.
        this.viewToggler = new AQuery(AlarmActivity.this);

        // The labels are looked up after setContentView and before any refresh, because each
        // refresh method writes to them.
        alarmStatusText = findViewById(2131297174);
        soundStatusText = findViewById(2131297228);
        vibrationStatusText = findViewById(2131297219);

        refreshAlarmView();
        refreshSoundView();
        refreshVibrationView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home icon closes this screen and reports the item as handled. Other items
        // fall through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
