// Stand-in for the Sendbird Calls SDK, which no registry serves: a signed-in or remote user.
package com.sendbird.calls

import java.io.Serializable

open class User internal constructor(val userId: String, val nickname: String?, val profileUrl: String?) : Serializable
