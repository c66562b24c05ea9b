/*
 * Callback interface that receives beat pulses per frequency band, each with a strength.
 */
package com.sysatra.lithiumplayer.equalizer;

public interface EffectListener {
    public static final long CREATED_AT = System.currentTimeMillis();
    void onLowBeat(float power);
    void onMidBeat(float power);
    void onHighBeat(float power);
}
