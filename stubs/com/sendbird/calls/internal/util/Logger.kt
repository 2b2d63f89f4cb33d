// Stand-in for the Sendbird Calls SDK, which no registry serves: its log and a collection helper.
package com.sendbird.calls.internal.util

import android.util.Log

internal object Logger {
    fun i(message: String) {
        Log.i("SendBirdCall", message)
    }
}

internal fun <T> MutableCollection<T>.addIfNotNull(element: T?) {
    if (element != null) add(element)
}
