/*
 * Plays a 200 ms push animation at the start of touch seeking, ticking every 10 ms. The
 * constructor does its setup in order: an optional vibration, wheel mode on, rotation taken from
 * the current angle, text sized to a tenth of the view height, an angle update from the touch
 * point relative to the view, then start().
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.util.GeometryUtil;

/**
 * 
 * Timer for the push effect while touch-seeking
 * 
 */
class TouchRippleTimer extends CountDownTimer {

	final PlayerInterface player;

	/**
	 * Set by stop(). Ticks that still arrive after cancelling leave arcRect untouched.
	 */
	private boolean cancelled = false;

	Interpolator interpolator;

	public TouchRippleTimer(PlayerInterface player) {
		super(200, 10);
		this.player = player;

		interpolator = new OvershootInterpolator(4.0f);

		if (ThemedSettings.getInstance().forceFeedback) {
			((Vibrator) player.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(10);
		}

		PlayerInterface.wheelMode = true;
		player.rotation = player.angle;

		player.textPaint.setTextSize(player.height / 10);

		player.updateAngle(player.rawX - player.viewRect.left, player.rawY - player.viewRect.top, false);

		start();
	}

	public void stop() {
		super.cancel();
		cancelled = true;
	}

	@Override
	public void onFinish() {
		player.arcRect.set(player.baseRect);
		GeometryUtil.insetRect(player.arcRect, 1.25f);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (!cancelled) {
			if (!PlayerInterface.wheelMode) {
			}
			player.arcRect.set(player.baseRect);
			// The elapsed fraction runs from 0 to 1 over 200 ms; for example, 100 ms remaining
			// gives 0.5. The overshoot curve makes the factor pass 1.25 before settling, and
			// onFinish pins it at 1.25.
			GeometryUtil.insetRect(player.arcRect,
					1.0f + (interpolator.getInterpolation(1.0f - (millisUntilFinished / (float) 200)) * 0.25f));
		}
	}

}
