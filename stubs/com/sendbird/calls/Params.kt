// Stand-in for the Sendbird Calls SDK, which no registry serves: the parameter objects of
// authenticate, dial, accept and startRecording.
package com.sendbird.calls

class AuthenticateParams(val userId: String) {
    // Any token is accepted by the stand-in.
    internal var accessToken: String? = null

    fun setAccessToken(accessToken: String?): AuthenticateParams {
        this.accessToken = accessToken
        return this
    }
}

/**
 * Only the audio flag is kept here; the SDK's CallOptions also carries video, camera and video
 * view settings.
 */
class CallOptions {
    internal var isAudioEnabled = true

    fun setAudioEnabled(audioEnabled: Boolean): CallOptions {
        isAudioEnabled = audioEnabled
        return this
    }
}

class DialParams(val calleeId: String) {
    internal var isVideoCall = false
    internal var callOptions = CallOptions()
    internal var customItems: Map<String, String> = emptyMap()

    fun setVideoCall(videoCall: Boolean): DialParams {
        isVideoCall = videoCall
        return this
    }

    fun setCallOptions(callOptions: CallOptions): DialParams {
        this.callOptions = callOptions
        return this
    }

    fun setCustomItems(customItems: Map<String, String>): DialParams {
        this.customItems = customItems
        return this
    }
}

class AcceptParams {
    internal var callOptions = CallOptions()

    fun setCallOptions(callOptions: CallOptions): AcceptParams {
        this.callOptions = callOptions
        return this
    }
}

enum class RecordingType { AUDIO_ONLY, AUDIO_AND_VIDEO }

class RecordingOptions(val recordingType: RecordingType, val directoryPath: String, val fileName: String? = null)
