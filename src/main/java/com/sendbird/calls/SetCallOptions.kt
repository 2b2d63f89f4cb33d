/*
 * Applies the call's options, read at run time rather than at construction, to the peer connection
 * client. With no client, it does nothing.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.pc.PeerConnectionClient

internal class SetCallOptions(private val peerConnectionClient: PeerConnectionClient?, private val impl: DirectCallImpl) :
    () -> Unit {
    override fun invoke() {
        peerConnectionClient?.setCallOptions(impl.callOptions)
    }
}
