package com.sysatra.lithiumplayer.util;

/**
 * Receives a colour once it has been computed.
 */
public interface ColorResultListener {
    /**
     * Called when a color is ready to process.
     */
    void onColorReady(int color);
}
