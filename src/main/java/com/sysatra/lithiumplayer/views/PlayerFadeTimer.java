/*
 * Runs a 250 ms countdown that ticks every 10 ms from the moment it is built, dipping the player's
 * heightScale from 1 to 0 and back to 1. transitioning is cleared once the dip passes its lowest
 * point, when the timer finishes, or when cancelFade is called.
 */
package com.sysatra.lithiumplayer.views;

import android.os.CountDownTimer;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

class PlayerFadeTimer extends CountDownTimer {

    final PlayerInterface playerInterface;

    /**
     * Starts far above any possible scale, so the first tick always records its value.
     */
    private float lastValue = 1000;
    private boolean cancelled = false;

    Interpolator interpolator;


    public void cancelFade(){
        super.cancel();
        cancelled = true;
        playerInterface.transitioning = false;
        playerInterface.heightScale = 1;

    }

    public PlayerFadeTimer(PlayerInterface playerInterface)
    {
        super(250, 10);
        interpolator = new AccelerateDecelerateInterpolator();
        this.playerInterface = playerInterface;

        start();
    }

    @Override
    public void onFinish() {
        // When done, restore the full height scale and end the transition

        playerInterface.heightScale = 1;
        playerInterface.transitioning = false;


    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Guards ticks that may still arrive after cancelFade has reset the scale.
        if (!cancelled) {

            // The remaining fraction runs from 1 to 0: with 250 ms left the scale is |1-2*1| = 1,
            // with 125 ms left it is |1-2*0.5| = 0, and near 0 ms it climbs back toward 1.
            playerInterface.heightScale = Math.abs(1 - (2 * interpolator.getInterpolation(millisUntilFinished / 250f)));

            if (playerInterface.heightScale > lastValue) {
                playerInterface.transitioning = false;
            } else {
                lastValue = playerInterface.heightScale;
            }

        }

    }
}
