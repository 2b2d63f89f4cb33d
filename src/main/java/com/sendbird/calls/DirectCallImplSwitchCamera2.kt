/*
 * Completes the handler with fixed error code 1800401 when invoked, or does nothing without a
 * handler.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class DirectCallImplSwitchCamera2(private val handler: CompletionHandler?) : Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(SendBirdException.getSendBirdException(1800401))
    }
}
