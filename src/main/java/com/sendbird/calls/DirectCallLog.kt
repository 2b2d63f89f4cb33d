/*
 * Serializable record of one direct call, mapped from snake_case JSON keys through the shaded Gson
 * annotations. Caller, callee and the ending user are not stored; each is found again on every
 * read by searching the participant list.
 */
package com.sendbird.calls

import com.sendbird.calls.shadow.com.google.gson.annotations.SerializedName
import java.io.Serializable

class DirectCallLog(
    @SerializedName("call_id")
    val callId: String? = null,
    @SerializedName("started_at")
    val startedAt: Long = 0,
    @SerializedName("ended_at")
    val endedAt: Long = 0,
    @SerializedName("duration")
    val duration: Long = 0,
    @SerializedName("user_role")
    val myRole: DirectCallUserRole? = null,
    @SerializedName("ended_by")
    val endedUserId: String? = null,
    @SerializedName("participants")
    val users: List<DirectCallUser> = emptyList(),
    @SerializedName("end_result_ex")
    val endResult: DirectCallEndResult = DirectCallEndResult.NONE,
    @SerializedName("is_video_call")
    val isVideoCall: Boolean = false,
    @SerializedName("custom_items")
    val customItems: Map<String, String>? = null,
    val isFromServer: Boolean = true
) : Serializable {
    // Filled in by deserialization only
    @SerializedName("call_relay")
    internal var relayProtocol: String? = null
        /**
         * The private setter stops other code from changing the value, while Gson writes the field
         * reflectively.
         */
        private set

    val caller: DirectCallUser?
        get() = users.find { it.role == DirectCallUserRole.CALLER }
    val callee: DirectCallUser?
        get() = users.find { it.role == DirectCallUserRole.CALLEE }
    /**
     * Matches on user id, so the result is null when endedUserId is null or names no participant,
     * and the first match wins if several share the id.
     */
    val endedBy: DirectCallUser?
        get() = users.find { it.userId == endedUserId }
}
