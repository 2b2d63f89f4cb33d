/*
 * Reports failure to a custom items handler: a null map, a null key list and the exception for
 * code 1800208.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsFailure(private val handler: CustomItemsHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onResult(null, null, SendBirdException.getSendBirdException(1800208))
    }
}
