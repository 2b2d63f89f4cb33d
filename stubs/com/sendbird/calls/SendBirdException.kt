// Stand-in for the Sendbird Calls SDK, which no registry serves: the error every handler gets.
package com.sendbird.calls

class SendBirdException internal constructor(message: String?, val code: Int) : Exception(message) {
    companion object {
        // The stand-in's own codes, for conditions the project's files give no code for.
        internal const val NOT_INITIALIZED = 1800100
        internal const val NOT_AUTHENTICATED = 1800101
        internal const val INVALID_PARAMETER = 1800102
        internal const val CALL_ENDED = 1800103
        internal const val CALL_NOT_CONNECTED = 1800104
        internal const val SCREEN_SHARE_STATE = 1800105
        internal const val AUDIO_DEVICE_UNAVAILABLE = 1800106
        internal const val RECORDING_FILE = 1800107
        internal const val NO_CONNECTION = 1800108

        internal fun getSendBirdException(code: Int): SendBirdException = SendBirdException("Sendbird Calls error $code", code)

        // Names the parameter that is missing or wrong.
        internal fun getSendBirdException(name: String): SendBirdException =
            SendBirdException("Invalid parameter: $name", INVALID_PARAMETER)
    }
}
