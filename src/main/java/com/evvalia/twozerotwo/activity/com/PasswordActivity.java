/*
 * Collects a four-digit PIN from number buttons and either registers it or checks it against the
 * stored one, depending on the Mode passed in the intent. onCreate reads the mode and sets up the
 * title and toolbar, mOnClick builds enteredPin one digit at a time and acts once it reaches four,
 * and updateMaskDisplay redraws the star mask after every change. Registration needs the PIN typed
 * twice: firstPin keeps the first entry until a matching second entry is saved to preferences with
 * RESULT_OK. In CHECK mode the finish override keeps the screen open, so only a correct PIN, which
 * calls super.finish directly, closes it.
 */
package com.evvalia.twozerotwo.activity.com;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

/**
 * 비밀번호 등록 & 인증 화면
 * <p>
 */
public class PasswordActivity extends UbigNoActionBarActivity {
    /**
     * Intent extra key under which callers pass a Mode value; onCreate reads it with
     * getSerializableExtra.
     */
    public static String INTENT_KEY_MODE_E = "mode";
    private Mode mode;
    AQuery viewBinder;

    public enum Mode {
        REGISTRATION, CHECK
    }

    /**
     * Digits typed so far for the current entry; cleared after a wrong PIN or after the first
     * registration entry is taken.
     */
    String enteredPin = "";
    /**
     * First registration entry; empty until four digits are entered the first time, after which
     * the next four digits are compared to it.
     */
    String firstPin = "";

    /**
     * Colors the four stars of the mask by how many digits are entered. The text is ten characters
     * with stars at indexes 0, 3, 6 and 9, so the span end grows by three per digit: with two
     * digits, 0 to 4 gets color_0098d9, covering the stars at 0 and 3, and 4 to 10 gets
     * color_e9eaec.
     */
    private void updateMaskDisplay(int length) {
        SpannableStringBuilder builder = new SpannableStringBuilder("*  *  *  *");

        if (length == 0) {
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_e9eaec)), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (length == 1) {
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_0098d9)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_e9eaec)), 1, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (length == 2) {
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_0098d9)), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_e9eaec)), 4, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (length == 3) {
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_0098d9)), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_e9eaec)), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (length >= 4) {
            // Any length of four or more colors the whole mask with color_0098d9.
            builder.setSpan(new ForegroundColorSpan(UbigUtil.getColor(ctx, R.color.color_0098d9)), 0, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView textView = findViewById(R.id.pin_cursor);
        textView.setText(builder);
    }

    /**
     * In CHECK mode this does nothing, so the back arrow and onCreate's fallback cannot close the
     * screen; the correct-PIN path calls super.finish to get past it.
     */
    @Override
    public void finish() {
        if (mode != Mode.CHECK) {
            super.finish();
        }
    }

    public void mOnClick(View v) {
        // Taps are ignored once more than four characters are held.
        if (enteredPin.length() > 4) {
            return;
        }

        switch (v.getId()) {
            case R.id.normal_number1:
            case R.id.normal_number2:
            case R.id.normal_number3:
            case R.id.normal_number4:
            case R.id.normal_number5:
            case R.id.normal_number6:
            case R.id.normal_number7:
            case R.id.normal_number8:
            case R.id.normal_number9:
            case R.id.normal_number0:
            case R.id.normal_cancel:
                // Cancel removes the last digit; on an empty entry it returns before the mask is
                // redrawn, since nothing changed.
                if (v.getId() == R.id.normal_cancel) {//삭제
                    if (enteredPin.length() > 0) {
                        enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
                    } else {
                        return;
                    }
                } else {
                    // The digit comes from the button's own label text, so each number button's
                    // text must be the single digit it enters.
                    String thisNumber = ((TextView) v).getText().toString();
                    enteredPin += thisNumber;
                    // Only an entry of exactly four digits is acted on; shorter entries just
                    // update the mask.
                    if (enteredPin.length() == 4) {
                        switch (mode) {
                            case REGISTRATION:
                                // First pass: the entry moves to firstPin and the title asks for
                                // it to be typed again.
                                if (firstPin.equals("")) {
                                    ((AQuery) viewBinder.id(R.id.title)).text(getString(R.string.re_input_message));
                                    firstPin = enteredPin;
                                    enteredPin = "";
                                } else {
                                    // A match stores a boolean flag and the PIN under their
                                    // preference keys, and commit writes them synchronously before
                                    // the result is set. On a mismatch only enteredPin is cleared,
                                    // so firstPin stays and the user retries the second entry.
                                    if (firstPin.equals(enteredPin)) {
                                        SharedPreferences.Editor editor = PrefSetting.getEditor(ctx);
                                        editor.putBoolean("btbijzabhymaqorlxyshhkhvkuh", true);
                                        editor.putString("tkjldcubzvxnutzjnbqxzmeopsg", enteredPin);
                                        editor.commit();
                                        setResult(RESULT_OK);
                                        finish();
                                    } else {
                                        SToast.showBottom(ctx, getString(R.string.password_incorrect), 0);
                                        enteredPin = "";
                                    }
                                }
                                break;
                            case CHECK:
                                SharedPreferences pref = PrefSetting.getPreferences(ctx);
                                // Compares against the stored PIN, using the given default when
                                // none has been registered; a wrong PIN clears the entry and keeps
                                // the screen open.
                                String password = pref.getString("tkjldcubzvxnutzjnbqxzmeopsg", "0000");
                                if (enteredPin.equals(password)) {
                                    setResult(RESULT_OK);
                                    super.finish();
                                } else {
                                    SToast.showBottom(ctx, getString(R.string.password_incorrect), 0);
                                    enteredPin = "";
                                }
                                break;
                        }
                    }
                }

                // Runs after every digit or deletion, including after a reset, so the mask goes
                // back to all-empty when enteredPin is cleared.
                updateMaskDisplay(enteredPin.length());
                break;
        }

    }

    /**
     * Uses the base class's two-argument onCreate, hence the suppressed lint warning about the
     * missing plain super call.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_password);

        initToolbarWithHomeIcon(getString(R.string.toolbar_title_password), R.drawable.ic_back);

        viewBinder = new AQuery(this);

        // Null when the extra is missing or not a Mode, which sends control to the final else
        // branch.
        mode = (Mode) getIntent().getSerializableExtra(INTENT_KEY_MODE_E);

        useLoading = false;

        updateMaskDisplay(0);

        // CHECK mode drops the up arrow, blanks the title, flattens the bar against a white
        // background and hides the password_cancel view.
        if (mode == Mode.CHECK) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                Drawable backGround = new ColorDrawable(UbigUtil.getColor(ctx, R.color.white));
                actionBar.setBackgroundDrawable(backGround);
                actionBar.setTitle("");
                actionBar.setElevation(0.0F);
            }
            ((AQuery) viewBinder.id(R.id.title)).text("");
            ((AQuery) viewBinder.id(R.id.password_cancel)).gone();
        } else if (mode == Mode.REGISTRATION) {
            ((AQuery) viewBinder.id(R.id.title)).text(getString(R.string.input_message));
            ((AQuery) viewBinder.id(R.id.password_cancel)).visible();
        } else {
            // With no valid mode, this finish reaches super.finish because mode is not CHECK.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through the overridden finish, so it closes the screen in
        // REGISTRATION mode but not in CHECK mode.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
