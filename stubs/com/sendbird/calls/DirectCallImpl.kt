// Stand-in for the Sendbird Calls SDK, which no registry serves: a direct call held in memory. It
// runs the project's own pieces in this package (request retries, end callbacks, hold and unhold,
// recording, screen share, video capture, custom items, audio and video device selection) where
// the SDK would. The remote side is whatever sends its pushes to SendBirdCall; an unanswered
// call ends as NO_ANSWER after 60 seconds.
package com.sendbird.calls

import android.content.Context
import android.content.Intent
import com.sendbird.calls.handler.CaptureVideoViewHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.CustomItemsHandler
import com.sendbird.calls.handler.DirectCallListener
import com.sendbird.calls.handler.RecordingStartedHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.AnswerRequest
import com.sendbird.calls.internal.command.directcall.BaseEndRequest
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.CancelResponse
import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse
import com.sendbird.calls.internal.command.directcall.DeclineRequest
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.EndResponse
import com.sendbird.calls.internal.command.directcall.HoldRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerResponse
import com.sendbird.calls.internal.command.directcall.OfferRequest
import com.sendbird.calls.internal.command.directcall.TimeoutResponse
import com.sendbird.calls.internal.command.directcall.UnholdRequest
import com.sendbird.calls.internal.command.directcall.UnholdResponse
import com.sendbird.calls.internal.command.directcall.UnknownEndResponse
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse
import com.sendbird.calls.internal.directcall.DirectCallInternalListener
import com.sendbird.calls.internal.pc.PeerConnectionClient
import com.sendbird.calls.internal.pc.Recorder
import com.sendbird.calls.internal.util.Logger
import java.io.File
import java.util.UUID
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Holds one call's state in memory and treats it as connected as soon as it is accepted, locally
 * or by the remote side. No media link is set up. Requests go out through
 * SendBirdCall.commandSender, and every path to the end meets in ended(), which acts once. In the
 * Sendbird SDK, connection and the media behind recording, screen share and video are real.
 */
internal class DirectCallImpl(
    override val callId: String?,
    override val caller: DirectCallUser?,
    override val callee: DirectCallUser?,
    private val isOutgoing: Boolean,
    override val isVideoCall: Boolean,
    override var customItems: Map<String, String>,
    var callOptions: CallOptions,
    context: Context?
) : DirectCall {
    val scheduledExecutorService: ScheduledExecutorService = NewSingleThreadScheduledExecutorFactory.invoke()
    val stateManager = StateManager()
    var internalListener: DirectCallInternalListener? = null
    var directCallListener: DirectCallListener? = null
    var wasHoldCommandRelayed = false
    val holdedBy: MutableSet<String> = LinkedHashSet()
    private val peerConnectionClient = PeerConnectionClient(context, AudioDeviceChangeListener(this))
    private val startedAt = System.currentTimeMillis()
    private var connectedAt = 0L
    private var endedAt = 0L
    private var endedUserId: String? = null
    private var recorder: Recorder? = null
    private var isScreenSharing = false

    val localUser: DirectCallUser?
        get() = if (isOutgoing) caller else callee
    override val remoteUser: DirectCallUser?
        get() = if (isOutgoing) callee else caller
    override var endResult = DirectCallEndResult.NONE
    private val isEnded: Boolean
        get() = endResult != DirectCallEndResult.NONE
    private val isConnected: Boolean
        get() = connectedAt != 0L && !isEnded
    override val duration: Long
        get() = if (connectedAt == 0L) 0L else (if (endedAt != 0L) endedAt else System.currentTimeMillis()) - connectedAt
    override val isLocalAudioEnabled: Boolean
        get() = callOptions.isAudioEnabled
    override var isRemoteAudioEnabled = true
    override val isOnHold: Boolean
        get() = holdedBy.isNotEmpty()
    override val currentAudioDevice: AudioDevice?
        get() = peerConnectionClient.currentAudioDevice
    override val availableAudioDevices: Set<AudioDevice>
        get() = peerConnectionClient.availableAudioDevices
    override val callLog: DirectCallLog
        get() = DirectCallLog(callId, startedAt, endedAt, duration, localUser?.role, endedUserId, listOfNotNull(caller, callee),
            endResult, isVideoCall, customItems, false)

    override fun setListener(listener: DirectCallListener?) {
        directCallListener = listener
    }

    fun dial() {
        SetCallOptions(peerConnectionClient, this).invoke()
        sendOfferRequest(OfferRequest(callId, callee?.userId ?: ""), 0)
        scheduleNoAnswer()
    }

    fun dialFailed() {
        endResult = DirectCallEndResult.DIAL_FAILED
        endedAt = System.currentTimeMillis()
        scheduledExecutorService.shutdownNow()
    }

    fun ring() {
        scheduleNoAnswer()
    }

    fun sendOfferRequest(request: OfferRequest, retryCounter: Int) {
        SendBirdCall.commandSender.send(request, OfferRequestRetry(retryCounter, this, request))
    }

    fun sendAnswerRequest(request: AnswerRequest, retryCounter: Int) {
        SendBirdCall.commandSender.send(request, AnswerRequestRetry(retryCounter, this, request))
    }

    override fun accept(params: AcceptParams) {
        if (isOutgoing || isEnded || connectedAt != 0L) return
        callOptions = params.callOptions
        SetCallOptions(peerConnectionClient, this).invoke()
        sendAnswerRequest(AnswerRequest(callId), 0)
        // connected() runs right after the answer request is sent, without waiting for a reply or
        // a media link. In the SDK, onConnected fires only once the media connection is
        // established.
        connected()
    }

    override fun end() {
        if (isEnded) return
        val request = when {
            connectedAt != 0L -> EndRequest(callId)
            isOutgoing -> CancelRequest(callId)
            else -> DeclineRequest(callId)
        }
        sendEndRequest(request)
    }

    override fun muteMicrophone() {
        callOptions.setAudioEnabled(false)
        SetCallOptions(peerConnectionClient, this).invoke()
    }

    override fun unmuteMicrophone() {
        callOptions.setAudioEnabled(true)
        SetCallOptions(peerConnectionClient, this).invoke()
    }

    override fun selectAudioDevice(audioDevice: AudioDevice, handler: CompletionHandler?) {
        val e = when {
            isEnded -> SendBirdException("The call has ended", SendBirdException.CALL_ENDED)
            !peerConnectionClient.selectAudioDevice(audioDevice) ->
                SendBirdException("$audioDevice is not available", SendBirdException.AUDIO_DEVICE_UNAVAILABLE)
            else -> null
        }
        SendBirdCall.runOnThreadOption(SelectAudioDeviceError(handler, e))
    }

    override fun hold(handler: CompletionHandler?) {
        when {
            !isConnected -> SendBirdCall.runOnThreadOption(HoldError(handler))
            localUserId in holdedBy -> SendBirdCall.runOnThreadOption(HoldNullResult(handler))
            else -> SendBirdCall.commandSender.send(HoldRequest(callId), HoldCommandListener(this, handler))
        }
    }

    override fun unhold(handler: CompletionHandler?) {
        when {
            !isConnected -> SendBirdCall.runOnThreadOption(DirectCallImplUnhold2(handler))
            localUserId !in holdedBy -> SendBirdCall.runOnThreadOption(DirectCallImplUnhold1(handler))
            else -> SendBirdCall.commandSender.send(UnholdRequest(callId)) { command, e ->
                if (e == null && command is UnholdResponse) onHoldEvent(true, false, command.holdedBy.toSet())
                SendBirdCall.runOnThreadOption(DirectCallImplUnhold3_1(handler, e))
            }
        }
    }

    fun onHoldEvent(isLocal: Boolean, isOnHold: Boolean, holdedBy: Set<String>) {
        Logger.i("onHoldEvent(isLocal: $isLocal, isOnHold: $isOnHold, holdedBy: $holdedBy)")
        this.holdedBy.clear()
        this.holdedBy.addAll(holdedBy)
    }

    override fun startRecording(options: RecordingOptions, handler: RecordingStartedHandler?) {
        val directory = File(options.directoryPath)
        when {
            isEnded -> SendBirdCall.runOnThreadOption(StartRecordingError1(handler))
            !isConnected -> SendBirdCall.runOnThreadOption(StartRecordingError2(handler))
            options.recordingType == RecordingType.AUDIO_AND_VIDEO && !isVideoCall ->
                SendBirdCall.runOnThreadOption(StartRecordingError3(handler))
            recorder != null -> SendBirdCall.runOnThreadOption(DirectCallImplStartRecording4(handler))
            !directory.isDirectory -> SendBirdCall.runOnThreadOption(DirectCallImplStartRecording6(handler))
            else -> {
                val started = Recorder(UUID.randomUUID().toString(), File(directory, options.fileName ?: "$callId.m4a"))
                val e = started.start()
                if (e == null) {
                    recorder = started
                    SendBirdCall.runOnThreadOption(DirectCallImplStartRecording5_2_1(handler, started))
                } else {
                    SendBirdCall.runOnThreadOption(DirectCallImplStartRecording5_3(handler, e))
                }
            }
        }
    }

    override fun stopRecording(recordingId: String): Boolean {
        // Only forgets the recorder and reports whether the id matched; nothing is called on the
        // recorder here. In the SDK, stopping a recording finishes the file and reports the result
        // through the recording listener.
        if (recorder?.recordingId != recordingId) return false
        recorder = null
        return true
    }

    /**
     * The permission Intent is ignored, and success only sets isScreenSharing. The SDK uses that
     * Intent to start capturing the screen through media projection.
     */
    override fun startScreenShare(mediaProjectionPermissionResultData: Intent, handler: CompletionHandler?) {
        val result: () -> Unit? = when {
            isEnded -> DirectCallImplStartScreenShare1(handler, SendBirdException("The call has ended", SendBirdException.CALL_ENDED))
            !isVideoCall -> DirectCallImplStartScreenShare2(handler, SendBirdException.getSendBirdException(1800401))
            !isConnected -> DirectCallImplStartScreenShare3(handler, notConnected())
            isScreenSharing -> DirectCallImplStartScreenShare4(handler,
                SendBirdException("The screen is already shared", SendBirdException.SCREEN_SHARE_STATE))
            else -> {
                isScreenSharing = true
                DirectCallImplStartScreenShare5(handler, null)
            }
        }
        SendBirdCall.runOnThreadOption(result)
    }

    override fun stopScreenShare(handler: CompletionHandler?) {
        val result: () -> Unit? = when {
            isEnded -> DirectCallImplStopScreenShare1(handler, SendBirdException("The call has ended", SendBirdException.CALL_ENDED))
            !isVideoCall -> DirectCallImplStopScreenShare2(handler, SendBirdException.getSendBirdException(1800401))
            !isConnected -> DirectCallImplStopScreenShare3(handler, notConnected())
            !isScreenSharing -> DirectCallImplStopScreenShare4(handler,
                SendBirdException("The screen is not shared", SendBirdException.SCREEN_SHARE_STATE))
            else -> {
                isScreenSharing = false
                DirectCallImplStopScreenShare5(handler)
            }
        }
        SendBirdCall.runOnThreadOption(result)
    }

    // The stand-in renders no video, so there is never a frame to capture.
    override fun captureLocalVideoView(handler: CaptureVideoViewHandler?) {
        SendBirdCall.runOnThreadOption(if (isVideoCall) CaptureVideoViewError1(handler) else CaptureVideoViewError3(handler))
    }

    override fun captureRemoteVideoView(handler: CaptureVideoViewHandler?) {
        SendBirdCall.runOnThreadOption(if (isVideoCall) CaptureVideoViewError2(handler) else CaptureVideoViewError3(handler))
    }

    // No camera either.
    override fun switchCamera(handler: CompletionHandler?) {
        SendBirdCall.runOnThreadOption(DirectCallImplSwitchCamera2(handler))
    }

    override fun selectVideoDevice(videoDevice: VideoDevice, handler: CompletionHandler?) {
        // Always answers with an error, because no VideoDevice exists here. The SDK switches to
        // the chosen camera.
        SendBirdCall.runOnThreadOption(SelectVideoDeviceError(handler))
    }

    override fun updateCustomItems(customItems: Map<String, String>, handler: CustomItemsHandler?) {
        val id = callId ?: return SendBirdCall.runOnThreadOption(DirectCallImplUpdateCustomItems1(handler))
        SendBirdCall.commandSender.send(UpdateCustomItemsRequest(id, customItems)) { command, e ->
            when {
                e != null -> SendBirdCall.runOnThreadOption(DirectCallImplUpdateCustomItems2_1(handler, null, null, e))
                command is UpdateCustomItemsResponse -> {
                    this.customItems = command.customItems
                    SendBirdCall.runOnThreadOption(
                        DirectCallImplUpdateCustomItems2_1(handler, command.customItems, command.affectedKeys, null))
                }
                else -> SendBirdCall.runOnThreadOption(DirectCallImplUpdateCustomItems2_2(handler))
            }
        }
    }

    override fun deleteCustomItems(customItemKeys: Set<String>, handler: CustomItemsHandler?) {
        val id = callId ?: return SendBirdCall.runOnThreadOption(DeleteCustomItemsError(handler))
        SendBirdCall.commandSender.send(DeleteCustomItemsRequest(id, customItemKeys)) { command, e ->
            if (e == null && command is DeleteCustomItemsResponse) {
                customItems = command.customItems
                SendBirdCall.runOnThreadOption(DeleteCustomItemsResult(handler, command.customItems, command.affectedKeys))
            } else {
                SendBirdCall.runOnThreadOption(DeleteCustomItemsFailure(handler))
            }
        }
    }

    fun onRemoteAccepted() {
        if (isOutgoing && !isEnded && connectedAt == 0L) connected()
    }

    fun onRemoteEnded() {
        ended(
            when {
                connectedAt != 0L -> DirectCallEndResult.COMPLETED
                isOutgoing -> DirectCallEndResult.DECLINED
                else -> DirectCallEndResult.CANCELED
            },
            remoteUser?.userId
        )
    }

    fun onRemoteAudioChanged(enabled: Boolean) {
        isRemoteAudioEnabled = enabled
        SendBirdCall.runOnThreadOption { directCallListener?.onRemoteAudioSettingsChanged(this) }
    }

    private val localUserId: String
        get() = localUser?.userId ?: ""

    private fun notConnected() = SendBirdException("The call is not connected", SendBirdException.CALL_NOT_CONNECTED)

    private fun sendEndRequest(request: BaseEndRequest) {
        SendBirdCall.commandSender.send(request, BaseEndRequestCallback(request, this))
    }

    private fun scheduleNoAnswer() {
        scheduledExecutorService.schedule({
            if (connectedAt == 0L && !isEnded) sendEndRequest(NoAnswerRequest(callId))
        }, 60L, TimeUnit.SECONDS)
    }

    private fun connected() {
        connectedAt = System.currentTimeMillis()
        SendBirdCall.runOnThreadOption { directCallListener?.onConnected(this) }
        peerConnectionClient.startAudioManager(isVideoCall)
    }

    @Synchronized
    private fun ended(result: DirectCallEndResult, endedUserId: String?) {
        if (isEnded) return
        endResult = result
        endedAt = System.currentTimeMillis()
        this.endedUserId = endedUserId
        recorder = null
        SendBirdCall.removeCall(this)
        StopAudioManagerAction(peerConnectionClient).invoke()
        scheduledExecutorService.shutdownNow()
        SendBirdCall.runOnThreadOption { directCallListener?.onEnded(this) }
    }

    // Turns the answer to an end request (or the local stand-in for it) into the call's end.
    inner class StateManager {
        fun handleReceivedCommand(command: Command, e: SendBirdException? = null) {
            if (e != null) Logger.i("end request failed: ${e.message}")
            val result = when (command) {
                is CancelResponse -> DirectCallEndResult.CANCELED
                is DeclineResponse -> DirectCallEndResult.DECLINED
                is NoAnswerResponse -> DirectCallEndResult.NO_ANSWER
                is EndResponse -> DirectCallEndResult.COMPLETED
                is UnknownEndResponse -> DirectCallEndResult.UNKNOWN
                is TimeoutResponse -> DirectCallEndResult.TIMED_OUT
                is ConnectionLostResponse -> DirectCallEndResult.CONNECTION_LOST
                else -> return
            }
            ended(result, localUser?.userId)
        }
    }
}
