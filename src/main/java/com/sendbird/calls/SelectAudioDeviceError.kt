/*
 * Passes the stored exception, which may be null, to a completion handler if present.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class SelectAudioDeviceError(private val handler: CompletionHandler?, private val e: SendBirdException?) :
    () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
