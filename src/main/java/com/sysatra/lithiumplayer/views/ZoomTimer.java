/*
 * Animates player.arcRect with an overshoot curve, and when created sets showTime and enlarges the
 * text by half. Zooming in passes insetRect a factor rising toward 1.15 from baseRect and saves
 * the result into fullRect at the end. Zooming out works from fullRect toward 0.95 and snaps
 * arcRect back to baseRect. onFinish also clears player.holdTimer.
 */
package com.sysatra.lithiumplayer.views;

import android.os.CountDownTimer;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.sysatra.lithiumplayer.util.GeometryUtil;

/**
 * 
 * Zooms the arc rectangle of the player in or out with an overshoot effect
 * 
 */
class ZoomTimer extends CountDownTimer {

	final PlayerInterface player;

	float step;

	private boolean zoomIn;

	float progress;

	Interpolator interpolator;

	public ZoomTimer(PlayerInterface player, long durationMillis, long period, boolean zoomIn) {
		super(durationMillis, period);
		this.player = player;
		this.zoomIn = zoomIn;
		interpolator = zoomIn ? new OvershootInterpolator(8.0f) : new OvershootInterpolator(8.0f);
		// Spreads progress over the ticks; 300 ms at a 10 ms period gives a step of 1/30. The
		// quotient is integer, so 250 ms at 100 ms gives 2 ticks and a step of 0.5.
		step = 1.0f / (durationMillis / period);

		progress = 0.0f;

		PlayerInterface.showTime = true;

		player.textPaint.setTextSize(player.textPaint.getTextSize() * 1.5f);
		start();
	}

	@Override
	public void onFinish() {
		player.holdTimer = null;
		if (zoomIn) {
			player.fullRect.set(player.arcRect);
		} else {
			player.arcRect.set(player.baseRect);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Progress is advanced before use, so the first tick already shows one step of the curve.
		progress += step;
		if (zoomIn) {
			player.arcRect.set(player.baseRect);
			GeometryUtil.insetRect(player.arcRect, 1.0f + (interpolator.getInterpolation(progress) * 0.15f));
		} else {
			player.arcRect.set(player.fullRect);
			GeometryUtil.insetRect(player.arcRect, 1.0f - (interpolator.getInterpolation(progress) * 0.05f));
		}
	}

}
