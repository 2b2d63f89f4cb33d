/*
 * Reports a failed capture to the handler, with a null result and the exception for code 1800600.
 * A null handler is skipped.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CaptureVideoViewHandler

internal class CaptureVideoViewError1(private val handler: CaptureVideoViewHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onCaptured(null, SendBirdException.getSendBirdException(1800600))
    }
}
