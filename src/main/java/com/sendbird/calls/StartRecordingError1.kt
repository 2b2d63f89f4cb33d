/*
 * Reports to a recording handler a null first argument and the exception for code 1800616.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class StartRecordingError1(private val handler: RecordingStartedHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(1800616))
    }
}
