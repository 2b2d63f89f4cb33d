/*
 * Completes the handler with a null error when invoked, if a handler is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplStopScreenShare5(private val handler: CompletionHandler?) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(null)
    }
}
