/*
 * Fails a custom-items update with no items and no keys, plus an error built from the string
 * "callId", if a handler is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems1(private val handler: CustomItemsHandler?) :
    Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(
            null,
            null,
            SendBirdException.getSendBirdException("callId")
        )
    }
}
