/*
 * Static forwards to AudioManager's registerMediaButtonEventReceiver and
 * unregisterMediaButtonEventReceiver, each passing the receiver's ComponentName unchanged.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Registers and unregisters the receiver of the media buttons.
 */
public class RemoteControlRegistry {

    public static void registerReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterReceiver(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
