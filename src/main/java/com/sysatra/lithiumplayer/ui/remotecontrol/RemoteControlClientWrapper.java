/*
 * A static block looks up RemoteControlClient and three of its methods once by reflection, and
 * sets hasRemoteControlApi only when all of them are found. Each instance wraps one client built
 * from the media button PendingIntent. The setters forward through the cached Method objects and
 * turn any reflection failure into a RuntimeException. Without the API, the constructor leaves the
 * client null and the setters do nothing.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

import android.app.PendingIntent;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Holds an android.media.RemoteControlClient reached by reflection, and does nothing when the
 * platform lacks the remote control API.
 */
public class RemoteControlClientWrapper {
    private static final String TAG = "RemoteControlClientWrapper";

    private static Class<?> remoteControlClientClass;
    /**
     * These are read only when hasRemoteControlApi is true, so a lookup that stopped partway is
     * never used.
     */
    private static Method setPlaybackStateMethod, setTransportControlFlagsMethod, editMetadataMethod;

    public static boolean hasRemoteControlApi = false;

    static {
        try {
            ClassLoader classLoader = RemoteControlClientWrapper.class.getClassLoader();
            remoteControlClientClass = getRemoteControlClientClass(classLoader);
            setPlaybackStateMethod = remoteControlClientClass.getMethod("setPlaybackState", int.class);
            setTransportControlFlagsMethod = remoteControlClientClass.getMethod("setTransportControlFlags", int.class);
            editMetadataMethod = remoteControlClientClass.getMethod("editMetadata", boolean.class);
            // Set last, so it becomes true only when the class and all three methods were found.
            hasRemoteControlApi = true;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException | SecurityException e) {
            // The API is absent: every call below does nothing.
        }
    }

    /**
     * Null when the API is absent; getRemoteControlClientObject then returns null.
     */
    private Object remoteControlClient;

    public static Class<?> getRemoteControlClientClass(ClassLoader classLoader) throws ClassNotFoundException {
        return classLoader.loadClass("android.media.RemoteControlClient");
    }

    public RemoteControlClientWrapper(PendingIntent mediaButtonIntent) {
        if (!hasRemoteControlApi) {
            return;
        }
        try {
            remoteControlClient = remoteControlClientClass.getConstructor(PendingIntent.class)
                    .newInstance(mediaButtonIntent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Object getRemoteControlClientObject() {
        return remoteControlClient;
    }

    public void setPlaybackState(int state) {
        if (hasRemoteControlApi) {
            try {
                setPlaybackStateMethod.invoke(remoteControlClient, state);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Sets the transport control flags of the client (the media keys it handles).
     */
    public void setTransportControlFlags(int transportControlFlags) {
        if (hasRemoteControlApi) {
            try {
                setTransportControlFlagsMethod.invoke(remoteControlClient, transportControlFlags);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * startEmpty is passed unchanged to the platform's editMetadata.
     */
    public RemoteControlMetadataEditor editMetadata(boolean startEmpty) {
        Object metadataEditor;
        if (hasRemoteControlApi) {
            try {
                metadataEditor = editMetadataMethod.invoke(remoteControlClient, startEmpty);
            } catch (Exception e) {
                // Unlike the setters, this path logs the failure before rethrowing it.
                Log.e(TAG, e.getMessage(), e);
                throw new RuntimeException(e);
            }
        } else {
            // Without the API the editor wraps null, so callers still get an editor object rather
            // than null.
            metadataEditor = null;
        }
        return new RemoteControlMetadataEditor(this, metadataEditor);
    }
}
