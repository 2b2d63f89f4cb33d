/*
 * Reports to a recording handler a null first argument and the exception for code 1800610.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingError2(private val handler: RecordingStartedHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(1800610))
    }
}
