/*
 * Reports a failed recording start with error code 1800614, or does nothing if no handler is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class DirectCallImplStartRecording6(private val handler: RecordingStartedHandler?) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(null, SendBirdException.getSendBirdException(1800614))
    }
}
