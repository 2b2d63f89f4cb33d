/*
 * Passes the captured error, which may be null, to the handler as a recording-start result with no
 * id.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler

internal class DirectCallImplStartRecording5_3(private val handler: RecordingStartedHandler?, private val e: SendBirdException?) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(null, e)
    }
}
