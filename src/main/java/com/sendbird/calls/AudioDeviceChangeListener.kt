/*
 * Forwards an audio device change to the call's internal listener, passing the call, the selected
 * device (possibly null) and the available set. Nothing happens without a listener.
 */
package com.sendbird.calls

import com.sendbird.calls.internal.directcall.DirectCallInternalListener

internal class AudioDeviceChangeListener(private val impl: DirectCallImpl) :
    (AudioDevice?, Set<AudioDevice>) -> Unit {
    override fun invoke(device: AudioDevice?, availableAudioDevices: Set<AudioDevice>) {
        val listener: DirectCallInternalListener? = impl.internalListener
        listener?.onCallAudioDeviceChanged(
            impl,
            device,
            availableAudioDevices
        )
    }
}
