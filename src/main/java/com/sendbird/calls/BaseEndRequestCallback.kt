/*
 * Completion callback for requests that end a call. A server reply is fed into the call's state
 * manager as is. When the request fails or returns no command, a matching empty response is built
 * locally, so the state manager still sees the call end, along with the error.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.BaseEndRequest
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.CancelResponse
import com.sendbird.calls.internal.command.directcall.ConnectionLostRequest
import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse
import com.sendbird.calls.internal.command.directcall.DeclineRequest
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.EndResponse
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerResponse
import com.sendbird.calls.internal.command.directcall.TimeoutRequest
import com.sendbird.calls.internal.command.directcall.TimeoutResponse
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndResponse

internal class BaseEndRequestCallback(private val request: BaseEndRequest, private val impl: DirectCallImpl) :
    (Command?, SendBirdException?) -> Unit {
    override fun invoke(command: Command?, e: SendBirdException?) {
        // Success needs both a command and no error; a command that arrives with an error takes
        // the failure path.
        if (command != null && e == null) {
            impl.stateManager.handleReceivedCommand(command)
        } else {
            // Pairs each end-request type with its response type; for example, a failed
            // DeclineRequest yields a DeclineResponse. Any other BaseEndRequest subtype maps to
            // null.
            val response = when (request) {
                is CancelRequest -> CancelResponse()
                is DeclineRequest -> DeclineResponse()
                is NoAnswerRequest -> NoAnswerResponse()
                is EndRequest -> EndResponse()
                is UnknownEndRequest -> UnknownEndResponse()
                is TimeoutRequest -> TimeoutResponse()
                is ConnectionLostRequest -> ConnectionLostResponse()
                else -> null
            }
            // The error goes along even when it is null and only the command was missing. An
            // unmapped request type never reaches the state manager.
            response?.let { impl.stateManager.handleReceivedCommand(it, e) }
        }
    }
}
