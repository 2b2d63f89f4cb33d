// Stand-in for the Sendbird Calls SDK, which no registry serves: a one-to-one call as the app sees
// it (DirectCallImpl is the in-memory call behind it), its users, audio devices and end results.
package com.sendbird.calls

import android.content.Intent
import com.sendbird.calls.handler.CaptureVideoViewHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DirectCallListener
import com.sendbird.calls.handler.RecordingStartedHandler

/**
 * Only declares what a call offers. The user and enum types here carry data and do nothing. What a
 * call actually does comes from DirectCallImpl in this package.
 */
interface DirectCall {
    val callId: String?
    val caller: DirectCallUser?
    val callee: DirectCallUser?
    val remoteUser: DirectCallUser?
    val isVideoCall: Boolean
    val customItems: Map<String, String>
    val duration: Long
    val endResult: DirectCallEndResult
    val isLocalAudioEnabled: Boolean
    val isRemoteAudioEnabled: Boolean
    val isOnHold: Boolean
    val currentAudioDevice: AudioDevice?
    val availableAudioDevices: Set<AudioDevice>
    val callLog: DirectCallLog

    fun setListener(listener: DirectCallListener?)
    fun accept(params: AcceptParams)
    fun end()
    fun muteMicrophone()
    fun unmuteMicrophone()
    fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?)
    fun hold(handler: CompletionHandler?)
    fun unhold(handler: CompletionHandler?)
    fun startRecording(options: RecordingOptions, handler: RecordingStartedHandler?)
    fun stopRecording(recordingId: String): Boolean
    fun startScreenShare(mediaProjectionPermissionResultData: Intent, handler: CompletionHandler?)
    fun stopScreenShare(handler: CompletionHandler?)
    fun captureLocalVideoView(handler: CaptureVideoViewHandler?)
    fun captureRemoteVideoView(handler: CaptureVideoViewHandler?)
    fun switchCamera(handler: CompletionHandler?)
    fun selectVideoDevice(videoDevice: VideoDevice, handler: CompletionHandler?)
    fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?)
    fun deleteCustomItems(customItemKeys: Set<String>, handler: CustomItemsHandler?)
}

class DirectCallUser internal constructor(userId: String, nickname: String?, profileUrl: String?, val role: DirectCallUserRole) :
    User(userId, nickname, profileUrl)

enum class DirectCallUserRole { CALLER, CALLEE }

enum class DirectCallEndResult {
    NONE, NO_ANSWER, CANCELED, DECLINED, COMPLETED, TIMED_OUT, CONNECTION_LOST, UNKNOWN, DIAL_FAILED, ACCEPT_FAILED,
    OTHER_DEVICE_ACCEPTED
}

enum class AudioDevice { EARPIECE, SPEAKERPHONE, WIRED_HEADSET, BLUETOOTH }

// The stand-in has no camera, so no VideoDevice is ever listed.
class VideoDevice internal constructor(val deviceName: String)
