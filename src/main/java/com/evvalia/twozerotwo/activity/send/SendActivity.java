/*
 * Composes and sends one outgoing message, either text typed into the input or a single attached
 * photo, to the server through Retrofit. A send click on the counter view first passes optional
 * premium and server limit checks, then trySend, which applies the interval and length rules and
 * picks sendTextMessage or sendPhotoMessage. Both send paths build their parameters from shared
 * preferences and StoreM. The counter view's tag (100 or 200) is the shared switch that lets a
 * send click through or drops it, and setIdleState and setSendingState flip it. hasPhotoAttached
 * picks the send path and is saved across recreation, and targetId carries the manager's chosen
 * recipient.
 */
package com.evvalia.twozerotwo.activity.send;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.activity.com.PhotoActivity;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialog;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogListData;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnClickListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnDismissListener;
import com.evvalia.twozerotwo.com.component.HkDialog.HkDialogOnItemClickListener;
import com.evvalia.twozerotwo.com.component.OnAblePremiumListener;
import com.evvalia.twozerotwo.com.component.OnLimitInfoFromServerListener;
import com.evvalia.twozerotwo.com.data.LimitType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitServerType;
import com.evvalia.twozerotwo.com.retrofit.RetrofitService;
import com.evvalia.twozerotwo.com.retrofit.RetrofitUtil;
import com.evvalia.twozerotwo.framework.HandkCalendar;
import com.evvalia.twozerotwo.framework.UbigNoActionBarForPhotoActivity;
import com.evvalia.twozerotwo.pref.PrefMsg;
import com.evvalia.twozerotwo.pref.store.StoreM;
import com.evvalia.twozerotwo.util.BitmapUtil;
import com.evvalia.twozerotwo.util.CLog;
import com.evvalia.twozerotwo.util.LimitUtil;
import com.evvalia.twozerotwo.util.PhotoUtil;
import com.evvalia.twozerotwo.util.SToast;
import com.evvalia.twozerotwo.util.TimeUtil;
import com.evvalia.twozerotwo.util.UbigUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.androidquery.AQuery;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Recipient choice lives in preferences that this screen resets in onCreate and that MagTypeDialog
 * can change. The photo file itself is whatever PhotoUtil.getImgFile points to once PhotoActivity
 * returns RESULT_OK.
 */
public class SendActivity extends UbigNoActionBarForPhotoActivity implements OnAblePremiumListener {

    protected final int sendMode = 1;
    private final int sendKind = 1;

    /**
     * The only text source for both send paths. It is hidden while a photo is attached and shown
     * again by showInputMode.
     */
    private EditText messageInput;
    private AQuery viewBinder;

    /**
     * Preview decoded by showPhotoAttachment, sampled toward 100 by 100. It is kept in this field
     * so recycleBitmap can release it on reset and in onDestroy.
     */
    private Bitmap photoBitmap;
    /**
     * Chooses the photo path in trySend when true. It is set by the picker result, cleared by
     * resetComposer and written to the saved state under "attachPhoto".
     */
    private boolean hasPhotoAttached = false;

    /**
     * Read from the application in onCreate. When true, the interval check, the edit-menu block
     * and the multi-input guard are skipped, and the manager endpoints are used with to_ids.
     */
    private boolean isManager = false;
    /**
     * Stays -1 until a numeric id is confirmed in showManagerDialog. Both send methods refuse a
     * manager send while it is still -1.
     */
    private int targetId = -1;
    /**
     * Last todayLimitCount from checkPhotoLimit, with null stored as 0. sendPhotoMessage derives
     * nlc from it.
     */
    int todayPhotoCount = 0;

    
    /**
     * Asks the server about the photo-send limit before the attach dialog is offered. The limit
     * dialog is shown when the first tier is passed. Otherwise a confirmation shows tlc and
     * today's count, and only a POSITIVE dismissal goes on to the camera/gallery choice.
     */
    private void checkPhotoLimit() {
        final LimitType limitType = LimitType.MSG_SEND_PHOTO;
        final int nlc = 1;
        final int tlc = 2;
        // A blocking progress indicator is shown, and each listener callback turns it off again
        // before doing anything else.
        ApplicationClass.getInstance().progressON( this, "", false );
        LimitUtil.checkLimitInfoFromServer( ctx, limitType, nlc, tlc,
                new OnLimitInfoFromServerListener() {
                    @Override
                    public void success(boolean onceTierLimitPassed, Boolean secondTierLimitPassed, Integer todayLimitCount, Long premiumStopMsgTime ) {
                        ApplicationClass.getInstance().progressOFF();
                        // A null count from the server becomes 0, so sendPhotoMessage later
                        // computes nlc as 1.
                        if(todayLimitCount == null){
                            todayPhotoCount = 0;
                        }else{
                            todayPhotoCount = todayLimitCount;
                        }
                        if( onceTierLimitPassed ){
                            // 1개 이상 전송 한도 초과를 화면 안내
                            LimitUtil.showLimitDialog( SendActivity.this, limitType, 1000, getString(R.string.label_photo) , nlc, tlc, secondTierLimitPassed, premiumStopMsgTime );
                        }else{
                            // 내가 보낸 사진 메세지 재확인과 함께 재전송 유도 메세지 노출
                            HkDialog dialog = new HkDialog();
                            String positiveButtonText = getString( R.string.label_view_my_send_messages );
                            String negativeButtonText = getString( R.string.label_close );
                            // The message is formatted with tlc (2) and the current count.
                            // Example: a count of 1 yields text built from the values 2 and 1.
                            dialog.showDialog(ctx, true, getString(R.string.label_send_photo),
                                    getString(R.string.message_photo_msg_check_before_resend, tlc, todayPhotoCount),
                                    positiveButtonText, new HkDialogOnClickListener() {
                                        @Override
                                        protected void handleClick(View v, HkDialog dialog, Bundle data) {
                                            dialog.dismiss();
                                        }
                                    },
                                    negativeButtonText, new HkDialogOnClickListener() {
                                        @Override
                                        protected void handleClick(View v, HkDialog dialog, Bundle data) {
                                            dialog.dismiss();
                                        }
                                    }, null,
                                    null, new HkDialogOnDismissListener() {
                                        @Override
                                        protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                            // Only the positive choice continues. The typed text
                                            // is cleared and the keyboard is hidden first, because
                                            // showPhotoAttachment hides the input once a photo
                                            // arrives.
                                            switch (selectedButtonType){
                                                case POSITIVE:
                                                    UbigUtil.hideKeyboard( ctx, messageInput );
                                                    messageInput.setText("");
                                                    showAttachChoiceDialog();
                                                    break;
                                                default:break;
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void failure(String reason) {
                        // A null reason turns the progress off without showing a toast.
                        ApplicationClass.getInstance().progressOFF();
                        if (reason != null)
                            SToast.show(ctx, reason, Toast.LENGTH_SHORT);
                    }
                }
        );
    }

    /**
     * Applies the client-side rules and then dispatches to one of the two send methods. Manager
     * accounts skip the interval check. Otherwise a send within 60 seconds of the last successful
     * one is refused.
     */
    private void trySend(){
        if (!isManager) {
            if (!isSendIntervalPassed()) {
                return;
            }
        }

        if (!hasPhotoAttached) {
            // Spaces and newlines are removed before counting. Example: "hello world" becomes
            // "helloworld" with 10 characters and passes, while "hi there" becomes 7 characters
            // and is refused.
            String str = messageInput.getText().toString().replaceAll(" ", "");
            str = str.replaceAll("\n", "");
            if("".equals(str) || str.length() < 10) {
                UbigUtil.infoDialog(ctx, getString(R.string.message_contents_info_length_limit, 10, 200));
                return;
            }
            sendTextMessage();
        } else {
            // The photo path checks again that the picked image file still exists, since it may
            // have been removed after being attached.
            File imgFile = PhotoUtil.getImgFile(ctx);
            if (!imgFile.exists()) {
                UbigUtil.infoDialog(ctx, getString(R.string.reason_has_deleted_file));
                return;
            }
            sendPhotoMessage();
        }
    }

    /**
     * Returns false and shows a warning when the stored last-success time is under 60 seconds old.
     * Example: a stamp 45 seconds ago gives a difference of 45 < 60, so the send is blocked. The
     * -1 default, meaning no success yet recorded, always passes.
     */
    private boolean isSendIntervalPassed() {
        long sendTimeMillis = StoreM.getLong( ctx, "tpzcyefzsequgccbwmcypktqgxz", -1L );
        if (sendTimeMillis != -1L) {
            // Milliseconds are divided by 1000 so the difference is compared in whole seconds.
            long timeDifference = (System.currentTimeMillis() - sendTimeMillis) / 1000L;
            if (timeDifference < 60L) {
                UbigUtil.infoDialog(ctx, getString(R.string.message_send_interval_warning, 1));
                return false;
            }
        }
        return true;
    }

    /**
     * Nulls the field after recycling, so repeated calls from resetComposer and onDestroy do
     * nothing more.
     */
    private void recycleBitmap(){
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
    }

    /**
     * Shows the sending guide and tags the counter 200. mOnClick returns early on that tag, so
     * further send clicks are ignored. The text watcher also calls this when the input becomes
     * empty.
     */
    private void setSendingState() {
        ((AQuery) viewBinder.id(R.id.view_sending_guide)).visible();
        ((AQuery) viewBinder.id(R.id.textview_input_counter)).tag(200);
    }

    /**
     * Hides the guide and tags the counter 100, which lets the next send click through to the
     * limit and send checks.
     */
    private void setIdleState() {
        ((AQuery) viewBinder.id(R.id.view_sending_guide)).gone();               // sending guide
        ((AQuery) viewBinder.id(R.id.textview_input_counter)).tag(100);      // length counter
    }

    /**
     * Collects the text-send parameters. It starts from COMDATA's common map, adds the message and
     * the recipient preferences, and merges the sender info from UbigUtil.
     */
    private Map buildTextParams() {
        // The common map comes first, so any key put below overwrites a same-named key from it.
        Map<String, Object> params = COMDATA.getComParam(ctx);

        String messageDetails = messageInput.getText().toString();
        String receiverCountryCode = StoreM.getString( ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "" );
        SharedPreferences pref = PrefMsg.getPreferences(ctx);
        pref.getString( "fmwixjzxljfxxwbcywmbdquwcfm", "N" );
        pref.getString( "bgbdlktizmpjxgurkaqaxggfrnp", "N" );
        String receiverFav = pref.getString( "gkysleahyjcnzbrszvqkisxhsam", "H" );
        String whatUserUse = "N";
        int receiverAge = StoreM.getInt( ctx, "fijnnyuekbgyvqybowevvigqthu", -1 );
        String receiverCurrentCountryCode = StoreM.getString( ctx, "ildxjalxyuqatkxajnzcjkgijol", "" );

        params.put( "country_code", receiverCountryCode );
        params.put( "msg", messageDetails );
        params.put( "use_age", whatUserUse );
        params.put( "use_local", whatUserUse );
        params.put( "fav", receiverFav );
        params.put( "age", receiverAge );
        params.put( "local", receiverCurrentCountryCode );

        // to_gender is sent only for 10 or 20, the values updateRecipientLabel shows as woman and
        // man. Both (30) and unset (-1) omit the key.
        int toGender = pref.getInt( "owcqgqzvkvtlgtjlnxesekncomz", -1 );
        if( toGender == 10 || toGender == 20 )
            params.put( "to_gender", toGender );

        int senderGender = StoreM.getInt( ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1 );
        params.put( "gender", senderGender );

        // putAll runs after the explicit puts, so any key returned here replaces the value set
        // above.
        params.putAll(UbigUtil.getParamsUserInfoForMsg(receiverFav, receiverAge, receiverCurrentCountryCode, senderGender));  // 발송자 자신의 정보를 기입. 성별 포함하여

        // nextSendCount stores the new count while the parameters are built, before any server
        // answer.
        params.put( "send_cnt", nextSendCount());
        return params;
    }

    /**
     * Builds the photo-send parameters. They match the text set except that there is no "msg",
     * "local" is URL-encoded, and the to_gender test differs.
     */
    private Map buildPhotoParams() {
        Map<String, Object> params = COMDATA.getComParam(ctx);

        SharedPreferences pref = PrefMsg.getPreferences(ctx);
        pref.getString( "fmwixjzxljfxxwbcywmbdquwcfm", "N" );
        pref.getString( "bgbdlktizmpjxgurkaqaxggfrnp", "N" );
        String receiverFav = pref.getString( "gkysleahyjcnzbrszvqkisxhsam", "H" );
        String whatUserUse = "N";
        int receiverAge = StoreM.getInt( ctx, "fijnnyuekbgyvqybowevvigqthu", -1 );
        String receiverCurrentCountryCode = StoreM.getString( ctx, "ildxjalxyuqatkxajnzcjkgijol", "" );

        params.put( "country_code", StoreM.getString( ctx, "tklgssqzddsnrgvmgvqjdsqflbc", "" ) );
        params.put( "use_age", whatUserUse );
        params.put( "use_local", whatUserUse );
        params.put( "fav", receiverFav );
        params.put( "age", receiverAge );

        int toGender = pref.getInt( "owcqgqzvkvtlgtjlnxesekncomz", -1 );
        // Here any stored value other than 30 and -1 is sent as to_gender.
        if( toGender != 30 && toGender != -1 )
            params.put( "to_gender", toGender );

        int senderGender = StoreM.getInt( ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1 );
        params.put( "gender", senderGender );

        try {
            // "local" is encoded as UTF-8 for the multipart request. If the exception were thrown,
            // the key would be left out.
            params.put("local", URLEncoder.encode(receiverCurrentCountryCode, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put( "send_cnt", nextSendCount());

        // Merged last, so these entries replace any same keys put above.
        params.putAll(UbigUtil.getParamsUserInfoForMsg(receiverFav, receiverAge, receiverCurrentCountryCode, senderGender));  // 발송자 자신의 정보를 기입. 성별 포함하여
        return params;
    }

    /**
     * Opens the message-type dialog with the keyboard hidden. On dismiss it redraws the recipient
     * label from whatever the preferences then hold.
     */
    private void showMagTypeDialog() {
        UbigUtil.hideKeyboard( ctx, messageInput );
        // Captured before the dialog opens, so the keyboard decision on dismiss uses the mode that
        // was active when it was opened.
        boolean attachMode = hasPhotoAttached;
        Dialog magTypeDialog = new MagTypeDialog( ctx );
        magTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                updateRecipientLabel();
                if(!attachMode)
                    UbigUtil.showKeyboard( ctx, messageInput );
            }
        });
        magTypeDialog.show();
    }

    /**
     * Resets the recipient preferences from the sender's stored gender, committing synchronously.
     * Sender 10 gives recipient 20, sender 20 gives 10, and anything else gives 30. The two "N"
     * strings and the "H" favourite are also restored.
     */
    private void toggleRecipientType(){
        SharedPreferences.Editor editor = PrefMsg.getEditor( ctx );
        int myGender = StoreM.getInt( ctx, "xnzdxkdzvmccrlphzyzlssynqzg", -1 );
        if( myGender == 10 ){
            editor.putInt( "owcqgqzvkvtlgtjlnxesekncomz", 20 );
        }else if( myGender == 20 ){
            editor.putInt( "owcqgqzvkvtlgtjlnxesekncomz", 10 );
        }else{
            editor.putInt( "owcqgqzvkvtlgtjlnxesekncomz", 30 );
        }
        editor.putString( "fmwixjzxljfxxwbcywmbdquwcfm", "N" );
        editor.putString( "bgbdlktizmpjxgurkaqaxggfrnp", "N" );
        editor.putString( "gkysleahyjcnzbrszvqkisxhsam", "H" );
        // commit writes synchronously, so updateRecipientLabel, which runs next in onCreate, reads
        // the new values.
        editor.commit();
    }

    /**
     * Uploads the attached image as the multipart field "attach_img" together with
     * buildPhotoParams. The response moves the screen back to idle, or on success stores the send
     * time, returns RESULT_OK and finishes.
     */
    private void sendPhotoMessage() {
        // The network check and the manager-target check both return before setSendingState, so
        // the counter tag is left as it was.
        if (!UbigUtil.isConnectedNetwork(ctx, true)) return;

        Retrofit retrofit = RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx);

        File attachedFile = PhotoUtil.getImgFile(ctx);
        RequestBody photoBody = RequestBody.create(MediaType.parse("multipart/form-data"), attachedFile);
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("attach_img", attachedFile.getName(), photoBody);

        if (isManager && targetId == -1) {
            UbigUtil.infoDialog(ctx, "No data!");
            return;
        }
        Map params = buildPhotoParams();
        // todayPhotoCount holds todayLimitCount from the last checkPhotoLimit success, or 0 when it
        // was null. Example: a count of 1 sends nlc 2.
        params.put( "nlc", todayPhotoCount + 1 );

        String photoApiPath;
        if (isManager) {
            photoApiPath = "sendFirstMsgByManagerWithPhoto.json";
            params.put("is_manager", Boolean.TRUE);
            params.put("to_ids", targetId);

        } else {
            photoApiPath = "sendRandomMsgWithPhoto.json";
        }
        // The endpoint name is passed as a path argument to postImgWithAuth. Manager sends use the
        // first-message endpoint with is_manager and to_ids.
        Call<JSONObject> networkCall = ((RetrofitService) retrofit.create(RetrofitService.class)).postImgWithAuth(photoApiPath, photoPart, params);

        setSendingState();
        // The progress bar is hidden at the start of both onResponse and onFailure.
        RetrofitUtil.showProgressBar((ProgressBar) ((AQuery) viewBinder.id(R.id.progressbar_sender)).getView());

        networkCall.enqueue( new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewBinder.id(R.id.progressbar_sender)).getView());
                JSONObject rootJson = (JSONObject) response.body();
                // A null body, as with a non-2xx response, is reported as a network error and
                // re-enables sending.
                if (rootJson == null) {
                    SToast.show( ctx, getString( R.string.reason_network_error_retry_later ), Toast.LENGTH_SHORT );
                    setIdleState();
                    return;
                }
                JSONObject resultJson = rootJson.optJSONObject("result");
                // A body without a "result" object re-enables sending with no message shown.
                if (resultJson == null) {
                    setIdleState();
                    return;
                }
                // A missing "SUCCESS" counts as failure. The server's "MSG" is shown when it is
                // not empty, and a generic error otherwise.
                if (!resultJson.optBoolean("SUCCESS", false)) {
                    setIdleState();
                    if(!"".equals(resultJson.optString("MSG", ""))) {
                        SToast.show(ctx, resultJson.optString("MSG", ""), Toast.LENGTH_SHORT);
                    }else {
                        String reason = getString(R.string.reason_unknown_error_occurred);
                        SToast.show(ctx, reason, Toast.LENGTH_SHORT);
                    }
                    return;
                }
                // This timestamp is what isSendIntervalPassed compares against, so the 60-second
                // wait starts only after a confirmed success.
                StoreM.putLong( ctx, "tpzcyefzsequgccbwmcypktqgxz", System.currentTimeMillis() );     // 사진 발송 성공 시 발송 대기 시간 저장
                String reason = getString(R.string.message_successfully_sent);
                SToast.show(ctx, reason, Toast.LENGTH_SHORT);
                setResult(RESULT_OK);
                finish();
            }
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                RetrofitUtil.hideProgressBar((ProgressBar) ((AQuery) viewBinder.id(R.id.progressbar_sender)).getView());
                CLog.d("network error reason:" + t.getMessage());
                String reason = SendActivity.this.getString(R.string.reason_failed_to_upload_photo);
                SToast.show(ctx, reason, Toast.LENGTH_LONG);
                setIdleState();
            }
        });
    }

    /**
     * Keeps a per-day counter of built requests in StoreM and returns the next value. Example: a
     * stored count of 3 whose last stamp TimeUtil.moreThanDay does not report as a day apart gives
     * 4. If it does report so, the count restarts and returns 1.
     */
    private int nextSendCount(){
        int sendCount = 0;
        // The default 0 stamp means no earlier send, and the stored count defaults to 0, so a
        // first-ever call returns 1.
        long lastTime = StoreM.getLong( ctx, "bmctsfmmozyonecyzvhcpxrabbx", 0L );
        int lastSendCount = StoreM.getInt( ctx, "brjeshszcdhhgtyendkvohtavwe", 0 );

        Calendar lastSend = TimeUtil.getCalendarByTimeInMillis( lastTime );
        Calendar now = TimeUtil.getCurCalendar();

        if( TimeUtil.moreThanDay( lastSend, now ) )
            lastSendCount = 0;

        sendCount = ++lastSendCount;
        // The stamp and count are saved on every call, whether or not the request later succeeds.
        StoreM.putLong( ctx, "bmctsfmmozyonecyzvhcpxrabbx", TimeUtil.getCurTimeInMillis() );
        StoreM.putInt( ctx, "brjeshszcdhhgtyendkvohtavwe", sendCount );
        return sendCount;
    }

    /**
     * Sends the typed text to the random-message endpoint, or for managers to the first-message
     * endpoint with to_ids. Unlike the photo path it shows no progress bar and does not set a
     * result before finishing.
     */
    private void sendTextMessage() {
        if (!UbigUtil.isConnectedNetwork(ctx, true)) return;

        String sendingPath;

        RetrofitService api = (RetrofitService) RetrofitUtil.getRetrofit(RetrofitServerType.COM, ctx).create(RetrofitService.class);
        if (isManager && targetId == -1) {
            UbigUtil.infoDialog(ctx, "No data!");
            return;
        }
        Map params = buildTextParams();

        if (isManager) {
            sendingPath = "sendFirstMsgByManager.json";
            params.put("is_manager", Boolean.TRUE);
            params.put("to_ids", targetId);

        } else {
            sendingPath = "sendRandomMsg.json";
        }

        // postWithAuth takes the endpoint name and the parameter map. The call runs asynchronously
        // and its callbacks update the UI.
        Call<JSONObject> nc = api.postWithAuth(sendingPath, params);
        // As in the photo path, the sending state blocks a second send until the answer comes.
        setSendingState();
        nc.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                JSONObject rootJson = (JSONObject) response.body();
                if (rootJson == null) {
                    String reason = getString(R.string.reason_network_error_retry_later);
                    SToast.show(ctx, reason, Toast.LENGTH_SHORT);
                    setIdleState();
                    return;
                }
                JSONObject resultJson = rootJson.optJSONObject("result");
                if (resultJson == null) {
                    setIdleState();
                    return;
                }
                // A failure without "MSG" only re-enables sending and shows no toast.
                if (!resultJson.optBoolean("SUCCESS", false)) {
                    setIdleState();
                    if(!"".equals(resultJson.optString("MSG", ""))) {
                        SToast.show(ctx, resultJson.optString("MSG", ""), Toast.LENGTH_SHORT);
                    }
                    return;
                }
                // The text path, like the photo path, stamps the interval time and closes the
                // screen only when the server reports SUCCESS; on a failure the text stays.
                StoreM.putLong( ctx, "tpzcyefzsequgccbwmcypktqgxz", System.currentTimeMillis() ); // 전송 간격 체크용
                String reason = SendActivity.this.getString(R.string.message_successfully_sent);

                SToast.show( ctx, reason, Toast.LENGTH_SHORT );
                // The keyboard is hidden before finish so it does not stay up over the previous
                // screen.
                UbigUtil.hideKeyboard( ctx, messageInput );
                finish();
            }
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Transport failures show the retry message and re-enable sending. The typed text
                // is kept.
                CLog.d("network error reason:" + t.getMessage());
                SToast.show(ctx, getString(R.string.reason_network_error_retry_later), Toast.LENGTH_SHORT);
                setIdleState();
            }
        });
    }

    /**
     * Limits input to 200 characters and installs a watcher. The watcher toggles the counter tag
     * with empty versus non-empty text, and for non-managers it reverts bulk insertions. Input is
     * also reverted once it reaches 50 lines.
     */
    private void setupTextWatcher() {
        TextView counter = (TextView) findViewById(R.id.textview_input_counter);
        // The 200 limit is enforced by the filter, and it matches the upper bound quoted in
        // trySend's length message.
        InputFilter[] filterArray = {new InputFilter.LengthFilter(200)};
        messageInput.setFilters( filterArray );

        if( !isManager ) {
            // Non-manager accounts get the edit menu blocked through UbigUtil, alongside the
            // multi-input guard below.
            UbigUtil.blockEditMenu( messageInput );
        }

        messageInput.addTextChangedListener(new TextWatcher() {

            // Text captured in beforeTextChanged, which afterTextChanged restores when an edit is
            // rejected.
            String previousMessage = "";        //이전 메세지
            boolean isMultiInput = false;       //복수 입력 감지

            @Override
            public void beforeTextChanged(CharSequence inputText, int i, int i1, int i2) {
                // Runs before every change, so previousMessage always holds the text as it was
                // just before the current edit.
                previousMessage = inputText.toString();
            }

            @Override
            public void onTextChanged(CharSequence inputText, int startIdx, int lengthOfUpdate, int lengthOfInsert) {
                if (inputText.length() > 0) {

                    if (!isManager) {

                        //한 번에 여러 글자가 입력 되었는지 체크
                        if(lengthOfUpdate == 0 && !previousMessage.equals(inputText)) {
                            // A pure insertion of more than 4 characters is flagged. Example:
                            // pasting 10 characters gives before 0 and count 10, 10 - 0 > 4, so
                            // the flag is set. Returning here skips the tag update, and
                            // afterTextChanged reverts the text.
                            if ( (lengthOfInsert - lengthOfUpdate) > 4 ) {
                                isMultiInput = true;
                                return;
                            }
                        }
                    }

                    // Leaving the empty state re-enables sending. If the tag is already 100, it is
                    // left alone.
                    if (200 == ((Integer) counter.getTag()).intValue()) {
                        setIdleState();
                    }
                } else {
                    // An empty input tags the counter 200, so a send click is ignored until text
                    // is typed.
                    setSendingState();
                }
            }

            @Override
            public void afterTextChanged(Editable resultText) {

                //한글 입력 체크를 위해서는 최종 변형된 글자 수를 체크 해야함
                int lineCount = messageInput.getLineCount();
                // The line count is read after the change, so an edit that pushes the text to 50
                // lines is undone as well as a flagged bulk insertion.
                if(isMultiInput || lineCount >= 50) {
                    //복수 입력이 감지되거나, 50줄 이상이 된 경우 이전 입력만 보여 주도록 함
                    isMultiInput = false;
                    // setText fires the watcher again, but the flag has already been cleared, so
                    // the restored text passes unless it is itself 50 lines or more.
                    messageInput.setText(previousMessage);
                    messageInput.setSelection(messageInput.length());
                }
            }
        });

        messageInput.requestFocus();  // 자동 포커스
    }

    /**
     * Switches to photo mode. It shows a sampled preview, drops the scroll view's tap-to-keyboard
     * listener, hides the input and sets the idle tag so a send click can go through without text.
     */
    private void showPhotoAttachment() {
        ((AQuery) viewBinder.id(R.id.view_photo_attachment)).visible();
        File imgFile = PhotoUtil.getImgFile(ctx);
        String imgPath = imgFile.getAbsolutePath();

        // Sampling toward 100 by 100 decodes only a small preview. The sent file is the original
        // from PhotoUtil.
        photoBitmap  = BitmapUtil.readImageWithSampling(imgPath, 100, 100);
        ((AQuery) viewBinder.id(R.id.view_photo_preview)).image( photoBitmap );

        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_input_buddy);
        scrollView.setOnTouchListener(null);
        // setIdleState is needed here because the input may be empty. The tag would otherwise stay
        // 200 and block the photo send.
        setIdleState();
        messageInput.setVisibility(View.GONE);
    }

    /**
     * Installs a touch listener that raises the keyboard on ACTION_UP over the scroll view.
     * Returning false leaves the touch to normal scrolling.
     */
    private void setupTouchKeyboard() {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview_input_buddy);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    UbigUtil.showKeyboard( ctx, messageInput );
                }
                return false;
            }
        });
    }

    /**
     * Switches to text mode. It sets the counter tag from whether the input is empty, restores the
     * tap-to-keyboard listener and requests the keyboard 500 ms later from a separate thread.
     */
    private void showInputMode() {
        ((AQuery)viewBinder.id(R.id.view_photo_attachment)).gone();
        messageInput.setVisibility(View.VISIBLE);  // 키보드 올라오도록 enable 처리.

        messageInput.requestFocus();
        // Example: after deleting a photo with no typed text, the tag becomes 200, so a send is
        // blocked until text is entered.
        if("".equals(messageInput.getText().toString())){
            ((AQuery) viewBinder.id(R.id.textview_input_counter)).tag(200);
        }else{
            ((AQuery) viewBinder.id(R.id.textview_input_counter)).tag(100);
        }

        setupTouchKeyboard();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);

                    UbigUtil.showKeyboard( ctx, messageInput );

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }



    /**
     * Fills in defaults through toggleRecipientType when any recipient preference is missing, then
     * writes a label such as "[To.<man>/<country match>]". A recipient value other than 10, 20 or
     * 30 gives no "To." part, only the country label.
     */
    private void updateRecipientLabel() {
        SharedPreferences pref = PrefMsg.getPreferences( ctx );
        if( -1 == pref.getInt( "owcqgqzvkvtlgtjlnxesekncomz", -1 ) || "".equals(pref.getString( "fmwixjzxljfxxwbcywmbdquwcfm", "" ))
                ||"".equals(pref.getString( "bgbdlktizmpjxgurkaqaxggfrnp", "" )) || "".equals(pref.getString( "gkysleahyjcnzbrszvqkisxhsam", "" ))){
            toggleRecipientType();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if( 10 == pref.getInt( "owcqgqzvkvtlgtjlnxesekncomz", -1 )){
            builder.append("To.");
            builder.append(getString(R.string.label_woman));
            builder.append("/");
        }else if( 20 == pref.getInt( "owcqgqzvkvtlgtjlnxesekncomz", -1 )){
            builder.append("To.");
            builder.append(getString(R.string.label_man));
            builder.append("/");
        }else if( 30 == pref.getInt( "owcqgqzvkvtlgtjlnxesekncomz", -1 )){
            builder.append("To.");
            builder.append(getString(R.string.label_both));
            builder.append("/");
        }
        // Only the favourite "H" selects the match label. Any other stored value shows the
        // mismatch label.
        if( "H".equals( pref.getString( "gkysleahyjcnzbrszvqkisxhsam", "H" ) ) ){
            builder.append(getString(R.string.label_country_match));
        }else{
            builder.append(getString(R.string.label_country_mismatch));
        }
        builder.append("]");
        ((AQuery) viewBinder.id(R.id.textview_recipient_conditions)).text(builder);
    }

    /**
     * Manager-only prompt for a numeric recipient id. Input that is not all digits, or that does
     * not fit in an int, reopens the dialog. A valid id is shown in the recipient view and stored
     * in targetId.
     */
    private void showManagerDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx, R.style.AppTheme_AlertDialog );
        dialog.setTitle( "Manager" );
        dialog.setMessage("");

        final EditText userIdForm = new EditText(this);
        userIdForm.setSingleLine();
        userIdForm.setMaxLines(1);
        userIdForm.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final TextInputLayout textInputLayout = new TextInputLayout( this );
        textInputLayout.addView(userIdForm);

        textInputLayout.setPadding( UbigUtil.transPixelByDip( this, 10), UbigUtil.transPixelByDip( this, 10), UbigUtil.transPixelByDip( this, 10), 0 );

        textInputLayout.setErrorEnabled( true );
        textInputLayout.setErrorTextAppearance(R.style.ErrorTextAppearance);

        userIdForm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error line is cleared as soon as text exists, and shows the length hint when
                // the field is empty.
                if( s.length() > 0 )
                    textInputLayout.setError("");
                else
                    textInputLayout.setError( SendActivity.this.getString(R.string.message_contents_info_length_limit, 0, 100));
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        dialog.setView( textInputLayout );

        dialog.setPositiveButton( getString(R.string.label_confirm),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String id = userIdForm.getText().toString();

                // The digits-only check rejects empty input, signs and spaces before parsing.
                if( id.matches("[0-9]+") == false ){
                    showManagerDialog();
                    return;
                }

                int parsedId;
                // Digits can still overflow an int. Example: "99999999999" throws
                // NumberFormatException and the dialog reopens.
                try {
                    parsedId = Integer.parseInt( id );
                } catch (NumberFormatException e) {
                    showManagerDialog();
                    return;
                }

                TextView textView = ( TextView ) findViewById( R.id.textview_recipient_targetId );
                textView.setText( id );

                targetId = parsedId;
            }
        });
        dialog.setNegativeButton( getString(R.string.label_cancel),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Offers two options: position 0 opens the camera and position 1 opens the gallery. The dialog
     * is dismissed after either choice.
     */
    private void showAttachChoiceDialog() {
        ArrayList<HkDialogListData> photoOptionList = HkDialogListData.createHkDialogListDatas(new String[]{getString(R.string.label_append_image_attachments),
                                                                                            getString(R.string.label_gallery)});
        HkDialog dialog = new HkDialog();
        dialog.showListDialog(ctx, true, null, photoOptionList, new HkDialogOnItemClickListener() {
            @Override
            protected void handleItemClick(HkDialog dialog, HkDialogListData data, View v, int position) {
                switch ( position ){
                    case 0:
                        openCamera();
                        break;
                    case 1:
                        openGallery();
                        break;
                }
                dialog.dismiss();
            }
        });
    }


    /**
     * Builds the screen: binds views, reads the manager flag, resets and displays the recipient
     * choice, and restores text or photo mode from the saved state. For managers it also makes the
     * recipient id view open the id prompt.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate(Bundle savedInstanceState) {
        // The two-argument base onCreate is used here, and the annotation suppresses the
        // missing-super warning that results.
        super.onCreate( savedInstanceState, this );
        setContentView(R.layout.activity_send);
        initToolbarWithHomeIcon(getString(R.string.label_message_send), R.drawable.ic_clear);

        viewBinder = new AQuery(this);
        messageInput = (EditText) findViewById(R.id.edittext_input_msg_sendact);
        isManager = ((ApplicationClass)getApplication()).isManager();

        super.setOnAblePremiumListener( this );

        // The recipient preferences are reset on each creation, so a choice made in MagTypeDialog
        // does not survive recreation.
        toggleRecipientType();
        updateRecipientLabel();

        // The watcher is set up in every case. A fresh start or a restored text mode shows the
        // input, and a restored photo mode shows the attachment.
        if (savedInstanceState == null) {
            showInputMode();
            setupTextWatcher();
        } else {
            hasPhotoAttached = savedInstanceState.getBoolean("attachPhoto", false);
            if (hasPhotoAttached) {
                showPhotoAttachment();
                setupTextWatcher();
            } else {
                showInputMode();
                setupTextWatcher();
            }
        }
        if (isManager) {  //매니저 계정인 경우 id 입력창 dialog 표시
            TextView textView = ( TextView ) findViewById( R.id.textview_recipient_targetId );
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showManagerDialog();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //메세지 타입 선택
        MenuItem item = menu.add(1, 1, 0, getString(R.string.label_select_magtype));
        // The item uses group 1 and id 1, which are exactly the values onOptionsItemSelected
        // checks to open the message-type dialog.
        item.setIcon(R.drawable.ic_arrow_drop_down_white)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Releases the preview bitmap before the base teardown.
        recycleBitmap();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home icon closes the screen without sending.
        if (id == android.R.id.home) {
            finish();   //백버튼 종료 처리
            return true;
        }
        if( item.getGroupId() == 1 ){
            switch ( item.getItemId() ){
                case 1:  // 메시지 타입 선택
                    UbigUtil.hideKeyboard( ctx, messageInput);
                    showMagTypeDialog();
                    break;
            }
        }
        // Handled items still fall through to the base implementation.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen is paused, including when the photo picker is
        // started.
        UbigUtil.hideKeyboard( ctx, messageInput );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the attachment flag is saved, under the key onCreate reads back. The photo itself
        // is found again through PhotoUtil's file.
        outState.putSerializable("attachPhoto", hasPhotoAttached);
        super.onSaveInstanceState(outState);
    }


    // Define a launcher for starting another Activity
    ActivityResultLauncher photoPickerLauncher =
        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK switches to photo mode. A cancelled pick leaves the current
                    // mode and text unchanged. The launcher is registered in a field initializer,
                    // which satisfies the rule that it must be registered before the activity
                    // starts.
                    if (result.getResultCode() == RESULT_OK) {
                        hasPhotoAttached = true;
                        showPhotoAttachment();
                    }
                }
            });

    /**
     * Starts PhotoActivity through the registered launcher, passing the source type as the "type"
     * extra. The result arrives in photoPickerLauncher.
     */
    @Override
    protected void onPermissionGranted(String type) {
        final Intent intent = new Intent();
        intent.setClass( this, PhotoActivity.class );
        intent.putExtra( "type", type );
        // The static first-call flag is set on PhotoActivity before each launch.
        PhotoActivity.setFirstCall( true );
        cStartActivity(intent, photoPickerLauncher);
    }

    /**
     * Only defers to the base camera flow.
     */
    @Override
    protected void openCamera() {
        super.openCamera();
    }

    @Override
    public void ablePremium() {

    }

    /**
     * Click handler for the preview, the counter (which acts as the send button) and the send-kind
     * view. overlapTouch returns early on touches it treats as repeated.
     */
    public void mOnClick(View view) {

        if (UbigUtil.overlapTouch()) return;

        switch (view.getId()) {
            case R.id.view_photo_preview:
                HkDialog dialog = new HkDialog();
                String title = getString(R.string.label_delete_photo);
                String message = getString(R.string.reason_delete_all_image_attachments);
                String positiveButtonText = getString(R.string.label_delete_photo);
                String negativeButtonText = getString(R.string.label_close);
                dialog.showDialog(ctx, true, title,
                    message,
                    positiveButtonText, new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View v, HkDialog dialog, Bundle data) {
                            // setSendingState runs first. resetComposer then calls showInputMode,
                            // which sets the counter tag again from whether the text is empty,
                            // while the sending guide stays visible.
                            setSendingState();
                            resetComposer();
                            dialog.dismiss();
                        }
                    },
                    negativeButtonText, new HkDialogOnClickListener() {
                        @Override
                        protected void handleClick(View v, HkDialog dialog, Bundle data) {
                            dialog.dismiss();
                        }
                    });
                break;

            case R.id.textview_input_counter:
                UbigUtil.hideKeyboard(ctx, messageInput);
                // Tag 200 means sending is blocked, either because the input is empty or because a
                // send is in flight.
                if (200 == ((Integer) view.getTag()).intValue()) {
                    return;
                }
                if (!UbigUtil.checkMyAuth( this, launcherForDefaultActivity )) {
                    return;
                }
                // Non-premium users check the random-send limit on the server when premium
                // features are active. Everyone else goes straight to trySend.
                if (ApplicationClass.getInstance().isActivePremiumFunction() && !((ApplicationClass)getApplication()).isPremium() ) {

                    final LimitType limitType = LimitType.MSG_SEND_RANDOM;
                    final int nlc = 1;
                    final int tlc = 1;
                    ApplicationClass.getInstance().progressON( this, "", false );

                    LimitUtil.checkLimitInfoFromServer( ctx, limitType, nlc, tlc,
                        new OnLimitInfoFromServerListener() {
                            @Override
                            public void success(boolean onceTierLimitPassed, Boolean secondTierLimitPassed, Integer todayLimitCount, Long premiumStopMsgTime ) {
                                ApplicationClass.getInstance().progressOFF();
                                if( onceTierLimitPassed ){
                                    String limitMessage;
                                    // When the first tier is passed but the second is not, a fixed
                                    // limit message is shown. Otherwise the release time is shown.
                                    if (!secondTierLimitPassed) {
                                        limitMessage = getString(R.string.message_send_limit_reached, 1);
                                    } else {
                                        // 발송 제한 해제 시각(분 단위, 최소 1분) 안내
                                        Long stopMinutes = premiumStopMsgTime.longValue() == 0L ? Long.valueOf(1L) : premiumStopMsgTime;
                                        // The wait in minutes is treated as at least 1. Example:
                                        // 30 adds 30 minutes to now and the result is formatted as
                                        // date and time, while 0 becomes 1 minute.
                                        Calendar releaseTime = Calendar.getInstance();
                                        releaseTime.add(Calendar.MINUTE, Integer.parseInt(String.valueOf(stopMinutes)));
                                        HandkCalendar calendar = new HandkCalendar(HandkCalendar.HandkTimeZone.LOCAL_DEVICE,
                                                releaseTime.getTimeInMillis());
                                        limitMessage = ctx.getString(R.string.message_send_available_at, calendar.getText_yyyyMMddhhmm(ctx));
                                    }
                                    HkDialog limitDialog = new HkDialog();
                                    limitDialog.showDialog(ctx, false, getString(R.string.label_message_send), limitMessage,
                                            getString(R.string.label_view_premium), new HkDialogOnClickListener() {
                                                @Override
                                                protected void handleClick(View v, HkDialog dialog, Bundle data) {
                                                    dialog.dismiss();
                                                }
                                            },
                                            getString(R.string.label_close), new HkDialogOnClickListener() {
                                                @Override
                                                protected void handleClick(View v, HkDialog dialog, Bundle data) {
                                                    dialog.dismiss();
                                                }
                                            }, null,
                                            null, new HkDialogOnDismissListener() {
                                                @Override
                                                protected void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
                                                    // Only a POSITIVE dismissal opens the premium info
                                                    // dialog.
                                                    switch (selectedButtonType){
                                                        case POSITIVE:
                                                            showPremiumInfoDialog();
                                                            break;
                                                        default:break;
                                                    }
                                                }
                                            });
                                }else{
                                    // Under the limit, the send proceeds with trySend's own
                                    // checks.
                                    trySend();
                                }
                            }

                            @Override
                            public void failure(String reason) {
                                ApplicationClass.getInstance().progressOFF();
                                if (reason != null)
                                    SToast.show(ctx, reason, Toast.LENGTH_SHORT);
                            }
                        });
                } else {
                    trySend();
                }
                break;

            case R.id.textview_sendkind_setting:
                UbigUtil.hideKeyboard(ctx, messageInput);
                // Photo attachment is gated by the server photo limit, which then offers the
                // camera/gallery choice.
                checkPhotoLimit();
                break;
        }
    }

    /**
     * Leaves photo mode. It releases the preview, shows the input again and clears the flag, so
     * trySend takes the text path next time.
     */
    protected void resetComposer() {
        recycleBitmap();
        showInputMode();
        hasPhotoAttached = false;
    }

    protected void openGallery() {
        // The gallery goes through the same PhotoActivity launch as a granted permission, with
        // this string as its type.
        onPermissionGranted("gellary");
    }
}
