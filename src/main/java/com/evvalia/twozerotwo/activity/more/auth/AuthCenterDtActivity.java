/*
 * Drives a phone-number verification screen. The user picks a country and enters a number, and the
 * activity asks the server to send a six-digit code. It then compares the user's entry with the
 * code the server returned and hands the verified number back to the caller through setResult. The
 * Mode extra decides whether the entry form is shown or skipped, and which extras the result
 * carries; TOP_AUTH_DIRECT_AUTH_CODE skips the form by decoding a number from the extended bundle
 * and requesting a code at once. A successful request stores authCode and starts StandDtCount,
 * whose 60-second countdown gates resending through the tag on tv_timer (100 while running, 200
 * once finished), while authAttemptCount caps how many requests are made.
 */
package com.evvalia.twozerotwo.activity.more.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.data.AuthSmsType;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.AES256Util;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

import com.androidquery.AQuery;

public class AuthCenterDtActivity extends UbigNoActionBarActivity {

    /**
     * Intent extra keys: the caller passes an AuthSmsType and a Mode as Serializable extras, which
     * onCreate reads.
     */
    public static String INTENT_KEY_AUTH_SMS_TYPE_E = "auth_sms_type";
    public static String INTENT_KEY_MODE_E = "call_type";
    /**
     * In that mode the bundle must also hold an "n2" string, which onCreate decodes into the phone
     * number.
     */
    public static String INTENT_KEY_EXTENDED_INFO_BD = "extended_info"; // Mode.TOP_AUTH_DIRECT_AUTH_CODE 일 경우에는 필수 값

    /**
     * Besides choosing the onCreate path, the mode shapes completeAuth's result. TOP_AUTH asks for
     * confirmation first, and the two bundle-carrying modes copy the extended bundle into the
     * result. Only TOP_AUTH_DIRECT_AUTH_CODE returns the number without stripping a leading zero.
     */
    public enum Mode {
        GENERAL
        , TOP_AUTH
        , TOP_AUTH_DIRECT_AUTH_CODE // extended_info 번들의 전화번호로 바로 인증번호를 요청함
        , EP_AUTH
    }

    private Context context = this;
    private AQuery appHelper;
    private Mode mode = Mode.GENERAL;
    private AuthSmsType authSmsType;
    private String countryPhoneCode;
    private String phoneNo;
    /**
     * Set from the auth_code field of a successful response; mOnClick compares the user's six
     * digits against it.
     */
    private String authCode; // 서버로부터 받은 인증번호
    private Spinner spinner;
    private EditText phoneEditText;
    private EditText authCodeEditText;
    private TextView confirmTextView, resendTextView;
    /**
     * Created anew by each startAuthTimer and cancelled in onDestroy.
     */
    StandDtCount timer;
    /**
     * Incremented on every onAuthCodeRequest, including ones that then fail validation or the
     * network; the resend handler refuses once it reaches 2.
     */
    int authAttemptCount = 0; // 인증번호 요청 횟수

    //--------------------------------------------------------------------------------------------
    // Methods
    //--------------------------------------------------------------------------------------------

    private Map buildAuthParams(String phone) {
        // Starts from the common parameter map and adds phone_no, restoring a dropped leading
        // zero: "1012345678" is sent as "01012345678", while "01012345678" is sent as is.
        Map params = COMDATA.getComParam(context);

        if (phone.substring(0,2).equals("10")) {
            phone = "0" + phone;
            params.put("phone_no", phone);
        } else {
            params.put("phone_no", phone);
        }

        return params;
    }

    /**
     * Counts the attempt before anything else. Only the CUSTOM SMS type goes on to the server
     * request; any other type ends the activity with an error toast.
     */
    private void onAuthCodeRequest() {

        authAttemptCount++;

        if (authSmsType == AuthSmsType.CUSTOM) {
            requestAuthCode();

        } else {
            SToast.show(context, getString(R.string.server_internal_error), 0);
            finish();
        }
    }

    /**
     * Returns silently when isConnectedNetwork reports no connection. Otherwise the number must
     * have 10 or 11 digits and start with "010" or "10", or an info dialog is shown and nothing is
     * sent; "0212345678", for example, is rejected.
     */
    private void requestAuthCode() {

        if (!UbigUtil.isConnectedNetwork(context, true)) return;

        if (phoneNo.length() >= 10 && phoneNo.length() <= 11) {

            // 핸드폰번호 맨 앞 0이 빠지는 경우가 발생하여 추가
            if (phoneNo.substring(0, 3).equals("010") || phoneNo.substring(0, 2).equals("10")) {
                RetrofitService service = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);

                Call<JSONObject> call = service.postWithAuth("requestAuthCode.json", buildAuthParams(phoneNo));

                // The blocking progress indicator is switched off in both callbacks, so it stays
                // up until the call ends in onResponse or onFailure.
                ApplicationClass.getInstance().progressON(this, "", false);

                call.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        ApplicationClass.getInstance().progressOFF();

                        // A null body, a missing result object, or a SUCCESS flag that is absent
                        // or false all end in the same error toast. Only a success stores the code
                        // and moves to the code-entry screen.
                        JSONObject body = response.body();

                        if (body == null) {
                            SToast.show(context, getString(R.string.server_internal_error), 0);
                        } else {
                            JSONObject json = body.optJSONObject("result");

                            if (json == null) {
                                SToast.show(context, getString(R.string.server_internal_error), 0);
                            } else {
                                if (json.optBoolean("SUCCESS", false)) {
                                    authCode = json.optString("auth_code", "");
                                    startAuthTimer();
                                } else {
                                    SToast.show(context, getString(R.string.server_internal_error), 0);
                                }
                            }
                        }
                    } // onResponse

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        ApplicationClass.getInstance().progressOFF();
                        CLog.d("network error reason:" + t.getMessage());
                        SToast.show(context, getString(R.string.network_error), 1);
                    }
                });
            } else {
                UbigUtil.infoDialog(context, getString(R.string.auth_invalid_phone_no));
            }
        } else {
            UbigUtil.infoDialog(context, getString(R.string.auth_invalid_phone_no));
        }
    }

    /**
     * Builds the RESULT_OK intent with country_phone_code, phone_no and auth_sms_type, then closes
     * the activity. Most branches strip "+" from the country code and one leading zero from the
     * number, so "01012345678" is returned as "1012345678".
     */
    private void completeAuth() {
        if (mode == Mode.TOP_AUTH) {

            new HkDialog().showDialog(context, true, null, getString(R.string.process_completed)
                    , getString(R.string.auth_msg_completed_confirm_top_auth), new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(android.view.View v, HkDialog dlg, Bundle extra) {

                            // The normalisation runs only when the user confirms; cancelling
                            // leaves the screen open with the values unchanged.
                            countryPhoneCode = countryPhoneCode.replaceAll("[+]", "");
                            if (phoneNo.substring(0, 1).equals("0") == true) {
                                phoneNo = phoneNo.substring(1);
                            }

                            Intent intent = new Intent();
                            intent.putExtra("country_phone_code", countryPhoneCode);
                            intent.putExtra("phone_no", phoneNo);
                            intent.putExtra("auth_sms_type", authSmsType.getValue());
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                            dlg.dismiss();
                        }
                    }, getString(R.string.cancel), new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(android.view.View v, HkDialog dlg, Bundle extra) {
                            dlg.dismiss();
                        }
            });

        } else if (mode == Mode.TOP_AUTH_DIRECT_AUTH_CODE) {

            // The number is returned as held, since onCreate already removed its first character
            // after decoding, and the caller's extended bundle is echoed back.
            Intent intent = new Intent();
            intent.putExtra("country_phone_code", countryPhoneCode);
            intent.putExtra("phone_no", phoneNo);
            intent.putExtra("auth_sms_type", authSmsType.getValue());
            intent.putExtra(INTENT_KEY_EXTENDED_INFO_BD, getIntent().getBundleExtra(INTENT_KEY_EXTENDED_INFO_BD));
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else if (mode == Mode.EP_AUTH) {
            // Same normalisation as the general case, plus the extended bundle echoed back, which
            // is null if the caller sent none.
            countryPhoneCode = countryPhoneCode.replaceAll("[+]", "");
            if (phoneNo.substring(0, 1).equals("0") == true) {
                phoneNo = phoneNo.substring(1);
            }

            Intent intent = new Intent();
            intent.putExtra("country_phone_code", countryPhoneCode);
            intent.putExtra("phone_no", phoneNo);
            intent.putExtra("auth_sms_type", authSmsType.getValue());
            intent.putExtra(INTENT_KEY_EXTENDED_INFO_BD, getIntent().getBundleExtra(INTENT_KEY_EXTENDED_INFO_BD));
            setResult(Activity.RESULT_OK, intent);
            finish();

        } else {
            // Reached for GENERAL, and also for a null mode when the intent carried no mode extra.
            countryPhoneCode = countryPhoneCode.replaceAll("[+]", "");
            if(phoneNo.charAt(0) == '0'){
                phoneNo = phoneNo.substring(1);
            }

            Intent intent = new Intent();
            intent.putExtra("country_phone_code", countryPhoneCode);
            intent.putExtra("phone_no", phoneNo);
            intent.putExtra("auth_sms_type", authSmsType.getValue());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Switches from the phone form to the code-entry layout and shows the full number, e.g.
     * country "82" with "01012345678" displays as "+8201012345678".
     */
    private void startAuthTimer() {
        appHelper.id(R.id.v_viewflipper).gone();
        appHelper.id(R.id.layout_phone_auth).visible();

        appHelper.id(R.id.tv_auth_phone_no).text("+" + countryPhoneCode + phoneNo);
        // Tag 100 marks the countdown as running. The resend handler only acts on tag 200, which
        // StandDtCount.onFinish sets.
        appHelper.id(R.id.tv_timer).tag(100);

        // 60 000 ms in total with a tick every 1 000 ms, so the label shows the remaining whole
        // seconds once per second.
        timer = new StandDtCount(60 * 1000, 1000);
        timer.start();
    }

    //--------------------------------------------------------------------------------------------
    // Event Handlers
    //--------------------------------------------------------------------------------------------

    public void mOnClick(View v) {

        // Ignores the tap whenever UbigUtil.overlapTouch() returns true, before any branch runs.
        if (UbigUtil.overlapTouch() == true) return;

        switch (v.getId()) {
            case R.id.btn_auth_confirm: { // 확인

                UbigUtil.hideKeyboard(context, phoneEditText);

                // Exactly six characters are required. The input filter already caps the field at
                // six, so this rejects shorter entries.
                String userAuthCode = appHelper.id(R.id.et_auth_code).getEditText().getText().toString();
                if (userAuthCode.length() != 6) {
                    UbigUtil.infoDialog(context, getString(R.string.auth_invalid_auth_code));
                    return;
                }

                // A correct code completes the flow. A wrong one only shows a toast, and this
                // branch sets no limit on retries.
                if (authSmsType == AuthSmsType.CUSTOM) {
                    if (userAuthCode.equals(authCode) == true) {
                        completeAuth();
                    } else {
                        SToast.show(context, getString(R.string.auth_incorrect_auth_code), 0);
                    }
                } else {
                    SToast.show(context, getString(R.string.server_internal_error), 0);
                    finish();
                }

                break;
            }
            case R.id.btn_auth_request: { // 인증번호 요청
                UbigUtil.hideKeyboard(context, phoneEditText);

                // The spinner item's code loses its "+" and the typed number keeps digits only, so
                // "+82" and "010-1234-5678" become "82" and "01012345678".
                countryPhoneCode = ((CountryInfoItemData) spinner.getSelectedItem()).getCode().replaceAll("[+]", "");

                phoneNo = phoneEditText.getText().toString().replaceAll("[^0-9]", "");

                // Covers input that is empty after stripping, e.g. only dashes or spaces.
                if ("".equals(phoneNo)) {
                    UbigUtil.infoDialog(context, getString(R.string.auth_invalid_phone_no));
                    return;
                }

                // 한국(+82)인 경우에는 전화번호 길이를 체크함
                if ("82".equals(countryPhoneCode) == true) {
                    // Only +82 numbers are length-checked here. requestAuthCode later applies the
                    // same 10–11 range and the 010/10 prefix rule to every country.
                    if (phoneNo.length() < 10 || phoneNo.length() > 11) {
                        UbigUtil.infoDialog(context, getString(R.string.auth_invalid_phone_no));
                        return;
                    }
                }

                // 숫자만 허용
                boolean chk = true;
                for (int i = 0 ; i < phoneNo.length(); i++){
                    if(!Character.isDigit(phoneNo.charAt(i))){
                        chk = false;
                        break;
                    }
                }
                if(!chk){
                    UbigUtil.infoDialog(context, getString(R.string.auth_invalid_phone_no));
                    return;
                }

                // 대한민국 국가 사용자가 다른 번호(Mode 가 TOP_AUTH 일경우)로 인증시 무조건 유효하지 않다고 판단
                if (mode == Mode.TOP_AUTH && "82".equals(countryPhoneCode) != true) {

                    // When the value stored under this preference key equals CountryCode.KOREA, a
                    // fixed notice dialog is shown and no code is requested. Users with any other
                    // stored value may still verify a non-+82 number in TOP_AUTH.
                    if (CountryCode.KOREA.equals(StoreM.getString(context,
                            "tklgssqzddsnrgvmgvqjdsqflbc", "")) == true) {

                        new HkDialog().showDialog(context, true,
                                "\ub300\ud55c\ubbfc\uad6d \uc0ac\uc6a9\uc790",
                                "\ubd88\ubc95\uc801\uc778 \uc0ac\uc6a9\uc744 \ubc29\uc9c0\ud558\uae30 \uc704\ud574 [\ub300\ud55c\ubbfc\uad6d \uc0ac\uc6a9\uc790]\ub294 \ub300\ud55c\ubbfc\uad6d \ubc88\ud638 [+82]\ub9cc \uc778\uc99d\uc774 \uac00\ub2a5\ud569\ub2c8\ub2e4.",
                                getString(R.string.confirm), new HkDialogOnClickListener() {
                                    @Override
                                    protected void handleClick(android.view.View v, HkDialog dlg, Bundle extra) {
                                        dlg.dismiss();
                                    }
                                });

                        return;
                    }
                }

                // Goes through the attempt counter, so a first request sets authAttemptCount to 1.
                onAuthCodeRequest();

                break;
            }
            // Tapping tv_timer does nothing while its tag is still 100, i.e. while the countdown
            // runs.
            case R.id.tv_timer: { // 재전송
                UbigUtil.hideKeyboard(context, phoneEditText);

                // 타이머가 끝난 뒤(200)에만 재전송 가능
                if (Integer.valueOf(200).equals(appHelper.id(R.id.tv_timer).getTag())) {
                    // After the first request the count is 1, so one resend runs and raises it to
                    // 2. When that timer expires, the next tap shows the limit dialog instead of
                    // sending another request.
                    if (authAttemptCount >= 2) {
                        new HkDialog().showDialog(context, true, getString(R.string.notice),
                                getString(R.string.auth_request_limit_exceeded),
                                getString(R.string.confirm), new HkDialogOnClickListener() {
                                    @Override
                                    protected void handleClick(android.view.View v, HkDialog dlg, Bundle extra) {
                                        dlg.dismiss();
                                    }
                                });
                        return;
                    }

                    onAuthCodeRequest();
                }

                break;
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // Activity Lifecycle Methods
    //--------------------------------------------------------------------------------------------

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calls the base activity's two-argument onCreate, passing this activity.
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_auth_center_dt);
        initToolbarWithHomeIcon(getString(R.string.process_auth), R.drawable.ic_back);

        appHelper = new AQuery(this);

        // Both extras are cast directly. A missing mode leaves the field null, which onCreate
        // treats like any non-direct mode and completeAuth treats like GENERAL.
        mode = (Mode) getIntent().getSerializableExtra(INTENT_KEY_MODE_E);
        authSmsType = (AuthSmsType) getIntent().getSerializableExtra(INTENT_KEY_AUTH_SMS_TYPE_E);

        //--------------------------------------------------------------------------------------------
        // Init Views (Spinner, Edit, TextView and so no)
        //--------------------------------------------------------------------------------------------

        spinner = (Spinner) findViewById(R.id.sp_country);

        phoneEditText = (EditText) findViewById(R.id.et_phone_no);

        authCodeEditText = (EditText) findViewById(R.id.et_auth_code);
        confirmTextView = (TextView) findViewById(R.id.btn_auth_confirm);
        resendTextView = (TextView) findViewById(R.id.tv_resend);

        // [Start] 입력 길이에 따라 View 전환 용 리스너 셋팅
        InputFilter[] FilterArray = new InputFilter[1];
        // Caps the code field at six characters, matching the length mOnClick requires.
        FilterArray[0] = new InputFilter.LengthFilter(6);
        authCodeEditText.setFilters(FilterArray);

        authCodeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }
            // At six characters the confirm button replaces the resend view. Below six the views
            // swap back, but only if resend is currently hidden, so further edits under six leave
            // visibility alone.
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if(s.length() == 6){
                    confirmTextView.setVisibility(View.VISIBLE);
                    resendTextView.setVisibility(View.GONE);
                } else if(s.length() >6) {
                    confirmTextView.setVisibility(View.VISIBLE);
                    resendTextView.setVisibility(View.GONE);
                    authCodeEditText.setText(authCodeEditText.getText().toString().substring(0,6));
                } else {
                    if(resendTextView.getVisibility() == View.GONE){
                        confirmTextView.setVisibility(View.GONE);
                        resendTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // [END]

        //--------------------------------------------------------------------------------------------

        if (mode != Mode.TOP_AUTH_DIRECT_AUTH_CODE) {

            // The country list comes from CountryInfoItemData and is sorted by
            // CountryInfoNameAscCompare before being bound to the spinner.
            ArrayList<CountryInfoItemData> countryInfoItemDataList = CountryInfoItemData.getOnlyKrCountryInfoItemDataList(context);

            if (mode == Mode.EP_AUTH) {
                SToast.show(context, getString(R.string.message_cse_country_now_korea_only), 0);
            }

            Collections.sort(countryInfoItemDataList, new CountryInfoNameAscCompare());

            ArrayAdapter<CountryInfoItemData> spinnerAdapter = new CountryInfoSpinnerCodeAdapter(this,
                    R.layout.custom_spinner_item_arrow, R.id.custom_spinner_text, countryInfoItemDataList);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(spinnerAdapter);

            int position = 0;

            // 저장된 국가를 초기 선택으로 지정
            String countryCode = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
            // The stored country code is turned into a display name and matched against item
            // names; with no match, the first sorted item stays selected.
            String countryName = UbigUtil.getCountryName(context, countryCode);

            for (int loop = 0; loop < countryInfoItemDataList.size(); loop++) {
                if (countryName.equals(countryInfoItemDataList.get(loop).getName()) == true) {
                    position = loop;
                    break;
                }
            }

            spinner.setSelection(position, true);

        } else { // 번들의 암호화된 전화번호로 바로 인증번호를 요청함

            // Skips the entry form and shows the code-entry layout straight away.
            appHelper.id(R.id.v_viewflipper).gone();
            appHelper.id(R.id.layout_phone_auth).visible();

            Bundle bundle = getIntent().getBundleExtra(INTENT_KEY_EXTENDED_INFO_BD);

            // Any exception here, including a missing extended bundle or a failed decode of its
            // "n2" value, closes the activity without setting a result.
            try {
                countryPhoneCode = "82";
                // The country is fixed to 82, and the decoded number loses its first character
                // before the request.
                phoneNo = AES256Util.aesDecode(context, bundle.getString("n2")).substring(1);
                onAuthCodeRequest();
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar home icon is handled here, and it closes the activity; other items go
        // to the base class.
        if (id != android.R.id.home) return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish callbacks, which would otherwise update
        // views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    //--------------------------------------------------------------------------------------------
    // Inner Class(CountDownTimer)
    //--------------------------------------------------------------------------------------------

    class StandDtCount extends CountDownTimer {

        /**
         * Countdown that drives the tv_timer label and its tag, using the outer activity's
         * appHelper and context.
         */
        public StandDtCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Switches the label to the resend text in the accent colour and sets tag 200, the
            // only state in which mOnClick allows a resend.
            appHelper.id(R.id.tv_timer).text(getString(R.string.auth_resend))
                    .textColor(ColorUtil.getColorAccent((Activity) context));
            appHelper.id(R.id.tv_timer).tag(200);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left in grey, e.g. 42 500 ms remaining displays as 42.
            appHelper.id(R.id.tv_timer).text(getString(R.string.auth_waiting, millisUntilFinished / 1000))
                    .textColor(UbigUtil.getColor(context, R.color.grey));
        }
    }
}
