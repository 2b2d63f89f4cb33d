/*
 * Passes the captured error, which may be null, to the completion handler when invoked, if one is
 * set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStartScreenShare3(private val handler: CompletionHandler?, private val e: SendBirdException?) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(e)
    }
}
