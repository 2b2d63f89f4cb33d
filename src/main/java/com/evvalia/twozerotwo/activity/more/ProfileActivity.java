/*
 * Shows and edits the user's profile (country, age, local area, favourite type, gender) and
 * profile photo, in either JOIN or MODIFY mode taken from the launching intent. Field values live
 * in StoreM preferences: the show methods copy them into the TextViews, and the pick dialogs lead
 * to updateUserInfo or updateLocal, which POST to the server and write returned fields back to
 * StoreM before redrawing. In MODIFY mode onCreate calls loadUserInfo, which refills StoreM and
 * the photo state from the server. In JOIN mode values are shown from StoreM at once, and the save
 * button runs validateProfile then saveUserActivity, which stores chat credentials and the
 * Firebase UID and logs in to Firebase before moving on. The photo path runs showPhotoMenu,
 * showPhotoSourceDialog, PhotoActivity through photoLauncher, uploadProfilePhoto and then
 * loadUserInfo, while mOnClick ignores taps until the loaded flag is set.
 */
package com.evvalia.twozerotwo.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.androidquery.AQuery;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.PhotoActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.DeviceInfo;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogListData;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnItemClickListener;
import com.evvalia.twozerotwo.com.data.ConnResultKey;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.UbigNoActionBarForPhotoActivity;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.pref.store.StoreAPPUUID;
import com.evvalia.twozerotwo.pref.store.StoreFirebaseUID;
import com.evvalia.twozerotwo.pref.store.StoreIDS;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.BitmapUtil;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.ColorUtil;
import com.evvalia.twozerotwo.util.GenderUtil;
import com.evvalia.twozerotwo.util.LoginUtil;
import com.evvalia.twozerotwo.util.NotificationUtil;
import com.evvalia.twozerotwo.util.PhotoUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ProfileActivity extends UbigNoActionBarForPhotoActivity {

    /**
     * Intent extra key for the MODE value; onCreate reads it as a Serializable, and a missing or
     * unknown value makes the activity toast join_fail_msg_3 and close immediately.
     */
    public static String INTENT_KEY_MODE_E = "INTENT_KEY_MODE_E";
    /**
     * Intent extra key for the Firebase UID; it is read only inside saveUserActivity, after the
     * server has accepted the join, and is then saved and used for the Firebase login.
     */
    public static String INTENT_KEY_FIREBASE_UID_S = "INTENT_KEY_FIREBASE_UID_S";

    /**
     * Value TextViews bound once in onCreate; showCountry, showAge, showLocal, showFavType and
     * showGender write the current StoreM values into them.
     */
    private TextView countryText, ageText, localText, favTypeText, genderText;
    /**
     * Sampled preview of the photo most recently returned by PhotoActivity; it is recycled and
     * cleared in onDestroy.
     */
    private Bitmap photoBitmap;
    /**
     * Server photo state: "I", "A" or "C" after showPhotoState, or null when there is no photo;
     * null makes showPhotoMenu skip the change/delete list, and "A" makes mOnClick check the
     * upload gap time first.
     */
    private String photoState = null;
    /**
     * URL of the current profile photo as given by the server; buildPhotoParams sends it when the
     * photo is deleted, and it is null whenever photoState is null.
     */
    private String photoUrl = null;

    /**
     * AQuery bound to this activity in onCreate; every view lookup by id in this class, including
     * the shared progress bar, goes through it.
     */
    private AQuery rootFinder;
    /**
     * Set once in onCreate from the intent; decides which rows are editable, whether finish may
     * close the screen and whether loadUserInfo validates user_info.
     */
    private MODE mode;

    protected final int imageWidth = 1;
    protected final int imageHeight = 1;
    /**
     * Gate for mOnClick: JOIN mode sets it at the end of onCreate, MODIFY mode only when a
     * loadUserInfo response reaches its display step, so a failed first load keeps every row
     * inert.
     */
    protected boolean loaded = false;

    /**
     * Registered as a field initializer so registration happens before the activity starts, as the
     * Activity Result API requires. Only RESULT_OK is handled: the photo row is shown, the file
     * PhotoActivity left at PhotoUtil.getImgFile is read at 60x60 sampling into the profile image,
     * and the upload starts.
     */
    ActivityResultLauncher<Intent> photoLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new
                   ActivityResultCallback<ActivityResult>() {
                       @Override
                       public void onActivityResult(ActivityResult result) {
                           if (result.getResultCode() == Activity.RESULT_OK) {
                               rootFinder.id(R.id.photoMenuRow).visible();
                               File file = PhotoUtil.getImgFile(ctx);
                               photoBitmap = BitmapUtil.readImageWithSampling(file.getAbsolutePath(), 60, 60);
                               rootFinder.id(R.id.profileImage).image(photoBitmap);

                               // When the image file does not exist, an info dialog is shown and
                               // no upload request is sent.
                               if (!file.exists()) {
                                   UbigUtil.infoDialog(ctx, getString(R.string.msg_fail_photo_file));
                                   return;
                               }
                               uploadProfilePhoto();
                           }
                       }
                   });

    // 이미지 업로드
    private void uploadProfilePhoto() {
        // Each network method in this class is wrapped in this check; when it fails, no request is
        // made and the progress bar is never shown.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {
            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "updateUserExtendPhoto.json";
            File file = PhotoUtil.getImgFile(ctx);
            // The image is sent as a multipart part named attach_img carrying the file's own name,
            // with the common parameters plus the stored country code as the other form fields.
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("attach_img", file.getName(), requestFile);


            Call<JSONObject> progressCall = r.postImgWithAuth(uri, body, buildCountryOnlyParams());

            // The shared progress bar is shown before the call is queued; both callbacks hide it
            // first, so it is hidden whatever the outcome.
            View itemView = rootFinder.id(R.id.progressBar).getView();
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    // The user info is reloaded before the body is checked, so the photo state on
                    // screen is refreshed even when the upload response reports failure.
                    loadUserInfo();

                    // A null body, a missing result object and SUCCESS false or absent all end in
                    // the same msg_fail_photo toast.
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_photo), Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject result = S3Response.optJSONObject("result");
                    if (result == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_photo), Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean success = result.optBoolean("SUCCESS", false);
                    if (!success) {
                        SToast.show(ctx, getString(R.string.msg_fail_photo), Toast.LENGTH_SHORT);
                        return;
                    }

                    // Reached only when result.SUCCESS is true; the confirmation dialog is shown
                    // and the user info reloaded once more.
                    UbigUtil.infoDialog(ctx, getString(R.string.alert_57), getString(R.string.alert_58));
                    // [정보] 업로드 후 사용자 정보를 다시 로드합니다.
                    loadUserInfo();
                }
            });
        }
    }
    // 가입 시 사용자 활동 정보 저장 후 Firebase 로그인
    private void saveUserActivity() {
        // Final step of the join flow, reached from saveProfile only after validateProfile passed;
        // the request carries the common parameters plus activity=true.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {
            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "saveUserActivityV3.json";
            Call<JSONObject> progressCall = r.postWithAuth(uri, buildActivityParams());

            View itemView = rootFinder.id(R.id.progressBar).getView();
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_SHORT);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );

                    // Unlike the upload, a null body gives msg_fail_save_profile and a missing
                    // result gives msg_fail_result, so the two failures can be told apart on
                    // screen.
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_save_profile), Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject result = S3Response.optJSONObject("result");
                    if (result == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_result), Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean success = result.optBoolean("SUCCESS", false);

                    if (success) {
                        // sb_info is optional; when present, its sb_id and sb_access_token are
                        // written to PrefSendbird, each stored as null when the field is absent.
                        if(result.optJSONObject("sb_info") != null){
                            JSONObject sbInfo = result.optJSONObject("sb_info");
                            PrefSendbird.writeString(ctx, "nunsortrnynhsgracssjwvqjuzr", sbInfo.optString("sb_id",null));
                            PrefSendbird.writeString(ctx, "fpqwhasthazzqbiqpielfvppcwb", sbInfo.optString("sb_access_token",null));
                        }

                        // This StoreM flag is set as soon as the server accepts the save, before
                        // the Firebase login starts, so it stays set even if that login later
                        // fails.
                        StoreM.putBoolean(ctx, "vovrcakbcrnylmdxmqwlakvbjbk", true);
                        // Taken from the launching intent; it is null when the extra was not
                        // supplied, and that value is saved and passed on unchanged.
                        final String firebaseUID = getIntent().getStringExtra(INTENT_KEY_FIREBASE_UID_S);

                        // firebase 사용을 위한 UID 저장.
                        StoreFirebaseUID.save(ctx, firebaseUID);

                        // cur_ser_tm falls back to -1 when the server omits it, and the stored IDS
                        // value falls back to -1 as well; both go to setFirebaseLogin with the
                        // UID.
                        Long serverTime = result.optLong("cur_ser_tm", -1);
                        int ids = StoreIDS.get(ctx, -1);
                        ApplicationClass.getInstance().setFirebaseLogin(firebaseUID, ids, serverTime, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // On success the login-changed listener is registered, a second
                                // StoreM flag and the current time are stored, and goSubMain
                                // leaves this screen; on failure the error is logged and toasted
                                // and the user stays here to retry with the save button.
                                if (task.isSuccessful()) {

                                    ApplicationClass.getInstance().setFirebaseLoginChangedListener();

                                    StoreM.putBoolean(ctx, "frpjspisydkxhuwlorigebscakq", true);
                                    StoreM.putLong(ctx, "vttkcctmwtsdpxbngsmpfubfwjo", TimeUtil.getCurTimeInMillis());
                                    ApplicationClass.getInstance().goSubMain(ProfileActivity.this);
                                } else {
                                    CLog.e("saveUserActivityInfo내의 ApplicationClass.getInstance().setFirebaseLogin - onComplete에서 오류 발생 :"
                                            + task.getException().getLocalizedMessage());
                                    SToast.show(ctx, getString(R.string.msg_fail_firebase_login), Toast.LENGTH_LONG);
                                }
                            }
                        } );
                    } else {
                        // The server answered but refused the join, so only the join-failure
                        // dialog appears and nothing is stored.
                        UbigUtil.infoDialog(ctx, getString(R.string.msg_fail_join));
                    }
                }
            });
        }
    }

    // 프로필 사진 메뉴 선택 시
    private void showPhotoMenu() {
        // A null photoState means there is no photo to change or delete, so the camera/gallery
        // choice opens directly.
        if (photoState == null) {
            // 사진이 등록되어 있지 않다면 바로 사진 업로드 선택 진행
            showPhotoSourceDialog();
        } else {
            // List index 0 leads to choosing a new photo and index 1 to deleting the current one;
            // the order of these two strings must match the switch in onDismiss.
            ArrayList<HkDialogListData> datas = HkDialogListData.createHkDialogListDatas(new String[]{
                    getString(R.string.alert_49), getString(R.string.alert_50)
            });

            new HkDialog().showListDialog(ctx, true, null, datas, new HkDialogOnItemClickListener() {
                @Override
                protected void handleItemClick(HkDialog hkDialog, HkDialogListData hkDialogListData, View v, int which) {
                    // The clicked index travels through the dismiss Bundle, so the action runs
                    // from onDismiss after the list has closed rather than inside the click
                    // handler.
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", which);
                    hkDialog.dismiss(bundle);
                }
            }, null, null, null, null, null, null, new HkDialogOnDismissListener() {
                @Override
                protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType type) {

                }

                @Override
                public void onDismiss(HkDialog result, Bundle bundle) {
                    int position = bundle.getInt("position");
                    switch (position) {
                        case 0:
                            showPhotoSourceDialog();
                            break;
                        case 1:
                            deleteProfilePhoto();
                            break;
                    }
                }
            });
        }
    }
    // 사진이 없을 때의 UI 설정
    private void resetPhotoView() {
        // Puts the photo area back to its no-photo look and clears photoState and photoUrl, which
        // makes the next photo tap skip the change/delete menu.
        rootFinder.id(R.id.rejectReasonLayout).gone();
        rootFinder.id(R.id.photoStateText).text("");
        rootFinder.id(R.id.profileImage).image(R.drawable.ic_photo_default);
        rootFinder.id(R.id.photoProgressBar).gone();
        photoState = null;
        photoUrl = null;
    }
    // 포토상태에 따른 UI 설정
    private void showPhotoState(JSONObject on) {
        // Both values fall back to "" when the JSON lacks them; only "I", "A" and "C" are kept,
        // and any other value is turned back into null further down.
        photoState = on.optString("photo_state", "");
        photoUrl = on.optString("photo", "");

        String photoStr = null;

        // Each known state sets its own label, colour and remote URL; "C" additionally shows the
        // reject reason, but only when photo_reject_reason is non-empty.
        if ("I".equals(photoState)) {
            rootFinder.id(R.id.photoProgressBar).visible();
            rootFinder.id(R.id.photoStateText).text(" [" + getString(R.string.alert_61) + "]");
            rootFinder.id(R.id.rejectReasonLayout).gone();
            rootFinder.id(R.id.photoStateText).textColor(UbigUtil.getColor(ctx, R.color.HkOrange));
            photoStr = UbigUtil.getProfileImgUrl(photoUrl);
        } else if ("A".equals(photoState)) {
            rootFinder.id(R.id.photoProgressBar).visible();
            rootFinder.id(R.id.photoStateText).text(" [" + getString(R.string.alert_60) + "]");
            rootFinder.id(R.id.rejectReasonLayout).gone();
            rootFinder.id(R.id.photoStateText).textColor(ColorUtil.getColorPrimary(this));
            photoStr = UbigUtil.getProfileImgUrl(photoUrl);
        } else if ("C".equals(photoState)) {
            rootFinder.id(R.id.photoProgressBar).visible();
            rootFinder.id(R.id.photoStateText).text(" [" + getString(R.string.alert_59) + "]");
            String rejectReason = on.optString("photo_reject_reason", "");
            if (rejectReason.isEmpty()) {
                // 보류이유를 감춤.
                rootFinder.id(R.id.rejectReasonLayout).gone();
            } else {
                rootFinder.id(R.id.rejectReasonLayout).visible();
                rootFinder.id(R.id.rejectReasonText).text(on.optString("photo_reject_reason", ""));
            }
            rootFinder.id(R.id.photoStateText).textColor(ColorUtil.getColorAccent(this));
            photoStr = UbigUtil.getProfileImgUrl(photoUrl);
        } else {
            // For an unknown state photoStr stays null, so the default drawable is loaded below
            // without the rounded-corner transform.
            rootFinder.id(R.id.photoStateText).text("");
            // 진행바와 보류이유를 감춤.
            rootFinder.id(R.id.photoProgressBar).gone();
            rootFinder.id(R.id.rejectReasonLayout).gone();

            photoState = null;
            photoUrl = null;
        }
        // The photo progress bar is shown here in every branch and hidden only by Picasso's
        // onSuccess; onError leaves it as is while the ic_error drawable is shown.
        final ProgressBar progressBar = findViewById(R.id.photoProgressBar);
        progressBar.setVisibility(View.VISIBLE);


        final ImageView profileImage = (ImageView) findViewById(R.id.profileImage);
        Picasso picasso = PicassoUtil.getPicasso(ctx);
        RequestCreator creator;
        if (photoStr != null) {
            creator = picasso.load(photoStr);
            // Rounded corners with radius 20 and margin 20 are applied only to remote photos, not
            // to the default drawable.
            creator.transform( new RoundedCornersTransformation(20, 20) );
        } else {
            creator = picasso.load(R.drawable.ic_photo_default);
        }
        creator.error(R.drawable.ic_error).into(profileImage, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {}
        });
    }
    // 사용자 나이정보를 화면에 표시.
    private void showAge() {
        // -1 is the "never set" value, shown as R.string.none; any other stored age is shown as
        // its number, so 25 becomes "25".
        int age = StoreM.getInt(ctx, "fijnnyuekbgyvqybowevvigqthu", -1);
        String ageStr = -1 == age ? getString(R.string.none) : age + "";
        ageText.setText(ageStr);

    }
    // 사용자 국적정보를 화면에 표시.
    private void showCountry() {
        // When no country is stored, the none string itself is passed to getCountryName; an empty
        // name coming back is also shown as R.string.none.
        String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", getString(R.string.none));
        String countryStr = UbigUtil.getCountryName(ctx, countryCode);
        if ("".equals(countryStr)) {
            countryStr = getString(R.string.none);
        }
        countryText.setText(countryStr);
    }

    // 선호 타입을 화면에 표시 (기본값 ALL)
    private void showFavType() {
        // An unset favourite type is shown as the ALL entry; validateProfile writes "ALL" into the
        // store when it finds the value empty.
        String favType = StoreM.getString(ctx, "xegbpvrmjzkwufmcbszizortfmi", "ALL");
        String favTypeStr = UbigUtil.getFavTypeStr(ctx, favType);
        favTypeText.setText(favTypeStr);
    }

    // 사용자 성별정보를 화면에 표시.
    private void showGender() {
        // -1 means no gender has been stored and shows R.string.none; any other code is turned
        // into text by GenderUtil.
        int gender = StoreM.getInt(ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1);
        String genderStr = -1 == gender
                ? getString(R.string.none)
                : GenderUtil.getGenderTypeStr(ctx, gender);
        genderText.setText(genderStr);
    }
    // 사용자 지역정보를 화면에 표시.
    private void showLocal() {
        // An empty stored local is also shown as R.string.none; updateUserInfo writes "" here
        // whenever the country changes, so the area then reads as none until a new one is picked.
        String locationStr = StoreM.getString(ctx, "ildxjalxyuqatkxajnzcjkgijol", getString(R.string.none));
        if ("".equals(locationStr)) {
            locationStr = getString(R.string.none);
        }
        localText.setText(locationStr);
    }
    // 사용자가 팝업창에서 '나이'를 선택했을 때 값 변경 과정
    private void pickAge() {
        // Fills 62 entries with the ages 18 through 79: index 0 is "18" and index 61 is "79", and
        // the loop stops at j = 80 just as i reaches the array length of 62.
        int i = 0;

        final String[] items = new String[62];
        for (int j = 18; j < 80; j++, i++)
            items[i] = j + "";


        ArrayList<HkDialogListData> datas = HkDialogListData.createHkDialogListDatas(items);

        new HkDialog().showListDialog(ctx, true, getString(R.string.title_age), datas, new HkDialogOnItemClickListener() {
            @Override
            protected void handleItemClick(HkDialog hkDialog, HkDialogListData hkDialogListData, View v, int which) {
                // The chosen index is handed to onDismiss through the Bundle, where it picks the
                // age string from items.
                Bundle bundle = new Bundle();
                bundle.putInt("position", which);
                hkDialog.dismiss(bundle);
            }
        }, null, null, null, null, null, null, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType type) {
            }

            @Override
            public void onDismiss(HkDialog result, Bundle bundle) {
                int position = bundle.getInt("position");
                // The age goes to the server as a string, and every other field argument is null,
                // so only age is added to the request parameters.
                String ageStr = items[position];
                updateUser(null, ageStr, null, null);
            }
        });
    }
    // 사용자가 팝업창에서 '국가'를 선택했을 때 값 변경 과정
    private void pickCountry() {
        // The list shows country display names; the chosen name goes to confirmCountry, which
        // turns it into a code only after the user confirms.
        final String[] items = getResources().getStringArray(R.array.countries);


        ArrayList<HkDialogListData> datas = HkDialogListData.createHkDialogListDatas(items);

        new HkDialog().showListDialog(ctx, true, getString(R.string.title_country), datas, new HkDialogOnItemClickListener() {
            @Override
            protected void handleItemClick(HkDialog hkDialog, HkDialogListData hkDialogListData, View v, int which) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", which);
                hkDialog.dismiss(bundle);
            }
        }, null, null, null, null, null, null, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType type) {
            }

            @Override
            public void onDismiss(HkDialog result, Bundle bundle) {
                int position = bundle.getInt("position");
                String countryStr = items[position];
                confirmCountry(countryStr);
            }
        });
    }
    // 팝업창에서 '국가'를 선택하고 '예'를 선택했을 때 값 변경 과정
    private void confirmCountry(final String country) {
        String title = getString(R.string.title_country);
        // The confirmation text is formatted with the chosen country name so the user sees exactly
        // what will be saved.
        String msg = getString(R.string.join_step_1_confirm_msg, country);
        String positiveButton = getString(R.string.positiveBtn);

        new HkDialog().showDialog(ctx, true, title, msg, positiveButton, new HkDialogOnClickListener() {

            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle input) {
                // Besides the new code, an empty local is sent, and updateUserInfo also clears the
                // stored local when the server returns a country code, so a city from the previous
                // country does not remain.
                String countryCode = UbigUtil.getCountryCode(ctx, country);

                updateUser(countryCode, null, "", null);
                hkDialog.dismiss();
            }
        }, getString(R.string.negativeBtn), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle input) {
                hkDialog.dismiss();
            }
        });
    }
    // 선호 타입 값 변경
    private void pickFavType() {
        // Unlike the other pickers, the choice is handled in the item click itself without a
        // dismiss listener: the array is read again, the display string mapped to a code, and only
        // fav_type is sent.
        final String[] items = getResources().getStringArray(R.array.favTypes);


        ArrayList<HkDialogListData> datas = HkDialogListData.createHkDialogListDatas(items);

        new HkDialog().showListDialog(ctx, true, getString(R.string.favType), datas, new HkDialogOnItemClickListener() {
            @Override
            protected void handleItemClick(HkDialog hkDialog, HkDialogListData hkDialogListData, View v, int which) {

                String favTypeStr = getResources().getStringArray(R.array.favTypes)[which];
                String favType = UbigUtil.getFavTypeCode(ctx, favTypeStr);
                updateUser(null, null, null, favType);

                hkDialog.dismiss();

            }
        });
    }
    //성별 값 변경
    private void pickGender() {
        // The none entry is offered as a choice too; GenderUtil.getGenderTypeCode maps the chosen
        // text back to a code.
        final String[] items = {getString(R.string.male), getString(R.string.female), getString(R.string.none)};

        // 정보수정 시 성별이 이미 설정되어 있으면 변경 불가
        if (mode == MODE.MODIFY) {
            // In MODIFY mode a stored gender of 10 or 20 blocks any change with alert_63; -1 or
            // any other stored value lets the picker open, and JOIN mode never blocks.
            int gender = StoreM.getInt(ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1);
            if (gender == 10 || gender == 20) {
                UbigUtil.infoDialog(ctx, getString(R.string.alert_63));
                return;
            }
        }
        // 성별 선택할 때 팝업 메세지 구성
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(ctx, R.style.AppTheme_AlertDialogStyle_Gender);
        dialogbuilder.setTitle(getString(R.string.alert_70));
        dialogbuilder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String gen = items[id];
                int genderType = GenderUtil.getGenderTypeCode(ctx, gen);

                // Only the gender is sent; if getGenderTypeCode returns -1, buildUpdateParams
                // leaves gender out entirely and the request carries just the common parameters.
                updateUserInfo(null, null, null, null, genderType);
            }
        });

        AlertDialog dialog = dialogbuilder.create();
        dialog.show();
    }
    // 선택한 국가의 도시를 선택하는 과정.
    private void pickCity() {
        // A local area can only be chosen once a country is stored, because the city list is
        // requested for that country code.
        String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        if ("".equals(countryCode)) {
            UbigUtil.infoDialog(ctx, getString(R.string.alert_72));
            return;
        }

        loadCityList(countryCode);
    }
    // 로그아웃 과정
    private void confirmLogout() {
        String title = getString(R.string.logoutBtn);
        String msg = getString(R.string.alert_38);
        String positiveButton = getString(R.string.logoutBtn);

        // Positive starts LoginUtil.logoutWithProgress for this activity; negative only closes the
        // dialog.
        new HkDialog().showDialog(ctx, true, title, msg, positiveButton, new HkDialogOnClickListener() {

            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle input) {
                LoginUtil.logoutWithProgress(ProfileActivity.this, true);

            }
        }, getString(R.string.negativeBtn), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle input) {
                hkDialog.dismiss();
            }
        });
    }
    // 사진 업로드 안내 후 카메라/갤러리 선택
    private void showPhotoSourceDialog() {
        // The image file at PhotoUtil's location is removed before a new source is chosen, so the
        // existence check in photoLauncher concerns the file produced by this round.
        PhotoUtil.removeImgFile(ctx);

        String title = getString(R.string.update_photo_1);
        String msg = getString(R.string.update_photo_2);
        String positiveButton = getString(R.string.positiveBtn);

        new HkDialog().showDialog(ctx, true, title, msg, positiveButton, new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View v, HkDialog hkDialog, Bundle input) {
                hkDialog.dismiss();
            }
        }, null, null, null, null, new HkDialogOnDismissListener() {
            @Override
            protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType result) {
                // Only the POSITIVE outcome opens the source list; index 0 opens the camera and
                // index 1 the gallery, and the list closes after either choice.
                switch (result) {
                    case POSITIVE:
                        ArrayList<HkDialogListData> datas = HkDialogListData.createHkDialogListDatas(new String[]{
                                getString(R.string.alert_67), getString(R.string.alert_68)
                        });

                        new HkDialog().showListDialog(ctx, true, getString(R.string.title_photo), datas,
                                new HkDialogOnItemClickListener() {
                                    @Override
                                    protected void handleItemClick(HkDialog hkDialog, HkDialogListData hkDialogListData, View v, int which) {
                                        switch (which) {
                                            case 0:
                                                openCamera();
                                                break;
                                            case 1:
                                                openGallery();
                                                break;
                                        }
                                        hkDialog.dismiss();
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }
        });
    }
    // 선택한 지역 정보 저장
    private void updateLocal(String countryCode, String location) {
        // Saves the picked city; on success both data.country_code and data.name must be non-empty
        // before the store and display are updated.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {
            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "updateLocal.json";
            Call<JSONObject> progressCall = r.postWithAuth(uri, buildLocalParams(countryCode, location));

            View itemView = rootFinder.id(R.id.progressBar).getView();
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_save_profile), Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject result = S3Response.optJSONObject("result");
                    if (result == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_result), Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean success = result.optBoolean("SUCCESS", false);

                    if (!success) {
                        SToast.show(ctx, getString(R.string.msg_fail_save_profile), Toast.LENGTH_SHORT);
                        return;
                    }

                    JSONObject data = result.optJSONObject("data");

                    String country_code = data.optString("country_code", "");
                    String name = data.optString("name", "");

                    // If either returned field is empty, nothing is stored and the local area
                    // shown stays as it was.
                    if ("".equals(country_code) || "".equals(name)) {
                        return;
                    }

                    StoreM.putString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", country_code);

                    StoreM.putString(ctx, "ildxjalxyuqatkxajnzcjkgijol", name);
                    // 화면에 지역을 표시.
                    showLocal();

                }
            });
        }
    }

    /**
     * Convenience form for every field except gender: passing -1 makes buildUpdateParams leave
     * gender out of the request.
     */
    private void updateUser(String countryCode, String age, String local, String favType) {
        updateUserInfo(countryCode, age, local, favType, -1);
    }
    // 국적, 나이, 지역, 선호 타입, 성별 등 사용자 정보 업데이트.
    private void updateUserInfo(String countryCode, String age, String local, String favType, int genderType) {
        // Null arguments and a gender of -1 are left out of the request; afterwards each field in
        // the response data is stored and redrawn only when present, so one call can update any
        // subset.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {
            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "updateUser.json";
            Call<JSONObject> progressCall = r.postWithAuth(uri, buildUpdateParams(countryCode, age, local, favType, genderType));

            View itemView = rootFinder.id(R.id.progressBar).getView();
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_save_profile), Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject result = S3Response.optJSONObject("result");
                    if (result == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_result), Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean success = result.optBoolean("SUCCESS", false);

                    if (!success) {
                        SToast.show(ctx, getString(R.string.msg_fail_save_profile), Toast.LENGTH_SHORT);
                        return;
                    }

                    JSONObject data = result.optJSONObject("data");

                    // optString without a default gives "" for a missing key, which is why the
                    // country is compared with "" below.
                    String country_code = data.optString("country_code");
                    int age_t = data.optInt("age", -1);
                    String fav_type = data.optString("fav_type", "");
                    int gender_type = data.optInt("gender", -1);


                    // A new country makes the stored local invalid, so it is cleared to "" and
                    // both the country and local rows are redrawn.
                    if (!"".equals(country_code)) {
                        StoreM.putString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", country_code);
                        StoreM.putString(ctx, "ildxjalxyuqatkxajnzcjkgijol", "");

                        // country_code가 바뀌었기 때문에 화면에 표시된 국가, 지역을 갱신
                        showCountry();
                        showLocal();
                    }

                    // -1 stands for "not in the response" for both gender and age, so those stored
                    // values stay untouched.
                    if (-1 != gender_type) {
                        StoreM.putInt(ctx, "xnzdxkdzvmccrlphzyzlssynqzg", gender_type);
                        showGender();
                    }

                    if (-1 != age_t) {
                        StoreM.putInt(ctx, "fijnnyuekbgyvqybowevvigqthu", age_t);
                        // 화면의 나이정보를 표시
                        showAge();
                    }

                    if (!"".equals(fav_type)) {
                        StoreM.putString(ctx, "xegbpvrmjzkwufmcbszizortfmi", fav_type);
                        // 화면의 선호 정보를 표시
                        showFavType();
                    }
                }
            });
        }
    }
    // '국적', '나이', '지역'을 모두 선택하였는지 여부를 체크
    private boolean validateProfile() {
        // Country, age and local are required; an empty favourite type is filled with "ALL"
        // instead of failing, and gender is not checked at all.
        String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        int age = StoreM.getInt(ctx, "fijnnyuekbgyvqybowevvigqthu", -1);
        String location = StoreM.getString(ctx, "ildxjalxyuqatkxajnzcjkgijol", "");
        String favType = StoreM.getString(ctx, "xegbpvrmjzkwufmcbszizortfmi", "");
        boolean valid = true;
        String invalidInfo = "";
        // Missing labels are collected in order; for example, with the country set but age -1 and
        // local "", invalidInfo becomes the age title then the Local label, each wrapped in
        // brackets.
        if ("".equals(countryCode)) {
            invalidInfo += "[" + getString(R.string.Country) + "]";
            valid = false;
        }
        if (-1 == age) {
            invalidInfo += "[" + getString(R.string.title_age) + "]";
            valid = false;
        }
        if ("".equals(location)) {
            invalidInfo += "[" + getString(R.string.Local) + "]";
            valid = false;
        }
        if ("".equals(favType)) {
            StoreM.putString(ctx, "xegbpvrmjzkwufmcbszizortfmi", "ALL");

        }

        if (!valid) {
            // A single dialog lists every missing field through alert_65; the caller receives
            // false and stops its save or close.
            new HkDialog().showDialog(ctx, true, null, getString(R.string.alert_65, invalidInfo), getString(R.string.positiveBtn), new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View v, HkDialog hkDialog, Bundle input) {
                    hkDialog.dismiss();
                }
            });
        }
        return valid;
    }
    // 선택한 국가의 도시정보를 로드해오는 작업
    private void loadCityList(final String countryCode) {
        // Asks the server for the cities of countryCode and turns resultList into a pick list; a
        // null body gives alert_1 and a missing resultList gives msg_fail_result.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {
            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "getCityList.json";
            Call<JSONObject> progressCall = r.postWithAuth(uri, buildCountryParams(countryCode));


            View itemView = rootFinder.id(R.id.progressBar).getView();
            // 데이터를 가져오는 과정에서 progressbar 표시
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONArray resultList = S3Response.optJSONArray("resultList");
                    if (resultList == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_result), Toast.LENGTH_SHORT);
                        return;
                    }


                    // The items array is sized from resultList, and each city's name, or "" when
                    // absent, becomes one list entry in server order.
                    final String[] items = new String[resultList.length()];
                    for (int i = 0; i < resultList.length(); i++) {
                        JSONObject o = resultList.optJSONObject(i);

                        items[i] = o.optString("name", "");
                    }

                    ArrayList<HkDialogListData> listDatas = HkDialogListData.createHkDialogListDatas(items);

                    new HkDialog().showListDialog(ctx, true, getString(R.string.Local), listDatas,
                            new HkDialogOnItemClickListener() {
                                @Override
                                protected void handleItemClick(HkDialog hkDialog, HkDialogListData hkDialogListData, View v, int which) {
                                    // The country code is read again from the store at click time,
                                    // not taken from the loadCityList argument, and the chosen
                                    // name goes to updateLocal.
                                    String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
                                    updateLocal(countryCode, items[which]);
                                    hkDialog.dismiss();
                                }
                            });
                }
            });
        }
    }

    /**
     * Every build method starts from COMDATA.getComParam(ctx) and adds only the fields its
     * endpoint needs; this one adds market "google" for the gap-time check.
     */
    private Map buildMarketParams(){
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("market", "google");
        return params;
    }

    private Map buildPhotoParams(){
        Map<String, Object> params = COMDATA.getComParam(ctx);
        // Uses the current photoUrl, which is null after resetPhotoView or an unknown photo state.
        params.put("photo", photoUrl);
        return params;
    }

    private Map buildCountryParams(String countryCode){
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("country_code", countryCode);
        return params;
    }

    /**
     * Parameters for getUserFullInfoV1: the stored country code ("" when unset), the app UUID (""
     * when unset) and DeviceInfo's encrypted device id.
     */
    private Map buildUserParams(){
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("country_code", StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        params.put("app_uuid", StoreAPPUUID.get(ctx, ""));
        params.put("enDID", DeviceInfo.encryptDeviceID(ctx));
        return params;
    }

    private Map buildLocalParams(String countryCode, String location){
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("country_code", countryCode);
        params.put("local", location);
        return params;
    }

    /**
     * Only non-null strings and a gender other than -1 are added; for example updateUser(null,
     * "25", null, null) sends the common parameters plus age "25", and confirmCountry sends
     * country_code plus an empty local.
     */
    private Map buildUpdateParams(String countryCode, String age, String local, String favType, int gen){

        Map<String, Object> params = COMDATA.getComParam(ctx);
        if (countryCode != null) {
            params.put("country_code", countryCode);
        }
        if (null != age) {
            params.put("age", age);
        }
        if (null != local) {
            params.put("local", local);
        }
        if (null != favType) {
            params.put("fav_type", favType);
        }
        if (-1 != gen) {
            params.put("gender", gen);
        }

        return params;
    }

    /**
     * activity=true is the only addition for saveUserActivityV3.
     */
    private Map buildActivityParams(){
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("activity", true);
        return params;
    }

    /**
     * The photo upload form carries just the stored country code, "" when none is stored.
     */
    private Map buildCountryOnlyParams(){
        Map<String, Object> params = COMDATA.getComParam(ctx);
        params.put("country_code", StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", ""));
        return params;
    }

    // 서버에서 사용자 정보와 프로필 사진 정보를 받아 화면에 표시
    private void loadUserInfo() {
        // Fetches user_info and profile_photo_info and redraws the screen; it is used at MODIFY
        // start-up and after photo upload or delete in either mode, and it sets loaded once the
        // display step is reached.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {

            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "getUserFullInfoV1.json";
            // 현재 사용자 정보를 받기 위한 parameter.
            Call<JSONObject> progressCall = r.postWithAuth(uri, buildUserParams());


            View itemView = rootFinder.id(R.id.progressBar).getView();
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_SHORT);
                        return;
                    }

                    JSONObject result = S3Response.optJSONObject("result");
                    if (result == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_result), Toast.LENGTH_SHORT);
                        return;
                    }

                    // When the server flags the Firebase ID token as invalid, the user is logged
                    // out and nothing on screen is updated.
                    if (result.optBoolean(ConnResultKey.INVALID_FIREBASE_ID_TOKEN_B, false)) {
                        LoginUtil.logoutWithProgress(ProfileActivity.this, true);
                        return;
                    }


                    // user info 받기
                    JSONObject userInfoJsonObj = result.optJSONObject("user_info");
                    // photo info 받기
                    JSONObject photoJsonObj = result.optJSONObject("profile_photo_info");

                    // Only MODIFY mode validates user_info: a missing object, or an empty country,
                    // local or fav type, or age -1, logs the device out; otherwise all five values
                    // are copied into StoreM, gender included even when it is -1.
                    if (mode == ProfileActivity.MODE.MODIFY) {
                        if (userInfoJsonObj == null) {
                            // 정보수정 시 사용자 정보가 없으면 강제로 로그아웃 시킨다.
                            LoginUtil.logoutForDevice(true);
                            return;
                        } else {
                            String countryCode = userInfoJsonObj.optString("country_code", "");
                            int age = userInfoJsonObj.optInt("age", -1);
                            String local = userInfoJsonObj.optString("local", "");
                            String favType = userInfoJsonObj.optString("fav_type", "");
                            int gender = userInfoJsonObj.optInt("gender", -1);

                            if (countryCode.equals("") || age == -1 || local.equals("") || favType.equals("")) {
                                LoginUtil.logoutForDevice(true);
                                return;
                            } else {
                                StoreM.putString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", countryCode);
                                StoreM.putInt(ctx, "fijnnyuekbgyvqybowevvigqthu", age);

                                StoreM.putString(ctx, "ildxjalxyuqatkxajnzcjkgijol", local);
                                StoreM.putString(ctx, "xegbpvrmjzkwufmcbszizortfmi", favType);
                                StoreM.putInt(ctx, "xnzdxkdzvmccrlphzyzlssynqzg", gender);

                                // The logout row is shown only after user info has loaded in
                                // MODIFY mode; its text is wrapped in an HTML underline tag and
                                // converted back through UbigUtil.fromHtml.
                                rootFinder.id(R.id.logoutRow).visible();
                                TextView logoutTextView = rootFinder.id(R.id.logoutText).getTextView();

                                logoutTextView.setText(UbigUtil.fromHtml("<u>" + logoutTextView.getText().toString() + "</u>"));

                            }
                        }
                    }

                    // No photo object, or one whose photo field is empty, resets the photo area;
                    // otherwise the state and image are shown from that object.
                    if (photoJsonObj == null) {
                        // 사진 정보가 없으면 사진 관련 화면을 초기화하고 default 사진을 설정한다.
                        resetPhotoView();
                    } else {
                        String photo = photoJsonObj.optString("photo", "");
                        if (!"".equals(photo)) {
                            showPhotoState(photoJsonObj);
                        } else {
                            // 사진 정보가 없으면 사진 관련 화면을 초기화하고 default 사진을 설정한다.
                            resetPhotoView();
                        }
                    }

                    // All five rows are redrawn from StoreM; in JOIN mode this shows the locally
                    // stored values, since the user_info block above is skipped there.
                    showCountry();
                    showAge();
                    showLocal();
                    showFavType();
                    showGender();

                    // 초기화가 끝나야 화면의 클릭을 처리함
                    loaded = true;
                }
            });
        }
    }



    /**
     * The gallery is opened by calling onPermissionGranted directly with the gallery type string
     * that PhotoActivity receives.
     */
    protected void openGallery() {
        onPermissionGranted("gellary");
    }

    /**
     * Starts PhotoActivity with the chosen type through photoLauncher, so the result comes back to
     * the launcher callback; setFirstCall(true) is set on PhotoActivity before the launch.
     */
    @Override
    protected void onPermissionGranted(String type) {
        Intent intent = new Intent();
        intent.setClass(this, PhotoActivity.class);
        intent.putExtra("type", type);

        PhotoActivity.setFirstCall(true);
        cStartActivity(intent, photoLauncher);
    }

    @Override
    protected void openCamera() {
        super.openCamera();
    }

    /**
     * Every close request, including the toolbar home button, passes through here: an invalid
     * profile shows the missing-field dialog and stays open, and JOIN mode never closes this way,
     * so a new user can only leave through the save flow.
     */
    @Override
    public void finish() {
        boolean valid = validateProfile();
        if (!valid) return;

        // 초기 회원가입 시에는 화면을 닫지 않음
        if (mode == ProfileActivity.MODE.MODIFY) {
            setResult(Activity.RESULT_OK);
            super.finish();
        }
    }

    /**
     * Dispatches row taps by view id; it returns early while UbigUtil.overlapTouch() is true and
     * before loaded is set.
     */
    public void mOnClick(View v) {
        if (UbigUtil.overlapTouch()) return;
        if (!loaded) return;

        switch (v.getId()) {
            case R.id.agesRow: // 나이 변경을 하는 과정
                // Age can only be picked once a country is stored, and alert_72 is shown
                // otherwise.
                if ("".equals(StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", ""))) {
                    UbigUtil.infoDialog(ctx, getString(R.string.alert_72));
                    return;
                }
                pickAge();
                break;
            case R.id.countryRow:
                // Only JOIN mode may choose a country; in MODIFY mode a missing country leads to a
                // support-mail dialog, and an existing one just shows alert_71, so it cannot be
                // changed here.
                if (mode == ProfileActivity.MODE.JOIN)
                    pickCountry();
                else if (mode == ProfileActivity.MODE.MODIFY) {
                    if (StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "").equals("")) {
                        // 국가 정보가 없으면 고객센터 메일 안내
                        new HkDialog().showDialog(ctx,
                                true,
                                getString(R.string.MailTitle) + "[CODE=210]",
                                getString(R.string.alert_73),
                                getString(R.string.alert_101),
                                new HkDialogOnClickListener() {
                                    @Override
                                    protected void handleClick(View view, HkDialog hkDialog, Bundle bundle) {
                                        hkDialog.dismiss();
                                    }
                                }, null, null, null, null,
                                new HkDialogOnDismissListener() {
                                    @Override
                                    protected void handleDismiss(HkDialog hkDialog, HkDialog.HKDialogSelectedButtonType dialogResult) {
                                        // Only POSITIVE opens the mail composer through
                                        // UbigUtil.goGMailWithUserInfoDialog; any other outcome
                                        // just closes the dialog.
                                        switch (dialogResult) {
                                            case POSITIVE:
                                                UbigUtil.goGMailWithUserInfoDialog(ctx, getString(R.string.alert_101), getString(R.string.contactString));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    } else {
                        UbigUtil.infoDialog(ctx, getString(R.string.alert_71));
                    }
                }
                break;
            case R.id.favTypeRow:
                pickFavType();
                break;

            case R.id.genderRow:
                pickGender();
                break;
            case R.id.localRow: // 도시를 선택하는 과정
                pickCity();
                break;
            case R.id.photoMenuRow: // 사진을 업로드 하는 과정
                // In JOIN mode a photo may be added only after age, country and local are stored;
                // otherwise the Profile_1 message is shown.
                if (mode == ProfileActivity.MODE.JOIN) {
                    int age = StoreM.getInt(ctx, "fijnnyuekbgyvqybowevvigqthu", -1);
                    String countryCode = StoreM.getString(ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "");
                    String locationStr = StoreM.getString(ctx, "ildxjalxyuqatkxajnzcjkgijol", "");
                    if (-1 == age || "".equals(countryCode) || "".equals(locationStr)) {
                        UbigUtil.infoDialog(ctx, getString(R.string.title_photo), getString(R.string.Profile_1));
                        return;
                    }

                    showPhotoMenu();
                } else if (mode == ProfileActivity.MODE.MODIFY) {
                    // In MODIFY mode a photo in state "A" first goes through the server-side
                    // gap-time check; any other state opens the menu at once.
                    if ("A".equals(photoState)) {
                        //이미 A 상태인 경우 메뉴 팝업 전 업로드 제한 시간 확인
                        checkPhotoGapTime();
                    } else {
                        showPhotoMenu();
                    }
                }
                break;
            case R.id.saveBtn:
                saveProfile();
                break;
            case R.id.logoutText:
                confirmLogout();
                break;
        }
    }
    // 포토 업로드 제한 시간 확인 후 사진 메뉴 표시.
    private void checkPhotoGapTime() {
        // Asks the server how long ago the last photo was registered. A missing result opens the
        // menu directly; otherwise the remaining wait is 360 minus past_minute, so past_minute 100
        // leaves 260 minutes and shows the wait dialog, 360 or more opens the menu, and an absent
        // value (-1) leaves 361 minutes and also shows the wait dialog.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {
            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "checkRegProfileGapTime.json";
            Call<JSONObject> progressCall = r.postWithAuth(uri, buildMarketParams());


            View itemView = rootFinder.id(R.id.progressBar).getView();
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject result = S3Response.optJSONObject("result");
                    if (result == null) {
                        // result가 없으면 바로 업로드 메뉴를 띄운다.
                        showPhotoMenu();
                    } else {
                        int pastMinute = result.optInt("past_minute", -1);
                        int minuteLimit = 360;

                        int remainMinute = minuteLimit - pastMinute;
                        if (remainMinute > 0) {
                            UbigUtil.infoDialog(ctx, getString(R.string.title_photo), getString(R.string.photo_upload_wait_msg, UbigUtil.transferStrTimeByMinute(ctx, remainMinute)));
                        } else {
                            showPhotoMenu();
                        }
                    }
                }
            });
        }
    }

    /**
     * Frees the preview bitmap's pixel memory and drops the reference; it is safe to call when no
     * photo was picked.
     */
    private void recyclePhotoBitmap() {
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }
    // 사용자 프로필 이미지 지우기
    private void deleteProfilePhoto() {
        // Sends the current photoUrl for deletion; only a response with result.SUCCESS true
        // triggers loadUserInfo, which redraws the photo area from the server's new state.
        if (UbigUtil.isConnectedNetwork(ctx, true)) {
            Retrofit retro = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);
            RetrofitService r = retro.create(RetrofitService.class);

            String uri = "deleteUserExtendPhoto.json";
            Call<JSONObject> progressCall = r.postWithAuth(uri, buildPhotoParams());


            View itemView = rootFinder.id(R.id.progressBar).getView();
            RetrofitUtil.showProgressBar((ProgressBar) itemView);

            progressCall.enqueue(new retrofit2.Callback<JSONObject>() {
                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    CLog.d("network error reason:" + t.getMessage());
                    SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_LONG);
                }

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    RetrofitUtil.hideProgressBar( (ProgressBar) rootFinder.id(R.id.progressBar).getView() );
                    JSONObject S3Response = response.body();
                    if (S3Response == null) {
                        SToast.show(ctx, getString(R.string.alert_1), Toast.LENGTH_SHORT);
                        return;
                    }
                    JSONObject result = S3Response.optJSONObject("result");
                    if (result == null) {
                        SToast.show(ctx, getString(R.string.msg_fail_result), Toast.LENGTH_SHORT);
                        return;
                    }
                    boolean success = result.optBoolean("SUCCESS", false);
                    if (!success) {
                        SToast.show(ctx, getString(R.string.msg_fail_save_profile), Toast.LENGTH_SHORT);
                        return;
                    }

                    // 이미지 삭제가 제대로 마무리 되었다면 사진등록 상태를 새로받기 위해 loadUserInfo 호출.
                    loadUserInfo();
                }
            });
        }
    }

    /**
     * Save-button path used in JOIN mode: the same validation as finish, then the join is sent to
     * the server.
     */
    private void saveProfile() {
        boolean valid = validateProfile();
        if (!valid) return;

        saveUserActivity();
    }

    @Override
    protected void onDestroy() {
        // The bitmap is recycled before the base class is torn down.
        recyclePhotoBitmap();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The base class's two-argument onCreate is called instead of the framework's one-argument
     * form, which is what the MissingSuperCall suppression covers.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, this);
        setContentView(R.layout.activity_profile);
        // AQuery is created after setContentView so its id lookups find this layout's views.
        rootFinder = new AQuery(this);

        // Null when the extra is missing, which sends onCreate to the closing branch below.
        mode = (MODE) getIntent().getSerializableExtra(INTENT_KEY_MODE_E);

        // activity 내에서 화면에 표시되는 값들을 관리하기 위해 저장함.
        countryText = (TextView) findViewById(R.id.countryValue);
        ageText = (TextView) findViewById(R.id.ageValue);
        localText = (TextView) findViewById(R.id.localValue);
        favTypeText = (TextView) findViewById(R.id.favTypeValue);
        genderText = (TextView) findViewById(R.id.genderValue);

        // 안내 문구 marquee 설정.
        TextView marTextView = (TextView) findViewById(R.id.marqueeText);
        marTextView.setSingleLine(true);
        marTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        marTextView.setMarqueeRepeatLimit(-1);
        marTextView.setSelected(true);
        marTextView.setClickable(false);
        // MODIFY mode leaves loaded false until loadUserInfo answers, so rows cannot be tapped
        // before the server values are shown.
        if (this.mode == ProfileActivity.MODE.MODIFY) {
            setTitleWithIcon(getString(R.string.title_profile), R.drawable.logo_profile);
            // 진입하자마자 유저 정보 load.
            loadUserInfo();

        } else if (this.mode == ProfileActivity.MODE.JOIN) {
            // JOIN mode shows the save button, draws the fields from StoreM, hides logout and
            // allows taps immediately.
            setTitleOnly(getString(R.string.title_profile));
            rootFinder.id(R.id.saveLayout).visible();
            showCountry();
            showAge();
            showLocal();
            showFavType();
            showGender();
            rootFinder.id(R.id.logoutRow).gone();

            loaded = true;
        } else {
            // For an unknown mode, super.finish is called directly, so the overridden finish and
            // its profile validation are skipped.
            SToast.show(ctx, getString(R.string.join_fail_msg_3), Toast.LENGTH_SHORT);
            super.finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button goes through the overridden finish, so it is subject to the same
            // validation and mode rules.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile notification is cancelled each time the screen comes to the foreground.
        NotificationUtil.cancelProfileNotification(ctx);
    }


    /**
     * JOIN is the sign-up flow that ends in saveUserActivity, and MODIFY is editing of an existing
     * profile loaded from the server.
     */
    public enum MODE {
        JOIN, MODIFY
    }
}
