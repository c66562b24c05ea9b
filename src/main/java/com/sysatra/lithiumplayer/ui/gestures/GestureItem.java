/*
 * Pairs a recorded Gesture with the GestureType it targets; the constructor takes the target
 * first, then the gesture.
 */
package com.sysatra.lithiumplayer.ui.gestures;

import android.gesture.Gesture;

import com.sysatra.lithiumplayer.util.GestureType;

public class GestureItem {
    public Gesture gesture;
    public GestureType target;

    public GestureItem(GestureType targetEntry, Gesture gestureEntry) {
        this.gesture = gestureEntry;
        this.target = targetEntry;
    }
}
