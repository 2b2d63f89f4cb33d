/*
 * Completion callback for a hold request. On an error-free HoldResponse, it records whether the
 * hold was relayed, works out the holders and raises a hold event on the call. In every case it
 * then passes the outcome to the handler through SendBirdCall.runOnThreadOption.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.HoldResponse
import com.sendbird.calls.internal.util.addIfNotNull

internal class HoldCommandListener(private val impl: DirectCallImpl, private val handler: CompletionHandler?) :
    (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        if (e == null && command is HoldResponse) {
            impl.wasHoldCommandRelayed = command.isRelayed
            // When relayed, the local user id goes into the call's own holder collection, and that
            // collection becomes the set; otherwise the response's list does.
            val holdedBy = (if (command.isRelayed) {
                impl.holdedBy.addIfNotNull(impl.localUser?.userId)
                impl.holdedBy
            } else {
                command.holdedBy
            }).toSet()
            impl.onHoldEvent(true, true, holdedBy)
        }
        // This also runs on success, with e null.
        SendBirdCall.runOnThreadOption(HoldFailure(handler, e))
    }
}
