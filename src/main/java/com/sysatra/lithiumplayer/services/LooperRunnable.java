/*
 * Runs on a new thread the service starts when playback begins: it prepares a Looper there, then
 * resets the shared FFT processor.
 */
package com.sysatra.lithiumplayer.services;

import android.os.Looper;

import com.sysatra.lithiumplayer.equalizer.FftProcessor;

class LooperRunnable implements Runnable {
    final LithiumMusicService service;

    LooperRunnable(LithiumMusicService service){
        this.service = service;
    }

    @Override
    public void run() {
        Looper.prepare();
        FftProcessor.getInstance().reset();
    }
}
