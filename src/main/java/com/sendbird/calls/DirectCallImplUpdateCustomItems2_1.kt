/*
 * Delivers a custom-items update outcome to the handler on invoke: the result map, the affected
 * keys and the error, each of which may be null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DirectCallImplUpdateCustomItems2_1(private val handler: CustomItemsHandler?, private val result: Map<String, String>?, private val affectedKeys: List<String>?, private val e: SendBirdException?) :
    Function0<Unit?> {
    override fun invoke(): Unit? {
        return handler?.onResult(
            result,
            affectedKeys,
            e
        )
    }
}
