/*
 * Stops the audio manager of a non-null peer connection client each time it runs.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class StopAudioManagerAction(private val peerConnectionClient: PeerConnectionClient) :
    () -> Unit {
    override fun invoke() {
        peerConnectionClient.stopAudioManager()
    }
}
