/*
 * Writes the signed-in user's identity and login details into several preference stores, and loads
 * call-user profile images. saveLoginUserInfo first stores the ids through saveId. It then copies
 * profile fields, the stop state and the auth state from the server's JSON objects. A missing
 * field is stored as the default of the matching opt call. setProfileImage picks a Picasso
 * instance by the URL's host and loads the image into a view.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.pref.PrefSetting;
import com.evvalia.twozerotwo.pref.PrefToken;
import com.evvalia.twozerotwo.pref.PrefUser;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.sendbird.calls.User;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class UserInfoUtils {

    public static String getNicknameOrUserId(User user) {
        return "";
    }

    /**
     * Spreads the values over three stores: the numeric id in StoreIDS, gender in PrefUser and
     * calleeId in PrefToken.
     */
    public static void saveId(Context context, int userId, String gender, String calleeId) {
        StoreIDS.save(context, userId);
        PrefUser.writeString(context, "linuqslojwxsxuyggxhdrkilcfq", gender);
        PrefToken.writeString(context, "opqntyhmtigdahjbqrnrtsadwto", calleeId);
    }


    /**
     * loginUserInfo is read without a null check, so it must be non-null, while authInfo and
     * stopInfo may be null. Missing fields come through as optString "" and optInt 0.
     */
    public static void saveLoginUserInfo(Context context, int userId, String gender, String calleeId, String extraInfo,
                                         JSONObject loginUserInfo,
                                         JSONObject authInfo,
                                         JSONObject stopInfo) {
        saveId(context, userId, gender, calleeId);

        String mySocietyCountryCode = loginUserInfo.optString("country_code");
        int myAge = loginUserInfo.optInt("age");
        String myNativeLocal = loginUserInfo.optString("local");

        String myFavType = loginUserInfo.optString("fav_type");

        boolean isStop = loginUserInfo.optBoolean("stop", false);

        StoreM.putString(context, "tklgssqzddsnrgvmgvqjdsqflbc", mySocietyCountryCode);
        StoreM.putInt(context, "fijnnyuekbgyvqybowevvigqthu", myAge);
        StoreM.putString(context, "ildxjalxyuqatkxajnzcjkgijol", myNativeLocal);
        StoreM.putString(context, "xegbpvrmjzkwufmcbszizortfmi", myFavType);

        // This gender is the integer from the JSON, stored in StoreM separately from the gender
        // string that saveId wrote.
        StoreM.putInt(context, "xnzdxkdzvmccrlphzyzlssynqzg", loginUserInfo.optInt("gender"));

        PrefSetting.writeBoolean(context,"bplwfntrqfzthexsiycernfslzy", isStop);

        if (stopInfo != null) {
            // A missing stop_end_minute reads as -1, so the flag is set only for a positive value.
            // Only then is the count written; otherwise the stored count is left untouched.
            long cStopTime = stopInfo.optLong("stop_end_minute", -1);
            if (0 < cStopTime) {
                StoreM.putBoolean(context, "nsijfrtmsoexmetpqeklwqcyqfv", true);
                StoreM.putInt(context, "iylixzvqcjmbmhtvpzvgsehzkxs", stopInfo.optInt("cnt", 0));
            } else {
                StoreM.putBoolean(context, "nsijfrtmsoexmetpqeklwqcyqfv", false);
            }
        } else {
            StoreM.putBoolean(context, "nsijfrtmsoexmetpqeklwqcyqfv", false);
        }

        // A null authInfo resets both the auth number and the overlap flag, so values from an
        // earlier login do not carry over.
        if (authInfo != null) {
            StoreM.putInt(context, "lxlcjppbxrgzjgyouseiuowffey", authInfo.optInt("auth_num", 0));
            boolean overlap_auth = authInfo.optBoolean("overlap_auth", false);
            if (overlap_auth) {
                StoreM.putBoolean(context, "zczgjsitzkuewxhyzjuiimrasks", true);
            } else {
                StoreM.putBoolean(context, "zczgjsitzkuewxhyzjuiimrasks", false);
            }
        } else {
            StoreM.putInt(context, "lxlcjppbxrgzjgyouseiuowffey", 0);
            StoreM.putBoolean(context, "zczgjsitzkuewxhyzjuiimrasks", false);
        }
    }


    public static void setProfileImage(Context context, User user, ImageView imageView) {
        // A null user or view returns with nothing changed.
        if (user == null || imageView == null) {
            return;
        }
        // With no profile URL, the placeholder is set as the view background rather than its image
        // drawable.
        if (TextUtils.isEmpty(user.getProfileUrl())) {
            imageView.setBackgroundResource(R.drawable.icon_call_bg_butty);
        } else {
            String photoFileNameUrl = user.getProfileUrl();
            // URLs that contain the server address from COMDATA use PicassoUtil's main instance;
            // any other host uses the separate instance.
            Picasso picasso = photoFileNameUrl.contains(COMDATA.getSERVER_IP()) ? PicassoUtil.getPicasso(context) : PicassoUtil.getPicassoForOtherHosts(context);
            // The error drawable shows if the load fails, and both callback methods are empty, so
            // neither outcome reaches the caller.
            picasso.load(photoFileNameUrl).error(R.drawable.icon_call_bg_butty_error).into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }
                @Override
                public void onError(Exception e) {

                }
            });
        }
    }


}
