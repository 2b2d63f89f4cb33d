// Stand-in for the Sendbird Calls SDK, which no registry serves: the result handlers and the two
// listeners the app implements.
package com.sendbird.calls.handler

import android.graphics.Bitmap
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DirectCall
import com.sendbird.calls.Room
import com.sendbird.calls.RoomInvitation
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.User

fun interface CompletionHandler {
    fun onResult(e: SendBirdException?)
}

fun interface AuthenticateHandler {
    fun onResult(user: User?, e: SendBirdException?)
}

fun interface DialHandler {
    fun onResult(call: DirectCall?, e: SendBirdException?)
}

fun interface CustomItemsHandler {
    fun onResult(customItems: Map<String, String>?, affectedKeys: List<String>?, e: SendBirdException?)
}

fun interface CaptureVideoViewHandler {
    fun onCaptured(bitmap: Bitmap?, e: SendBirdException?)
}

fun interface RecordingStartedHandler {
    fun onRecordingStarted(recordingId: String?, e: SendBirdException?)
}

fun interface RoomListQueryResultHandler {
    fun onResult(rooms: List<Room>, e: SendBirdException?)
}

fun interface RoomHandler {
    fun onResult(room: Room?, e: SendBirdException?)
}

abstract class SendBirdCallListener {
    abstract fun onRinging(call: DirectCall)

    open fun onInvitationReceived(roomInvitation: RoomInvitation) {}
}

/**
 * Only these four callbacks exist here; the SDK's DirectCallListener has more, such as
 * onReconnecting and onReconnected, which this stub never calls.
 */
abstract class DirectCallListener {
    abstract fun onConnected(call: DirectCall)

    abstract fun onEnded(call: DirectCall)

    open fun onAudioDeviceChanged(call: DirectCall, currentAudioDevice: AudioDevice?, availableAudioDevices: @JvmSuppressWildcards Set<AudioDevice>) {}

    open fun onRemoteAudioSettingsChanged(call: DirectCall) {}
}
