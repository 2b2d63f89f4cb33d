/*
 * Hands the captured error, possibly null, to the completion handler on invoke; a null handler
 * skips the call.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStartScreenShare4(private val handler: CompletionHandler?, private val e: SendBirdException?) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
