/*
 * Passes the stored exception, or null, to a completion handler when present.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldFailure(private val handler: CompletionHandler?, private val e: SendBirdException?) : () -> Unit {
    override fun invoke() {
        handler?.onResult(e)
    }
}
