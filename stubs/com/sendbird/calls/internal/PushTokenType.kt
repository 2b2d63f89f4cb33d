// Stand-in for the Sendbird Calls SDK, which no registry serves: the kind of push token registered.
package com.sendbird.calls.internal

enum class PushTokenType { FCM_VOIP }
