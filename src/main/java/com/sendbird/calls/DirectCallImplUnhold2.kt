/*
 * Completes the handler with fixed error code 1800803 when invoked, or does nothing if no handler
 * is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplUnhold2(private val handler: CompletionHandler?) :
    Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(
            SendBirdException.getSendBirdException(
                1800803
            )
        )
    }
}
