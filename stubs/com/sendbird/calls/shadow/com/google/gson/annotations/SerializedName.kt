// Stand-in for the Sendbird Calls SDK, which no registry serves: the JSON name annotation of the
// Gson copy the SDK carries (DirectCallLog's fields wear it).
package com.sendbird.calls.shadow.com.google.gson.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializedName(val value: String)
