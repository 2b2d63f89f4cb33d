// Stand-in for the Sendbird Calls SDK, which no registry serves: instead of sending commands to the
// vendor's servers it answers them in memory (the rooms live here). Without a signed-in user or a
// network connection every command fails. Tests read what reached the server in `delivered`.
package com.sendbird.calls.internal.client

import com.sendbird.calls.SendBirdCall
import com.sendbird.calls.SendBirdException
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.command.directcall.AnswerRequest
import com.sendbird.calls.internal.command.directcall.AnswerResponse
import com.sendbird.calls.internal.command.directcall.CancelRequest
import com.sendbird.calls.internal.command.directcall.CancelResponse
import com.sendbird.calls.internal.command.directcall.ConnectionLostRequest
import com.sendbird.calls.internal.command.directcall.ConnectionLostResponse
import com.sendbird.calls.internal.command.directcall.DeclineRequest
import com.sendbird.calls.internal.command.directcall.DeclineResponse
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.DeleteCustomItemsResponse
import com.sendbird.calls.internal.command.directcall.EndRequest
import com.sendbird.calls.internal.command.directcall.EndResponse
import com.sendbird.calls.internal.command.directcall.HoldRequest
import com.sendbird.calls.internal.command.directcall.HoldResponse
import com.sendbird.calls.internal.command.directcall.NoAnswerRequest
import com.sendbird.calls.internal.command.directcall.NoAnswerResponse
import com.sendbird.calls.internal.command.directcall.OfferRequest
import com.sendbird.calls.internal.command.directcall.OfferResponse
import com.sendbird.calls.internal.command.directcall.TimeoutRequest
import com.sendbird.calls.internal.command.directcall.TimeoutResponse
import com.sendbird.calls.internal.command.directcall.UnholdRequest
import com.sendbird.calls.internal.command.directcall.UnholdResponse
import com.sendbird.calls.internal.command.directcall.UnknownEndRequest
import com.sendbird.calls.internal.command.directcall.UnknownEndResponse
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsRequest
import com.sendbird.calls.internal.command.directcall.UpdateCustomItemsResponse
import com.sendbird.calls.internal.command.room.CreateRoomRequest
import com.sendbird.calls.internal.command.room.CreateRoomResponse
import com.sendbird.calls.internal.command.room.RoomAcceptedInvitationRequest
import com.sendbird.calls.internal.command.room.RoomAcceptedInvitationResponse
import com.sendbird.calls.internal.command.room.RoomCanceledInvitationRequest
import com.sendbird.calls.internal.command.room.RoomCanceledInvitationResponse
import com.sendbird.calls.internal.command.room.RoomDeclinedInvitationRequest
import com.sendbird.calls.internal.command.room.RoomDeclinedInvitationResponse
import com.sendbird.calls.internal.command.room.RoomListRequest
import com.sendbird.calls.internal.command.room.RoomListResponse
import com.sendbird.calls.internal.room.RoomObject
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

internal class CommandSender {
    /**
     * Rooms live only in this object, so they are lost with the process and no other user or
     * device sees them, unlike rooms that the SDK creates on the server.
     */
    private val rooms = ArrayList<RoomObject>()

    fun send(command: Command, callback: (Command?, SendBirdException?) -> Unit) {
        val userId = SendBirdCall.currentUser?.userId
        when {
            userId == null -> callback(null, SendBirdException("Not authenticated", SendBirdException.NOT_AUTHENTICATED))
            !SendBirdCall.isOnline -> callback(null, SendBirdException("No network connection", SendBirdException.NO_CONNECTION))
            else -> {
                delivered.add(command)
                callback(respond(command, userId), null)
            }
        }
    }

    companion object {
        @JvmField
        val delivered: MutableList<Command> = CopyOnWriteArrayList()
    }

    private fun respond(command: Command, userId: String): Command? = when (command) {
        is OfferRequest -> OfferResponse()
        is AnswerRequest -> AnswerResponse()
        is CancelRequest -> CancelResponse()
        is DeclineRequest -> DeclineResponse()
        is NoAnswerRequest -> NoAnswerResponse()
        is EndRequest -> EndResponse()
        is UnknownEndRequest -> UnknownEndResponse()
        is TimeoutRequest -> TimeoutResponse()
        is ConnectionLostRequest -> ConnectionLostResponse()
        is HoldRequest -> HoldResponse(false, holders(command.callId) + userId)
        is UnholdRequest -> UnholdResponse(holders(command.callId) - userId)
        is UpdateCustomItemsRequest ->
            UpdateCustomItemsResponse(customItems(command.callId) + command.customItems, command.customItems.keys.toList())
        is DeleteCustomItemsRequest -> customItems(command.callId).let { items ->
            DeleteCustomItemsResponse(items - command.customItemKeys, command.customItemKeys.filter { it in items })
        }
        is RoomAcceptedInvitationRequest -> RoomAcceptedInvitationResponse()
        is RoomCanceledInvitationRequest -> RoomCanceledInvitationResponse()
        is RoomDeclinedInvitationRequest -> RoomDeclinedInvitationResponse()
        is CreateRoomRequest -> RoomObject(UUID.randomUUID().toString(), command.roomType, System.currentTimeMillis(), userId,
            command.customItems).let { room ->
            synchronized(rooms) { rooms.add(room) }
            CreateRoomResponse(room)
        }
        is RoomListRequest -> listRooms(command)
        else -> null
    }

    private fun holders(callId: String?): Set<String> = SendBirdCall.findCall(callId)?.holdedBy?.toSet() ?: emptySet()

    private fun customItems(callId: String): Map<String, String> = SendBirdCall.findCall(callId)?.customItems ?: emptyMap()

    // Newest first; the token is the index of the next page's first room.
    private fun listRooms(request: RoomListRequest): RoomListResponse {
        val params = request.params
        val matching = synchronized(rooms) { rooms.toList() }.filter { room ->
            (params.type == null || room.roomType == params.type?.asString) &&
                (params.roomIds.isEmpty() || room.roomId in params.roomIds) &&
                (params.createdUserIds.isEmpty() || room.createdBy in params.createdUserIds) &&
                params.createdAtRange.let { it == null || room.createdAt in it.lowerBound..it.upperBound }
        }.sortedByDescending { it.createdAt }
        // The page token here is a plain decimal index into the filtered list rather than one
        // issued by the server; a missing or unparsable token starts at 0.
        val from = minOf(request.token?.toIntOrNull() ?: 0, matching.size)
        val to = minOf(from + params.limit, matching.size)
        return RoomListResponse(if (to < matching.size) to.toString() else null, matching.subList(from, to))
    }
}
