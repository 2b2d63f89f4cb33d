/*
 * Pages through rooms that match a Params filter, one page per next() call. next() first checks
 * for exhausted paging and for a request already in flight. It then sends a RoomListRequest
 * carrying the stored nextToken. On a RoomListResponse it saves the new token, sorts the rooms by
 * createdAt in descending order, converts each one through roomFetchListener.onRoomFetched and
 * hands the list to the handler on SendBirdCall.runOnThreadOption. Instances come only from
 * createRoomListQuery.
 */
package com.sendbird.calls

import com.sendbird.calls.handler.RoomListQueryResultHandler
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.room.RoomListRequest
import com.sendbird.calls.internal.command.room.RoomListResponse
import com.sendbird.calls.internal.room.RoomFetchListener
import java.util.concurrent.atomic.AtomicBoolean

class RoomListQuery private constructor(
    private val params: Params,
    private val commandSender: CommandSender,
    private val roomFetchListener: RoomFetchListener,
) {
    /**
     * Each assignment also updates _hasNext, so a null token from a response marks the last page;
     * the initial null skips the setter, which leaves _hasNext true for the first call.
     */
    private var nextToken: String? = null
        set(value) {
            _hasNext.set(value != null)
            field = value
        }

    private val _isLoading = AtomicBoolean(false)
    private val _hasNext = AtomicBoolean(true)

    val isLoading: Boolean
        get() = _isLoading.get()
    fun hasNext(): Boolean = _hasNext.get()

    fun next(handler: RoomListQueryResultHandler?) {
        // Once paging is exhausted, next() answers with an empty list and no error instead of
        // failing.
        if (!hasNext()) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(emptyList(), null)
            }
            return
        }

        // compareAndSet allows only one request in flight; an overlapping call gets error 1800206
        // and leaves the running request untouched.
        if (!_isLoading.compareAndSet(false, true)) {
            SendBirdCall.runOnThreadOption {
                handler?.onResult(emptyList(), SendBirdException.getSendBirdException(1800206))
            }
            return
        }

        val command = RoomListRequest(
            params,
            nextToken
        )
        // The loading flag is cleared before any outcome is examined, so every path below frees
        // the query for the next call.
        commandSender.send(command) { response, error ->
            _isLoading.set(false)

            // On error nextToken is left unchanged, so calling next() again requests the same
            // page.
            if (error != null) {
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(emptyList(), error)
                }
                return@send
            }

            val result = if (response is RoomListResponse) {
                // The token is stored before the handler runs, so hasNext() called inside the
                // handler already reflects this page.
                nextToken = response.nextToken

                // Newest rooms first
                response.roomObjects.sortedByDescending { roomObject ->
                    roomObject.createdAt
                }.map { roomObject ->
                    roomFetchListener.onRoomFetched(roomObject)
                }
            } else {
                // An unexpected response type gives error 1800205 with the token unchanged.
                SendBirdCall.runOnThreadOption {
                    handler?.onResult(emptyList(), SendBirdException.getSendBirdException(1800205))
                }
                return@send
            }

            SendBirdCall.runOnThreadOption {
                handler?.onResult(result, null)
            }
        }
    }

    class Params {
        /**
         * Defaults to 10 when setLimit is never called.
         */
        private var _limit: Int = 10
        val limit: Int
            get() = _limit

        private var _roomIds: List<String> = emptyList()
        val roomIds: List<String>
            get() = _roomIds

        private var _state: RoomState? = null
        val state: RoomState?
            get() = _state

        private var _type: RoomType? = null
        val type: RoomType?
            get() = _type

        /**
         * Set through setCreatedByUserIds; the property and setter names differ.
         */
        var createdUserIds: List<String> = emptyList()
            private set

        var createdAtRange: Range? = null
            private set

        var currentParticipantCountRange: Range? = null
            private set

        fun setCreatedByUserIds(userIds: List<String>): Params {
            this.createdUserIds = userIds
            return this
        }

        fun setLimit(limit: Int): Params {
            // Clamped into 1..100, so 0 becomes 1 and 250 becomes 100.
            _limit = limit.coerceAtLeast(1).coerceAtMost(100)
            return this
        }

        fun setRangeForCreatedAt(range: Range): Params {
            this.createdAtRange = range
            return this
        }

        fun setRangeForCurrentParticipantCount(range: Range): Params {
            this.currentParticipantCountRange = range
            return this
        }

        fun setRoomIds(roomIds: List<String>): Params {
            _roomIds = roomIds
            return this
        }

        fun setState(state: RoomState): Params {
            _state = state
            return this
        }

        fun setType(type: RoomType): Params {
            _type = type
            return this
        }
    }

    companion object {
        /**
         * The constructor is private, so this factory is the only way to build a query.
         */
        internal fun createRoomListQuery(
            params: Params,
            commandSender: CommandSender,
            roomFetchListener: RoomFetchListener
        ): RoomListQuery {
            return RoomListQuery(params, commandSender, roomFetchListener)
        }
    }
}
