package com.evvalia.twozerotwo.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.data.CallType;
import com.evvalia.twozerotwo.pref.PrefSendbird;
import com.evvalia.twozerotwo.util.BroadcastUtils;
import com.evvalia.twozerotwo.util.EndResultUtils;
import com.evvalia.twozerotwo.util.PermissionUtil;
import com.evvalia.twozerotwo.util.SendbirdUtil;
import com.evvalia.twozerotwo.util.UserInfoUtils;
import com.sendbird.calls.AudioDevice;
import com.sendbird.calls.DirectCall;
import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.handler.DirectCallListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Base of the call screen. It is started by CallService: with a callee id to dial, or with the id
 * of a ringing call to answer. It is a plain AppCompatActivity, so no PIN or system-check dialog
 * covers a call. Video calls use the same screen.
 */
public abstract class CallActivity extends AppCompatActivity {

    protected enum STATE {
        STATE_ACCEPTING, STATE_OUTGOING, STATE_CONNECTED, STATE_ENDING, STATE_ENDED
    }

    protected STATE currentState;
    protected Context context;
    protected DirectCall directCall;
    protected String calleeId;
    protected boolean isVideoCall;
    protected boolean audioEnabled = true;
    protected boolean connected = false;

    protected View connectedView;
    protected View remoteAudioOffView;
    protected TextView remoteAudioOffText;
    protected TextView remoteNicknameText;
    protected ImageView bluetoothButton;

    private ImageView profileImage;
    private TextView statusText;
    private TextView timerText;
    private View controlsView;
    private View ringingView;
    private ImageView muteButton;
    private ImageView endButton;
    private ImageView acceptButton;
    private ImageView declineButton;

    /**
     * Null for an outgoing call; the id of the ringing call otherwise.
     */
    private String incomingCallId;
    private String msgNo;
    private boolean isFreeCall;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long connectedTimeMillis;

    /**
     * Shows the elapsed time every second. A free call is ended by this side once its free seconds
     * have passed.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - connectedTimeMillis) / 1000;
            timerText.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
            int freeSeconds = isVideoCall ? SendbirdUtil.FREE_VIDEO_CALL_SECONDS : SendbirdUtil.FREE_VOICE_CALL_SECONDS;
            if (isFreeCall && seconds >= freeSeconds) {
                directCall.end();
                return;
            }
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * RequestPermissionActivity returns RESULT_OK once its permission is granted; the check then
     * goes on with the next one. Otherwise the call cannot go on.
     */
    ActivityResultLauncher<Intent> permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                checkPermissionsAndStart();
            } else {
                if (directCall != null) {
                    directCall.end();
                }
                finishWithError(getString(R.string.call_permission_denied));
            }
        }
    });

    protected abstract int getLayoutId();

    /**
     * Answers the ringing call (true) or dials calleeId (false), once the permissions are granted.
     */
    protected abstract void acceptOrDial(boolean isAccept);

    protected abstract void onAudioDeviceChanged(AudioDevice currentDevice, Set<AudioDevice> availableDevices);

    protected abstract void updateRemoteAudioState(DirectCall call);

    protected void initViews2() {
        profileImage = findViewById(R.id.ivCallProfile);
        remoteNicknameText = findViewById(R.id.tvCallNickname);
        statusText = findViewById(R.id.tvCallStatus);
        connectedView = findViewById(R.id.llCallConnected);
        timerText = findViewById(R.id.tvCallTimer);
        remoteAudioOffView = findViewById(R.id.llCallRemoteAudioOff);
        remoteAudioOffText = findViewById(R.id.tvCallRemoteAudioOff);
        controlsView = findViewById(R.id.llCallControls);
        ringingView = findViewById(R.id.llCallRinging);
        muteButton = findViewById(R.id.ivCallMute);
        bluetoothButton = findViewById(R.id.ivCallBluetooth);
        endButton = findViewById(R.id.ivCallEnd);
        acceptButton = findViewById(R.id.ivCallAccept);
        declineButton = findViewById(R.id.ivCallDecline);
    }

    /**
     * End, mute, accept and decline. The bluetooth button is found in initViews2 and wired by the
     * subclass.
     */
    protected void bindClickListeners() {
        View.OnClickListener endListener = new View.OnClickListener() {
            public void onClick(View view) {
                endCall();
            }
        };
        endButton.setOnClickListener(endListener);
        declineButton.setOnClickListener(endListener);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkPermissionsAndStart();
            }
        });
        muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                toggleMute();
            }
        });
    }

    /**
     * Returns false when the activity is already finishing; otherwise records the state and shows
     * the views common to every call screen.
     */
    protected boolean handleStateChange(STATE state, DirectCall call) {
        if (isFinishing()) {
            return false;
        }
        currentState = state;
        switch (state) {
            case STATE_ACCEPTING:
                statusText.setText(getString(R.string.call_status_incoming));
                ringingView.setVisibility(View.VISIBLE);
                controlsView.setVisibility(View.GONE);
                break;
            case STATE_OUTGOING:
                statusText.setText(getString(R.string.call_status_calling));
                ringingView.setVisibility(View.GONE);
                controlsView.setVisibility(View.VISIBLE);
                break;
            case STATE_CONNECTED:
                if (isFreeCall) {
                    statusText.setText(getString(R.string.call_free_call_info, isVideoCall ? SendbirdUtil.FREE_VIDEO_CALL_SECONDS : SendbirdUtil.FREE_VOICE_CALL_SECONDS));
                } else {
                    statusText.setText(getString(R.string.call_status_connected));
                }
                ringingView.setVisibility(View.GONE);
                controlsView.setVisibility(View.VISIBLE);
                connectedTimeMillis = SystemClock.elapsedRealtime();
                handler.post(timerRunnable);
                updateRemoteAudioState(call);
                break;
            case STATE_ENDING:
                statusText.setText(getString(R.string.call_status_ending));
                break;
            case STATE_ENDED:
                handler.removeCallbacks(timerRunnable);
                if (call != null) {
                    statusText.setText(EndResultUtils.getEndResultString(context, call.getEndResult()));
                }
                ringingView.setVisibility(View.GONE);
                controlsView.setVisibility(View.GONE);
                // The end result stays readable for a moment before the screen closes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
                break;
        }
        return true;
    }

    /**
     * The custom items sent with the dial: the call type, the message the call was requested in,
     * and the caller's and callee's info texts and genders stored by ReadDetailActivity just before
     * dialing. The callee shows the caller's info text from them.
     */
    protected Map<String, String> getCustomItems(CallType callType) {
        Map<String, String> map = new HashMap<>();
        map.put("call_type", String.valueOf(callType.getValue()));
        map.put("msg_no", msgNo);
        map.put("caller_info", PrefSendbird.readString(context, "yjhylghlfhzqmfxzejyfkktpazn", ""));
        map.put("callee_info", PrefSendbird.readString(context, "vitfyffljnaowzmsizaykqyvaes", ""));
        map.put("caller_gender", String.valueOf(PrefSendbird.getPreferences(context).getInt("atmjkwaqdmiaakpwhsovmappzcn", -1)));
        map.put("callee_gender", String.valueOf(PrefSendbird.getPreferences(context).getInt("qcswgwebgrhhanalewxicpkqsee", -1)));
        return map;
    }

    /**
     * Binds the screen to call. The listener set here replaces the one ApplicationClass puts on a
     * ringing call, so onEnded also does that listener's work (call log broadcast, stopping
     * CallService after the last call).
     */
    protected void initCall(DirectCall call) {
        directCall = call;
        if (call == null) {
            return;
        }
        call.setListener(new DirectCallListener() {
            @Override
            public void onConnected(@NonNull DirectCall call) {
                Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[CallActivity] onConnected() => callId: " + call.getCallId());
                handleStateChange(STATE.STATE_CONNECTED, call);
            }

            @Override
            public void onEnded(@NonNull DirectCall call) {
                Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[CallActivity] onEnded() => callId: " + call.getCallId());
                handleStateChange(STATE.STATE_ENDED, call);
                BroadcastUtils.sendCallLogBroadcast(context, call.getCallLog());
                if (SendBirdCall.getOngoingCallCount() == 0) {
                    CallService.stopService(context);
                }
            }

            @Override
            public void onRemoteAudioSettingsChanged(@NonNull DirectCall call) {
                updateRemoteAudioState(call);
            }

            @Override
            public void onAudioDeviceChanged(@NonNull DirectCall call, AudioDevice currentAudioDevice, @NonNull Set<AudioDevice> availableAudioDevices) {
                CallActivity.this.onAudioDeviceChanged(currentAudioDevice, availableAudioDevices);
            }
        });

        UserInfoUtils.setProfileImage(context, call.getRemoteUser(), profileImage);
        if (incomingCallId != null) {
            String callerInfo = call.getCustomItems().get("caller_info");
            remoteNicknameText.setText(callerInfo != null ? callerInfo : UserInfoUtils.getNicknameOrUserId(call.getRemoteUser()));
        }
    }

    protected void onDialed() {
        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[CallActivity] onDialed() => callId: " + directCall.getCallId());
    }

    protected void finishWithError(String errorMessage) {
        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[CallActivity] finishWithError() => " + errorMessage);
        if (SendBirdCall.getOngoingCallCount() == 0) {
            CallService.stopService(context);
        }
        finish();
    }

    /**
     * RECORD_AUDIO and then Bluetooth; a missing one is requested and the check is repeated from
     * permissionLauncher.
     */
    private void checkPermissionsAndStart() {
        if (PermissionUtil.checkAndRequestPermissionRecordAudio(this, permissionLauncher)
                && PermissionUtil.checkAndRequestPermissionBluetooth(this, permissionLauncher)) {
            acceptOrDial(incomingCallId != null);
        }
    }

    private void endCall() {
        handleStateChange(STATE.STATE_ENDING, directCall);
        if (directCall != null) {
            directCall.end();
        } else {
            finishWithError(null);
        }
    }

    /**
     * Before the call exists only audioEnabled changes, which acceptOrDial passes in CallOptions.
     */
    private void toggleMute() {
        audioEnabled = !audioEnabled;
        if (directCall != null) {
            if (audioEnabled) {
                directCall.unmuteMicrophone();
            } else {
                directCall.muteMicrophone();
            }
        }
        muteButton.setSelected(!audioEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        incomingCallId = intent.getStringExtra(CallService.EXTRA_CALL_ID);
        calleeId = intent.getStringExtra(CallService.EXTRA_CALLEE_ID);
        msgNo = intent.getStringExtra(CallService.EXTRA_MSG_NO);
        isFreeCall = intent.getBooleanExtra(CallService.EXTRA_IS_FREE_CALL, false);
        isVideoCall = intent.getBooleanExtra(CallService.EXTRA_IS_VIDEO_CALL, false);

        setContentView(getLayoutId());
        initViews2();
        bindClickListeners();

        if (incomingCallId == null) {
            remoteNicknameText.setText(PrefSendbird.readString(context, "vitfyffljnaowzmsizaykqyvaes", ""));
            handleStateChange(STATE.STATE_OUTGOING, null);
            checkPermissionsAndStart();
        } else {
            // The call may have ended before its notification was tapped.
            DirectCall call = SendBirdCall.getCall(incomingCallId);
            if (call == null) {
                finishWithError(getString(R.string.call_not_found));
                return;
            }
            isVideoCall = call.isVideoCall();
            initCall(call);
            handleStateChange(STATE.STATE_ACCEPTING, call);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
