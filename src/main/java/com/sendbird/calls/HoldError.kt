/*
 * Reports the exception for code 1800801 to a completion handler, if one is given.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class HoldError(private val handler: CompletionHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(1800801))
    }
}
