/*
 * Completion callback for an offer request: on failure, it schedules the same request to be sent
 * again on the call's executor after 2500 ms, with the attempt count raised by one.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.OfferRequest
import java.util.concurrent.TimeUnit

internal class OfferRequestRetry(
    private val retryCounter: Int,
    private val impl: DirectCallImpl,
    private val request: OfferRequest
) : (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        // Resend after a delay while attempts remain
        if (e != null && retryCounter < 12 && !impl.scheduledExecutorService.isShutdown) {
            // Both success (e null) and a shut-down executor end the chain here; the reply command
            // itself is ignored.
            impl.scheduledExecutorService.schedule(
                {
                    // The raised count is what bounds retries: the check above refuses once a
                    // callback holds 12.
                    impl.sendOfferRequest(request, retryCounter + 1)
                },
                2500L,
                TimeUnit.MILLISECONDS
            )
        }
    }
}
