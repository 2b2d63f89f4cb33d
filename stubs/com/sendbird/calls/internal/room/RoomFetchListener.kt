// Stand-in for the Sendbird Calls SDK, which no registry serves: a room as the in-memory server
// keeps it, and what turns it into the app's Room.
package com.sendbird.calls.internal.room

import com.sendbird.calls.Room

internal class RoomObject(
    val roomId: String,
    val roomType: String,
    val createdAt: Long,
    val createdBy: String?,
    val customItems: Map<String, String>
)

internal fun interface RoomFetchListener {
    fun onRoomFetched(roomObject: RoomObject): Room
}
