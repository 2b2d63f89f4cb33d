/*
 * Calls a completion handler, if present, with a null exception.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldNullResult(private val handler: CompletionHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onResult(null)
    }
}
