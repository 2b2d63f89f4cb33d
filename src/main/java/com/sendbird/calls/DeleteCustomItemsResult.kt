/*
 * Delivers the given item map and affected keys to a custom items handler with a null error. This
 * is skipped when the handler is null.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CustomItemsHandler

internal class DeleteCustomItemsResult(
    private val handler: CustomItemsHandler?,
    private val result: Map<String, String>,
    private val affectedKeys: List<String>
) : () -> Unit {
    override fun invoke() {
        handler?.onResult(result, affectedKeys, null)
    }
}
