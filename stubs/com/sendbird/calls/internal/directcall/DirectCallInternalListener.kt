// Stand-in for the Sendbird Calls SDK, which no registry serves: how a call reports audio device
// changes to SendBirdCall.
package com.sendbird.calls.internal.directcall

import com.sendbird.calls.AudioDevice
import com.sendbird.calls.DirectCall

internal interface DirectCallInternalListener {
    fun onCallAudioDeviceChanged(call: DirectCall, currentAudioDevice: AudioDevice?, availableAudioDevices: Set<AudioDevice>)
}
