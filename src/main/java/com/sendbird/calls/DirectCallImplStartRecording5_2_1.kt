/*
 * Reports a started recording with the recorder's recording id, which is read when invoked rather
 * than when built, and no error.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RecordingStartedHandler
import com.sendbird.calls.internal.pc.Recorder

internal class DirectCallImplStartRecording5_2_1(private val handler: RecordingStartedHandler?, private val recorder: Recorder) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onRecordingStarted(recorder.recordingId, null)
    }
}
