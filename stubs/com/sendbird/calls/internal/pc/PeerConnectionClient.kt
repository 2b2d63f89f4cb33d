// Stand-in for the Sendbird Calls SDK, which no registry serves: no media flows; it keeps the
// call's audio route on the device's AudioManager (earpiece and speaker always, a wired headset
// or bluetooth headset when the AudioManager lists one) and reports each change.
package com.sendbird.calls.internal.pc

import android.content.Context
import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import com.sendbird.calls.AudioDevice
import com.sendbird.calls.CallOptions

internal class PeerConnectionClient(
    context: Context?,
    private val onAudioDeviceChanged: (AudioDevice?, Set<AudioDevice>) -> Unit
) {
    private val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

    var currentAudioDevice: AudioDevice? = null
        private set

    // A headset plugged in or out during the call is reported; losing the device in use falls back
    // to the earpiece.
    private val audioDeviceCallback = object : AudioDeviceCallback() {
        override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) = onDevicesChanged()

        override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) = onDevicesChanged()
    }

    val availableAudioDevices: Set<AudioDevice>
        get() {
            val devices = linkedSetOf(AudioDevice.EARPIECE, AudioDevice.SPEAKERPHONE)
            audioManager?.getDevices(AudioManager.GET_DEVICES_OUTPUTS)?.forEach {
                when (it.type) {
                    AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES, AudioDeviceInfo.TYPE_USB_HEADSET ->
                        devices.add(AudioDevice.WIRED_HEADSET)
                    AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> devices.add(AudioDevice.BLUETOOTH)
                }
            }
            return devices
        }

    fun setCallOptions(callOptions: CallOptions) {
        audioManager?.isMicrophoneMute = !callOptions.isAudioEnabled
    }

    // A headset in use is preferred, then the speaker for video and the earpiece for voice.
    fun startAudioManager(isVideoCall: Boolean) {
        audioManager?.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager?.registerAudioDeviceCallback(audioDeviceCallback, null)
        val available = availableAudioDevices
        selectAudioDevice(
            when {
                AudioDevice.BLUETOOTH in available -> AudioDevice.BLUETOOTH
                AudioDevice.WIRED_HEADSET in available -> AudioDevice.WIRED_HEADSET
                isVideoCall -> AudioDevice.SPEAKERPHONE
                else -> AudioDevice.EARPIECE
            }
        )
    }

    fun selectAudioDevice(audioDevice: AudioDevice): Boolean {
        val available = availableAudioDevices
        if (audioDevice !in available) return false
        audioManager?.isSpeakerphoneOn = audioDevice == AudioDevice.SPEAKERPHONE
        audioManager?.isBluetoothScoOn = audioDevice == AudioDevice.BLUETOOTH
        currentAudioDevice = audioDevice
        onAudioDeviceChanged(audioDevice, available)
        return true
    }

    fun stopAudioManager() {
        audioManager?.unregisterAudioDeviceCallback(audioDeviceCallback)
        audioManager?.isSpeakerphoneOn = false
        audioManager?.isBluetoothScoOn = false
        audioManager?.isMicrophoneMute = false
        audioManager?.mode = AudioManager.MODE_NORMAL
        currentAudioDevice = null
    }

    private fun onDevicesChanged() {
        val current = currentAudioDevice ?: return
        if (current in availableAudioDevices) onAudioDeviceChanged(current, availableAudioDevices)
        else selectAudioDevice(AudioDevice.EARPIECE)
    }
}
