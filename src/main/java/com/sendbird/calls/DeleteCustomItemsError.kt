/*
 * Reports failure to a custom items handler: a null map, a null key list and an exception built
 * from the text "callId".
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsError(private val handler: CustomItemsHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onResult(null, null, SendBirdException.getSendBirdException("callId"))
    }
}
