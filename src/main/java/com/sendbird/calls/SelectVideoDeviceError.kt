/*
 * Reports an exception built from code 1800401 to a completion handler, if one is given.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler

internal class SelectVideoDeviceError(private val handler: CompletionHandler?) : () -> Unit {
    override fun invoke() {
        handler?.onResult(SendBirdException.getSendBirdException(1800401))
    }
}
