// Stand-in for the Sendbird Calls SDK, which no registry serves: a group-call room as listed by
// RoomListQuery and named by a RoomInvitation, and the filter types of RoomListQuery.Params.
package com.sendbird.calls

class Room internal constructor(
    val roomId: String,
    val roomType: RoomType,
    val createdAt: Long,
    val createdBy: String?,
    val customItems: Map<String, String>
)

enum class RoomState { OPEN, DELETED }

class Range(val lowerBound: Long, val upperBound: Long)
