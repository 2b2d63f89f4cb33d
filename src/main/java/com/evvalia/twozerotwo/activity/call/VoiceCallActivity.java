/*
 * Voice-only call screen built on CallActivity. It supplies the voice layout, finds the speaker
 * button and status view, and switches views as the base class reports call-state changes. The
 * speaker and Bluetooth buttons ask the SendBird DirectCall to change audio device, and their
 * error callbacks undo the toggle or fall back to the earpiece. onAudioDeviceChanged then syncs
 * both buttons back from what the SDK reports. acceptOrDial either accepts the existing DirectCall
 * or dials calleeId, registers the new call through initCall, and finishes the screen if dialing
 * fails.
 */
package com.evvalia.twozerotwo.activity.call;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.ApplicationClass;
import com.evvalia.twozerotwo.com.data.CallType;
import com.evvalia.twozerotwo.util.SToast;
import com.sendbird.calls.AcceptParams;
import com.sendbird.calls.AudioDevice;
import com.sendbird.calls.CallOptions;
import com.sendbird.calls.DialParams;
import com.sendbird.calls.DirectCall;
import com.sendbird.calls.SendBirdCall;
import com.sendbird.calls.SendBirdException;

import java.util.Map;
import java.util.Set;

public class VoiceCallActivity extends CallActivity {
    /**
     * Its selected state mirrors whether the speakerphone is the current audio route, and its
     * enabled state mirrors whether the speakerphone is available.
     */
    private ImageView speakerButton;
    /**
     * Status area shown while an outgoing call is ringing and hidden once the call is accepted,
     * connected or ending.
     */
    private View callStatusView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_call_voice;
    }

    @Override
    protected void initViews2() {
        // The base class sets up its shared views first; this method then adds the two views that
        // only the voice layout has.
        super.initViews2();
        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[VoiceCallActivity] initViews()");
        this.speakerButton = findViewById(R.id.ivCallSpeaker);
        this.callStatusView = findViewById(R.id.viewCallStatus);
    }

    @Override
    protected void onAudioDeviceChanged(AudioDevice currentDevice, Set<AudioDevice> availableDevices) {
        // Selection follows the current device. For any other device, such as the earpiece or a
        // wired headset, only the speaker is cleared and Bluetooth keeps whatever selected state
        // it had.
        if (currentDevice == AudioDevice.SPEAKERPHONE) {
            this.speakerButton.setSelected(true);
            this.bluetoothButton.setSelected(false);
        } else if (currentDevice == AudioDevice.BLUETOOTH) {
            this.speakerButton.setSelected(false);
            this.bluetoothButton.setSelected(true);
        } else {
            this.speakerButton.setSelected(false);
        }
        // A button is disabled only when its device is unavailable and the button is not selected,
        // so a selected button stays clickable. Example: current BLUETOOTH with available
        // {EARPIECE, BLUETOOTH} leaves the speaker unselected and disabled, and Bluetooth selected
        // and enabled.
        if (availableDevices.contains(AudioDevice.SPEAKERPHONE)) {
            this.speakerButton.setEnabled(true);
        } else if (!this.speakerButton.isSelected()) {
            this.speakerButton.setEnabled(false);
        }
        if (availableDevices.contains(AudioDevice.BLUETOOTH)) {
            this.bluetoothButton.setEnabled(true);
        } else if (!this.bluetoothButton.isSelected()) {
            this.bluetoothButton.setEnabled(false);
        }
    }

    @Override 
    protected void onDestroy() {
        super.onDestroy();
        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[VoiceCallActivity] onDestroy()");
    }

    @Override 
    protected boolean handleStateChange(STATE stateEnum, DirectCall call) {
        // When the base class returns false, this method stops at once and changes no views.
        if (!super.handleStateChange(stateEnum, call)) {
            return false;
        }
        // The switch reads the base class's currentState field rather than the stateEnum argument.
        switch (currentState) {
            case STATE_OUTGOING:
                this.callStatusView.setVisibility(View.VISIBLE);
                this.remoteAudioOffView.setVisibility(View.GONE);
                return true;
            case STATE_CONNECTED:
                this.connectedView.setVisibility(View.VISIBLE);
                this.callStatusView.setVisibility(View.GONE);
                // Marks the call as connected for the base class, alongside showing the connected
                // view.
                this.connected = true;
                return true;
            case STATE_ENDED:
            case STATE_ENDING:
                this.callStatusView.setVisibility(View.GONE);
                return true;
            case STATE_ACCEPTING:
                this.callStatusView.setVisibility(View.GONE);
                return true;
            default:
                // Any other state needs no voice-specific view change but still counts as handled.
                return true;
        }
    }

    @Override 
    protected void bindClickListeners() {
        super.bindClickListeners();
        this.speakerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onSpeakerClick(view);
            }
        });
        // The Bluetooth button starts disabled; onAudioDeviceChanged enables it once Bluetooth
        // appears among the available devices.
        this.bluetoothButton.setEnabled(false);
        this.bluetoothButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                onBluetoothClick(view);
            }
        });
    }

    private void onSpeakerClick(View view) {
        if (this.directCall != null) {

            // The button is toggled before the SDK answers, and the error callbacks undo the
            // toggle if the device change fails.
            this.speakerButton.setSelected(!this.speakerButton.isSelected());
            if (this.speakerButton.isSelected()) {
                directCall.selectAudioDevice(AudioDevice.SPEAKERPHONE, e -> onSpeakerOnError(e));
            } else {
                // Turning the speaker off asks for the wired headset; if that request fails,
                // onSpeakerOffError falls back to the earpiece.
                directCall.selectAudioDevice(AudioDevice.WIRED_HEADSET, e -> onSpeakerOffError(e));
            }
        }
    }
    private void onSpeakerOnError(SendBirdException e) {
        if (e != null) {
            this.speakerButton.setSelected(false);
        }
    }
    private void onSpeakerOffError(SendBirdException e) {
        if (e != null) {
            // The earpiece request passes a null callback, so a failure at this point is not
            // handled further.
            directCall.selectAudioDevice(AudioDevice.EARPIECE, null);
        }
    }

    private void onBluetoothClick(View view) {
        if (this.directCall != null) {

            // Same toggle-first pattern as the speaker button: selecting Bluetooth requests it,
            // and deselecting requests the wired headset with an earpiece fallback.
            this.bluetoothButton.setSelected(!this.bluetoothButton.isSelected());
            if (this.bluetoothButton.isSelected()) {
                directCall.selectAudioDevice(AudioDevice.BLUETOOTH, e -> onBluetoothOnError(e));
            } else {
                directCall.selectAudioDevice(AudioDevice.WIRED_HEADSET, e -> onBluetoothOffError(e));
            }
        }
    }
    private void onBluetoothOnError(SendBirdException e) {
        if (e != null) {
            this.bluetoothButton.setSelected(false);
        }
    }
    private void onBluetoothOffError(SendBirdException e) {
        if (e != null) {
            directCall.selectAudioDevice(AudioDevice.EARPIECE, null);
        }
    }

    @Override 
    protected void acceptOrDial(boolean isAccept) {
        // The same options object, carrying only the local audio-enabled flag, is used for both
        // accepting and dialing.
        CallOptions co = new CallOptions();
        co.setAudioEnabled(this.audioEnabled);
        if (isAccept) {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[VoiceCallActivity] accept()");
            // Accepting needs an existing incoming DirectCall; without one the call does nothing.
            if (this.directCall != null) {
                this.directCall.accept(new AcceptParams().setCallOptions(co));
            }
        } else {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[VoiceCallActivity] dial()");
            Map<String, String> map = getCustomItems(CallType.VOICE);
            // dial returns the DirectCall right away, so initCall can register it before
            // onDialResult reports success or failure. The custom items are built for
            // CallType.VOICE, while the video flag comes from the base class field.
            this.directCall = SendBirdCall.dial(new DialParams(this.calleeId).setVideoCall(this.isVideoCall).setCallOptions(co).setCustomItems(map),
                    (call, e) -> onDialResult(call, e));
            initCall(this.directCall);
        }
    }
    private void onDialResult(DirectCall call, SendBirdException e) {
        if (e != null) {
            Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[VoiceCallActivity] dial() => e: " + e.getMessage());
            // A toast is shown only when there is a message, but the screen finishes with the
            // error either way, even when the message is null.
            if (e.getMessage() != null) {
                SToast.show(context, e.getMessage(), Toast.LENGTH_SHORT);
            }
            finishWithError(e.getMessage());
            return;
        }
        Log.d(ApplicationClass.SENDBIRDCALL_TAG, "[VoiceCallActivity] dial() => OK");
        onDialed();
    }

    protected void updateRemoteAudioState(DirectCall call) {
        // The remote-audio-off banner is hidden when there is no call, when remote audio is on, or
        // when the remote user is not yet known.
        if (call == null || call.isRemoteAudioEnabled() || call.getRemoteUser() == null) {
            this.remoteAudioOffView.setVisibility(View.GONE);
            return;
        }
        // The banner uses the nickname already shown on screen rather than reading it from the
        // call.
        String remoteUserName = this.remoteNicknameText.getText().toString();
        this.remoteAudioOffText.setText(getString(R.string.text_remote_audio_off, remoteUserName));
        this.remoteAudioOffView.setVisibility(View.VISIBLE);
    }
}
