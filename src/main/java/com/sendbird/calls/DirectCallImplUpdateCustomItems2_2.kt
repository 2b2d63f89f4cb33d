/*
 * Fails a custom-items update with null items and keys plus error code 1800208, or does nothing if
 * no handler is set.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems2_2(private val handler: CustomItemsHandler?) :
    Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(
            null,
            null,
            SendBirdException.getSendBirdException(1800208)
        )
    }
}
