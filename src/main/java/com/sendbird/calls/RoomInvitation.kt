/*
 * Holds one room invitation and lets the caller accept, cancel or decline it, each by sending a
 * room command through the shared CommandSender. The three methods share one path: log the call,
 * build a request from the room id and one party's user id, send it, then report to the optional
 * CompletionHandler through SendBirdCall.runOnThreadOption. Accept and decline send the inviter's
 * user id, while cancel sends the invitee's.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.room.RoomAcceptedInvitationRequest
import com.sendbird.calls.internal.command.room.RoomAcceptedInvitationResponse
import com.sendbird.calls.internal.command.room.RoomCanceledInvitationRequest
import com.sendbird.calls.internal.command.room.RoomCanceledInvitationResponse
import com.sendbird.calls.internal.command.room.RoomDeclinedInvitationRequest
import com.sendbird.calls.internal.command.room.RoomDeclinedInvitationResponse
import com.sendbird.calls.internal.util.Logger

class RoomInvitation internal constructor(
    val roomInvitationId: String,
    val inviter: User,
    val invitee: User,
    val room: Room,
    private val commandSender: CommandSender,
) {
    /**
     * Built anew on each read from the runtime class name and this object's string form.
     */
    private val tag: String
        get() = this::class.java.simpleName + ", $this"

    fun accept(handler: CompletionHandler?) {
        Logger.i(tag + "accept(inviter: $inviter, handler: $handler)")

        // The request is keyed by room id plus the inviter's user id; roomInvitationId is not
        // sent.
        val command = RoomAcceptedInvitationRequest(room.roomId, inviter.userId)
        commandSender.send(command) { response, error ->
            if (response !is RoomAcceptedInvitationResponse) {
                // Any response that is not a RoomAcceptedInvitationResponse, null included, is
                // reported as error 1800208, and the send's own error is dropped.
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(SendBirdException.getSendBirdException(1800208))
                }
                return@send
            }

            // A matching response passes the send's error through unchanged, so the handler can
            // still get a non-null error here.
            SendBirdCall.runOnThreadOption {
                handler?.onResult(error)
            }
        }
    }

    fun cancel(handler: CompletionHandler?) {
        Logger.i(tag + "cancel(invitee: $invitee, handler: $handler)")

        // Unlike accept and decline, cancel targets the invitee's user id.
        val command = RoomCanceledInvitationRequest(room.roomId, invitee.userId)
        commandSender.send(command) { response, error ->
            if (response !is RoomCanceledInvitationResponse) {
                // A mismatched or null response becomes error 1800208, just as in accept.
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(SendBirdException.getSendBirdException(1800208))
                }
                return@send
            }

            SendBirdCall.runOnThreadOption {
                handler?.onResult(error)
            }
        }
    }

    fun decline(handler: CompletionHandler?) {
        Logger.i(tag + "decline(inviter: $inviter, handler: $handler)")

        // Uses the inviter's user id, like accept.
        val command = RoomDeclinedInvitationRequest(room.roomId, inviter.userId)
        commandSender.send(command) { response, error ->
            if (response !is RoomDeclinedInvitationResponse) {
                // A mismatched or null response becomes error 1800208, as in the other two
                // methods.
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(SendBirdException.getSendBirdException(1800208))
                }
                return@send
            }

            SendBirdCall.runOnThreadOption {
                handler?.onResult(error)
            }
        }
    }
}
