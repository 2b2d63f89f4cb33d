// Stand-in for the Sendbird Calls SDK, which no registry serves: the commands of rooms and room
// invitations.
package com.sendbird.calls.internal.command.room

import com.sendbird.calls.RoomListQuery
import com.sendbird.calls.internal.command.Command
import com.sendbird.calls.internal.room.RoomObject

internal class RoomAcceptedInvitationRequest(val roomId: String, val inviterId: String) : Command()
internal class RoomAcceptedInvitationResponse : Command()
internal class RoomCanceledInvitationRequest(val roomId: String, val inviteeId: String) : Command()
internal class RoomCanceledInvitationResponse : Command()
internal class RoomDeclinedInvitationRequest(val roomId: String, val inviterId: String) : Command()
internal class RoomDeclinedInvitationResponse : Command()

internal class RoomListRequest(val params: RoomListQuery.Params, val token: String?) : Command()
internal class RoomListResponse(val nextToken: String?, val roomObjects: List<RoomObject>) : Command()
internal class CreateRoomRequest(val roomType: String, val customItems: Map<String, String>) : Command()
internal class CreateRoomResponse(val roomObject: RoomObject) : Command()
