/*
 * Runs the sign-up consent step: the user must tick five agreement boxes, may open three policy
 * pages in WebViewActivity, and then taps join to create the account. The join path runs from
 * mOnClick to checkAgreementsAndJoin to requestCreateUser. requestCreateUser posts
 * createUserV2.json with the Firebase token, OAuth type, name and email that the caller put in the
 * starting Intent. On a complete reply the ids and tokens are saved and ProfileActivity is opened
 * in JOIN mode through resultLauncher. The launcher's callback copies that screen's result code
 * onto this one and finishes, so the caller receives the profile outcome directly.
 */
package com.evvalia.twozerotwo.activity.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.more.ProfileActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.data.OAuthType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarActivity;
import com.evvalia.twozerotwo.pref.PrefTheme;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.ThemeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.UserInfoUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YakActivity extends UbigNoActionBarActivity {
    /**
     * The activity itself, held as a Context for the helpers, toasts and Intents below; views is
     * only assigned in onCreate and is null before it.
     */
    protected Context context = this;
    protected AQuery views;

    private CheckBox agreeCheckBox1, agreeCheckBox2, agreeCheckBox3, agreeCheckBox4, agreeCheckBox5;

    /**
     * Extra keys the launching screen fills. The id token is required: requestCreateUser closes
     * the screen without it. The OAuth type is read back as a Serializable OAuthType. Name and
     * email may be absent and are then sent as empty strings. The UID is only forwarded to
     * ProfileActivity.
     */
    public static String INTENT_KEY_FIREBASE_ID_TOKEN_S = "INTENT_KEY_FIREBASE_ID_TOKEN_S";
    public static String INTENT_KEY_FIREBASE_UID_S = "INTENT_KEY_FIREBASE_UID_S";
    public static String INTENT_KEY_OAUTH_TYPE_O = "INTENT_KEY_OAUTH_TYPE_S";
    public static String INTENT_KEY_FIREBASE_NAME_S = "INTENT_KEY_FIREBASE_NAME_S";
    public static String INTENT_KEY_FIREBASE_EMAIL_S = "INTENT_KEY_FIREBASE_EMAIL_S";

    // Passes the result of the profile screen back to the caller and closes this screen
    ActivityResultLauncher resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Forwards ProfileActivity's result code unchanged and without a data Intent; finish()
            // then hands that code to whoever started this screen.
            setResult(result.getResultCode());
            finish();
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(2131492925);
        initTitleOnlyToolbar(getString(2131886916));

        views = new AQuery(this);

        // Theme index stored in PrefTheme, -1 when nothing was saved; here it only chooses the
        // stroke color through ThemeUtil.colorCornerStroke.
        int typeIdx = PrefTheme.getPreferences(context).getInt("hiiewdiwdeuytptbqbnnsvwphpc", -1);

        // Rounded box for the whole form. The eight radii of 20px give each of the four corners
        // equal x and y radii. The stroke is 5px wide with 5px dashes and a gap of 0, so the
        // dashes join into a continuous line.
        GradientDrawable corner_gd_1 = new GradientDrawable();
        corner_gd_1.setColor(UbigUtil.getColor(context, 2131100732));
        corner_gd_1.setCornerRadii(new float[]{20, 20, 20, 20, 20, 20, 20, 20});
        corner_gd_1.setStroke(5, UbigUtil.getColor(context, ThemeUtil.colorCornerStroke(typeIdx)), 5, 0);
        UbigUtil.setBackground(findViewById(R.id.cl_all), corner_gd_1);

        // A second, separate drawable for the checkbox area: a Drawable keeps a single callback,
        // so sharing corner_gd_1 between two views would tie its redraws to only one of them.
        GradientDrawable corner_gd_2 = new GradientDrawable();
        corner_gd_2.setColor(UbigUtil.getColor(context, 2131100732));
        corner_gd_2.setCornerRadii(new float[]{20, 20, 20, 20, 20, 20, 20, 20});
        corner_gd_2.setStroke(5, UbigUtil.getColor(context, ThemeUtil.colorCornerStroke(typeIdx)), 5, 0);
        UbigUtil.setBackground(findViewById(R.id.cb_root), corner_gd_2);

        agreeCheckBox1 = (CheckBox) findViewById(R.id.cb_item_1);
        agreeCheckBox2 = (CheckBox) findViewById(R.id.cb_item_2);
        agreeCheckBox3 = (CheckBox) findViewById(R.id.cb_item_3);
        agreeCheckBox4 = (CheckBox) findViewById(R.id.cb_item_4);
        agreeCheckBox5 = (CheckBox) findViewById(R.id.cb_item_5);

        // Clears stored user data through UbigUtil.deleteStoreUser each time this screen is
        // created, before requestCreateUser saves any new ids.
        UbigUtil.deleteStoreUser(context);
    }

    /**
     * Click handler shared by the join button and the policy rows; when UbigUtil.overlapTouch()
     * returns true the click is dropped before anything runs.
     */
    public void mOnClick(View v) {
        if (UbigUtil.overlapTouch()) {
            return;
        }

        String language = DeviceInfo.getDeviceMainLanguage(context);

        // Built for every click but started only by the policy-row cases; the join case hands off
        // to checkAgreementsAndJoin instead.
        Intent goNextActivity = new Intent();
        switch (v.getId()) {
            case R.id.bt_join:
                checkAgreementsAndJoin();
                break;
            case R.id.rl_agree_1:
                // Each policy row opens WebViewActivity with a title string and a page under
                // COMDATA.getSERVER_URL(false). getAddLanParamUrl adds the device's main language
                // read above, and auto-scroll is turned off.
                goNextActivity.setClass(context, WebViewActivity.class);
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_TITLE_S, getString(2131886960));
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_URL_S, UbigUtil.getAddLanParamUrl(context, COMDATA.getSERVER_URL(false) + "/policy/teamsofservice", language));
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_AUTO_SCROLL_B, false);
                startActivity(goNextActivity);
                break;
            case R.id.rl_agree_3:
                goNextActivity.setClass(context, WebViewActivity.class);
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_TITLE_S, getString(2131886815));
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_URL_S, UbigUtil.getAddLanParamUrl(context, COMDATA.getSERVER_URL(false) + "/policy/cculbi", language));
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_AUTO_SCROLL_B, false);
                startActivity(goNextActivity);
                break;
            case R.id.rl_agree_4:
                goNextActivity.setClass(context, WebViewActivity.class);
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_TITLE_S, getString(2131886816));
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_URL_S, UbigUtil.getAddLanParamUrl(context, COMDATA.getSERVER_URL(false) + "/policy/cupi", language));
                goNextActivity.putExtra(WebViewActivity.INTENT_KEY_AUTO_SCROLL_B, false);
                startActivity(goNextActivity);
                break;
            default:
                break;
        }
    }

    /**
     * Creates the account on the server and is reached only after every agreement box is checked;
     * being offline or lacking a token stops it before any request is sent.
     */
    private void requestCreateUser() {
        if (!UbigUtil.isConnectedNetwork(context, true)) return;

        String idToken = getIntent().getStringExtra(INTENT_KEY_FIREBASE_ID_TOKEN_S);

        // Without an id token there is nothing to send for authentication, so the screen shows an
        // error toast and closes instead of calling the server.
        if (idToken == null) {
            SToast.show(context, getString(2131886487), 0);
            finish();
            return;
        }

        OAuthType oAuthType = (OAuthType) getIntent().getSerializableExtra(INTENT_KEY_OAUTH_TYPE_O);
        String name = getIntent().getStringExtra(INTENT_KEY_FIREBASE_NAME_S);
        String email = getIntent().getStringExtra(INTENT_KEY_FIREBASE_EMAIL_S);

        RetrofitService comService = RetrofitUtil.getRetrofit(RetrofitServerType.COM, context).create(RetrofitService.class);
        Call<JSONObject> networkCall = comService.post("createUserV2.json", buildCreateUserParams(idToken, oAuthType, name, email));
        // Blocking progress dialog shown before enqueue; both callbacks call progressOFF first, so
        // it is closed on every outcome.
        ApplicationClass.getInstance().progressON(this, "", false);
        networkCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                ApplicationClass.getInstance().progressOFF();
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(context, getString(2131886343), 0);
            }

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                ApplicationClass.getInstance().progressOFF();
                // An empty body and a missing result object get distinct error toasts and leave
                // the user on this screen, where tapping join again retries.
                JSONObject body = response.body();
                if (body == null) {
                    SToast.show(context, getString(2131886493), 0);
                    return;
                }
                JSONObject resultJO = body.optJSONObject("result");
                if (resultJO == null) {
                    SToast.show(context, getString(2131886492), 0);
                    return;
                }
                boolean isSuccess = resultJO.optBoolean("SUCCESS", false);
                int userIds = resultJO.optInt("ids", -1);
                String oId = resultJO.optString("o_id", "");
                String accessToken = resultJO.optString("access_token", "");

                // All four values must be usable. For example, SUCCESS true with ids 42 but an
                // empty access_token still counts as a failure, and nothing is stored.
                if (!isSuccess || userIds == -1 || "".equals(oId) || "".equals(accessToken)) {
                    SToast.show(context, getString(2131886487), 0);
                } else {
                    // LIMIT_REJOIN defaults to false when absent. It is written to StoreM, and the
                    // id, o_id and access token are saved by UserInfoUtils, before ProfileActivity
                    // starts, so all of them are already in storage when it opens.
                    boolean limit_rejoin = resultJO.optBoolean("LIMIT_REJOIN", false);
                    StoreM.putBoolean(context, "ugmzaqnxdogfnxkkibcqdgvpeti", limit_rejoin);
                    UserInfoUtils.saveId(context, userIds, oId, accessToken);

                    // Continue with profile setup in join mode
                    Intent intent = new Intent();
                    intent.setClass(context, ProfileActivity.class);
                    intent.putExtra(ProfileActivity.INTENT_KEY_MODE_E, ProfileActivity.MODE.JOIN);
                    // The Firebase UID is not sent to the server here; it is only passed on to
                    // ProfileActivity.
                    intent.putExtra(ProfileActivity.INTENT_KEY_FIREBASE_UID_S, getIntent().getStringExtra(INTENT_KEY_FIREBASE_UID_S));
                    // Started through resultLauncher, so this screen stays open until the profile
                    // screen returns and its result is relayed.
                    cStartActivity(intent, resultLauncher);
                }
            }
        });
    }

    // All five agreements must be checked before the account is created
    private void checkAgreementsAndJoin() {
        if (!agreeCheckBox1.isChecked() || !agreeCheckBox2.isChecked()
                || !agreeCheckBox3.isChecked() || !agreeCheckBox4.isChecked()
                || !agreeCheckBox5.isChecked()) {
            UbigUtil.infoDialog(context, getString(2131886419), getString(2131886302));
            return;
        }
        requestCreateUser();
    }

    /**
     * Request body for createUserV2.json. A null name or email becomes an empty string, but
     * oAuthType is dereferenced, so the caller must supply it. The market value is fixed to
     * google.
     */
    private Map buildCreateUserParams(String idToken, OAuthType oAuthType, String name, String email) {
        Map<String, Object> map = new HashMap<>();
        map.put("oauth_type", oAuthType.getCode());
        map.put("f_id_token", idToken);
        map.put("f_name", name == null ? "" : name);
        map.put("f_email", email == null ? "" : email);
        map.put("app_uuid", DeviceInfo.getAppUUID(context));
        map.put("market", "google");
        map.put("device_id", DeviceInfo.deviceID(context));
        map.put("rjlh", 12);
        // Device description joined with slashes in the order brand, model, OS release, app
        // version code.
        map.put("device_info", Build.BRAND + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + UbigUtil.getAppVersionCode(context));
        return map;
    }
}
