// Stand-in for the Sendbird Calls SDK, which no registry serves: a call recording. With no media
// to record it only creates its (empty) file.
package com.sendbird.calls.internal.pc

import com.sendbird.calls.SendBirdException
import java.io.File
import java.io.IOException

internal class Recorder(val recordingId: String?, private val file: File) {
    fun start(): SendBirdException? = try {
        if (file.createNewFile()) null else SendBirdException("File exists: $file", SendBirdException.RECORDING_FILE)
    } catch (e: IOException) {
        SendBirdException(e.message, SendBirdException.RECORDING_FILE)
    }
}
