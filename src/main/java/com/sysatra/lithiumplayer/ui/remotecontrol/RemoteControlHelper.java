/*
 * Looks up AudioManager's register and unregister methods for remote control clients by
 * reflection, once, when the class loads. available becomes true only when both lookups succeed.
 * register invokes the stored method with the wrapped client object, and does nothing while
 * available is false.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteControlHelper {
    private static Method registerMethod, unregisterMethod;
    private static boolean available;

    static {
        available = false;

        try {
            Class<AudioManager> audioManagerClass = AudioManager.class;

            // The client class is resolved through RemoteControlClientWrapper with this class's
            // loader; any caught exception leaves available false.
            Class<?> clientClass = RemoteControlClientWrapper.getRemoteControlClientClass(RemoteControlHelper.class.getClassLoader());
            registerMethod = audioManagerClass.getMethod("registerRemoteControlClient", clientClass);
            unregisterMethod = AudioManager.class.getMethod("unregisterRemoteControlClient", clientClass);

            available = true;

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | SecurityException e) {
        }
    }

    public static void register(AudioManager audioManager, RemoteControlClientWrapper rcc) {
        if (available) {
            try {
                registerMethod.invoke(audioManager, rcc.getRemoteControlClientObject());
            } catch (Exception ex) {
                // Invocation failures are logged and swallowed, so the caller carries on as if
                // registration happened.
                Log.e("RemoteControlHelper", ex.getMessage(), ex);
            }
        }
    }
}
