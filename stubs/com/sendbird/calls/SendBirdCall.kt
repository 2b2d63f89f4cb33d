// Stand-in for the Sendbird Calls SDK, which no registry serves: the SDK's entry point, holding the
// signed-in user, the listeners and the calls of this process in memory. Calls reach it as FCM data
// pushes (handleFirebaseMessageData) whose key "sendbird_call" names what the remote side did:
// "dial" (call_id, user_id, nickname, profile_url, is_video_call, and custom_items: the JSON object of
// the caller's dial) rings, "accept", "end", "mute" and "unmute" (call_id) act on that call, "invite"
// (invitation_id, room_id, room_type, user_id) brings a room invitation. Handlers and listeners run on
// the main thread, posted after the current task.
package com.sendbird.calls

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.sendbird.calls.handler.AuthenticateHandler
import com.sendbird.calls.handler.CompletionHandler
import com.sendbird.calls.handler.DialHandler
import com.sendbird.calls.handler.RoomHandler
import com.sendbird.calls.handler.SendBirdCallListener
import com.sendbird.calls.internal.PushTokenType
import com.sendbird.calls.internal.client.CommandSender
import com.sendbird.calls.internal.command.room.CreateRoomRequest
import com.sendbird.calls.internal.command.room.CreateRoomResponse
import com.sendbird.calls.internal.directcall.DirectCallInternalListener
import com.sendbird.calls.internal.room.RoomFetchListener
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object SendBirdCall {
    enum class SoundType { DIALING, RINGING, RECONNECTING, RECONNECTED }

    object Options {
        internal val directCallSounds = ConcurrentHashMap<SoundType, Int>()

        @JvmStatic
        fun addDirectCallSound(soundType: SoundType, resId: Int): Boolean {
            directCallSounds[soundType] = resId
            return true
        }
    }

    private var context: Context? = null
    private val listeners = ConcurrentHashMap<String, SendBirdCallListener>()
    private val calls = ConcurrentHashMap<String, DirectCallImpl>()
    private val pushTokens = ConcurrentHashMap.newKeySet<String>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    internal val commandSender = CommandSender()
    private val roomFetchListener = RoomFetchListener { roomObject ->
        Room(roomObject.roomId, RoomType.from(roomObject.roomType), roomObject.createdAt, roomObject.createdBy, roomObject.customItems)
    }
    // Hands the audio device changes of a call to its DirectCallListener.
    private val callInternalListener = object : DirectCallInternalListener {
        override fun onCallAudioDeviceChanged(call: DirectCall, currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {
            runOnThreadOption {
                (call as DirectCallImpl).directCallListener?.onAudioDeviceChanged(call, currentAudioDevice, availableAudioDevices)
            }
        }
    }

    @JvmStatic
    var currentUser: User? = null
        private set

    // Before init no call can exist, so the project's fallback count answers.
    @JvmStatic
    val ongoingCallCount: Int
        get() = if (context == null) ActiveCallCountDefault.invoke() else calls.size

    /**
     * The appId is dropped and never checked here, whereas the SDK uses it to bind the process to
     * that application.
     */
    @JvmStatic
    fun init(context: Context, appId: String): Boolean {
        this.context = context.applicationContext ?: context
        return true
    }

    @JvmStatic
    fun addListener(identifier: String, listener: SendBirdCallListener) {
        listeners[identifier] = listener
    }

    @JvmStatic
    fun removeListener(identifier: String): SendBirdCallListener? = listeners.remove(identifier)

    @JvmStatic
    fun removeAllListeners() {
        listeners.clear()
    }

    @JvmStatic
    fun authenticate(params: AuthenticateParams, handler: AuthenticateHandler?) {
        if (context == null) {
            runOnThreadOption { handler?.onResult(null, SendBirdException("SendBirdCall is not initialized", SendBirdException.NOT_INITIALIZED)) }
            return
        }
        // The user is built from the userId alone, with no nickname or profile URL and no server
        // check, whereas the SDK hands back the server's record of the user.
        val user = User(params.userId, null, null)
        currentUser = user
        runOnThreadOption { handler?.onResult(user, null) }
    }

    @JvmStatic
    fun deauthenticate(handler: CompletionHandler?) {
        currentUser = null
        pushTokens.clear()
        runOnThreadOption { handler?.onResult(null) }
    }

    @JvmStatic
    fun registerPushToken(pushToken: String, pushTokenType: PushTokenType, unique: Boolean, handler: CompletionHandler?) {
        val e = notAuthenticated()
        if (e == null) {
            if (unique) pushTokens.clear()
            pushTokens.add(pushToken)
        }
        runOnThreadOption { handler?.onResult(e) }
    }

    @JvmStatic
    fun unregisterPushToken(pushToken: String, pushTokenType: PushTokenType, handler: CompletionHandler?) {
        val e = notAuthenticated()
        pushTokens.remove(pushToken)
        runOnThreadOption { handler?.onResult(e) }
    }

    /**
     * The returned call is the one the handler later gets; without a signed-in user it is ended
     * as DIAL_FAILED and the handler gets the error.
     */
    @JvmStatic
    fun dial(params: DialParams, handler: DialHandler?): DirectCall {
        val user = currentUser
        val callee = DirectCallUser(params.calleeId, null, null, DirectCallUserRole.CALLEE)
        if (user == null) {
            val call = newCall(null, null, callee, true, params.isVideoCall, params.customItems, params.callOptions)
            call.dialFailed()
            runOnThreadOption { handler?.onResult(null, notAuthenticated()) }
            return call
        }
        val caller = DirectCallUser(user.userId, user.nickname, user.profileUrl, DirectCallUserRole.CALLER)
        // The call id is made on the device here, whereas the SDK's calls get their id from the
        // server.
        val call = newCall(UUID.randomUUID().toString(), caller, callee, true, params.isVideoCall, params.customItems, params.callOptions)
        calls[call.callId!!] = call
        call.dial()
        runOnThreadOption { handler?.onResult(call, null) }
        return call
    }

    @JvmStatic
    fun getCall(callId: String): DirectCall? = calls[callId]

    @JvmStatic
    fun handleFirebaseMessageData(data: Map<String, String>?): Boolean {
        val command = data?.get("sendbird_call") ?: return false
        val user = currentUser ?: return true
        val call = data["call_id"]?.let { calls[it] }
        when (command) {
            "dial" -> ring(data, user)
            "accept" -> call?.onRemoteAccepted()
            "end" -> call?.onRemoteEnded()
            "mute" -> call?.onRemoteAudioChanged(false)
            "unmute" -> call?.onRemoteAudioChanged(true)
            "invite" -> invited(data, user)
        }
        return true
    }

    @JvmStatic
    fun createRoom(params: RoomParams, handler: RoomHandler?) {
        commandSender.send(CreateRoomRequest(params.roomType.asString, params.customItems)) { response, e ->
            val room = (response as? CreateRoomResponse)?.let { roomFetchListener.onRoomFetched(it.roomObject) }
            runOnThreadOption { handler?.onResult(room, e) }
        }
    }

    @JvmStatic
    fun createRoomListQuery(params: RoomListQuery.Params): RoomListQuery =
        RoomListQuery.createRoomListQuery(params, commandSender, roomFetchListener)

    internal fun runOnThreadOption(block: () -> Any?) {
        mainHandler.post { block() }
    }

    // Commands travel over the device's network.
    internal val isOnline: Boolean
        get() = (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true

    internal fun findCall(callId: String?): DirectCallImpl? = callId?.let { calls[it] }

    internal fun removeCall(call: DirectCallImpl) {
        call.callId?.let { calls.remove(it) }
    }

    private fun notAuthenticated(): SendBirdException? =
        if (currentUser != null) null else SendBirdException("Not authenticated", SendBirdException.NOT_AUTHENTICATED)

    private fun newCall(callId: String?, caller: DirectCallUser?, callee: DirectCallUser?, isOutgoing: Boolean, isVideoCall: Boolean,
                        customItems: Map<String, String>, callOptions: CallOptions): DirectCallImpl {
        val call = DirectCallImpl(callId, caller, callee, isOutgoing, isVideoCall, customItems, callOptions, context)
        call.internalListener = callInternalListener
        return call
    }

    private fun ring(data: Map<String, String>, user: User) {
        val callId = data["call_id"] ?: return
        val callerId = data["user_id"] ?: return
        if (calls.containsKey(callId)) return
        val caller = DirectCallUser(callerId, data["nickname"], data["profile_url"], DirectCallUserRole.CALLER)
        val callee = DirectCallUser(user.userId, user.nickname, user.profileUrl, DirectCallUserRole.CALLEE)
        val customItems = data["custom_items"]?.let { JSONObject(it) }?.let { o -> o.keys().asSequence().associateWith { o.getString(it) } }
        val call = newCall(callId, caller, callee, false, data["is_video_call"] == "true", customItems ?: emptyMap(), CallOptions())
        calls[callId] = call
        call.ring()
        runOnThreadOption { listeners.values.forEach { it.onRinging(call) } }
    }

    private fun invited(data: Map<String, String>, user: User) {
        val roomId = data["room_id"] ?: return
        val inviter = User(data["user_id"] ?: return, null, null)
        // The creation time is the moment the push arrives and the custom items are empty, because
        // the push carries neither; the SDK's Room holds the server's values.
        val room = Room(roomId, RoomType.from(data["room_type"] ?: ""), System.currentTimeMillis(), inviter.userId, emptyMap())
        val invitation = RoomInvitation(data["invitation_id"] ?: UUID.randomUUID().toString(), inviter, user, room, commandSender)
        runOnThreadOption { listeners.values.forEach { it.onInvitationReceived(invitation) } }
    }
}
