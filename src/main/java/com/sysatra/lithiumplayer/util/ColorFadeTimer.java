/*
 * Animates a view's background between two ARGB colors as a countdown timer, moving each channel
 * on its own along a decelerating curve. setColors splits both colors into channels. startFade
 * picks the view and the direction, and each onTick blends from the chosen origin by the eased
 * fraction of elapsed time. setColors must run before startFade, because startFade only recomputes
 * deltas from the channels already stored.
 */
package com.sysatra.lithiumplayer.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class ColorFadeTimer extends CountDownTimer
{
    private View target;
    private final DecelerateInterpolator interpolator;

    /**
     * Held as a float so that currentTime/durationMs in onTick divides in floating point; with two
     * longs the quotient would stay 0 until the very end.
     */
    private float durationMs;

    private int startColor, endColor;

    private int startAlpha;
    private int startRed;
    private int startGreen;
    private int startBlue;
    private int endAlpha;
    private int endRed;
    private int endGreen;
    private int endBlue;

    private int deltaAlpha, deltaRed, deltaGreen, deltaBlue;

    private int fromAlpha, fromRed, fromGreen, fromBlue;

    /**
     * Ticks every duration/30 ms, so a fade has about thirty color steps; for example, 600 ms
     * gives a tick every 20 ms.
     */
    public ColorFadeTimer(long duration)
    {
        super(duration, duration / 30);
        this.durationMs = duration;
        interpolator = new DecelerateInterpolator();
    }

    public void stopFade()
    {
        super.cancel();
        target = null;
    }

    public void setColors(int start, int end)
    {
        startColor = start;
        endColor = end;

        startAlpha = Color.alpha(start);
        startRed = Color.red(start);
        startGreen = Color.green(start);
        startBlue = Color.blue(start);

        endAlpha = Color.alpha(end);
        endRed = Color.red(end);
        endGreen = Color.green(end);
        endBlue = Color.blue(end);

        prepareChannels(false);
    }

    public void startFade(View bg, boolean fadeToStart)
    {
        this.target = bg;

        prepareChannels(fadeToStart);

        super.start();
    }

    /**
     * With fadeToStart the fade runs from the end color back to the start color, and otherwise
     * from start to end. The deltas are signed, so each channel can rise or fall.
     */
    public void prepareChannels(boolean fadeToStart)
    {

        if (fadeToStart)
        {
            deltaAlpha = startAlpha-endAlpha;
            deltaRed = startRed - endRed;
            deltaGreen = startGreen - endGreen;
            deltaBlue = startBlue - endBlue;

            fromAlpha = endAlpha;
            fromRed = endRed;
            fromGreen = endGreen;
            fromBlue = endBlue;
        }
        else
        {
            deltaAlpha = endAlpha-startAlpha;
            deltaRed = endRed - startRed;
            deltaGreen = endGreen - startGreen;
            deltaBlue = endBlue - startBlue;

            fromAlpha = startAlpha;
            fromRed = startRed;
            fromGreen = startGreen;
            fromBlue = startBlue;
        }
    }

    @Override
    public void onFinish () {
        target = null;
    }
    @Override
    public void onTick(long currentTime)
    {
        // Example: with 150 ms left of 300 the linear fraction is 0.5, and the default decelerate
        // curve 1-(1-x)^2 makes it 0.75. An alpha delta of 255 from 0 then gives 191 after the int
        // cast.
        float mult = interpolator.getInterpolation(1.0f - (currentTime/durationMs));

        target.setBackgroundColor(Color.argb((int)(fromAlpha + (deltaAlpha*mult)), (int)(fromRed + (deltaRed*mult)), (int)(fromGreen + (deltaGreen*mult)), (int)(fromBlue + (deltaBlue*mult))));
    }
}
