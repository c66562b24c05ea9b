package com.sysatra.lithiumplayer.util;

import android.os.CountDownTimer;

import com.sysatra.lithiumplayer.services.LithiumMusicService;

/**
 * Class to handle volume fade
 * 
 */
class VolumeFadeTimer extends CountDownTimer {
	final LithiumMediaPlayer player;
	private float totalMillis; 
	public boolean fadeIn;

	/**
	 * Instantiates a new volume fade timer.
	 * 
	 * @param player
	 *            the {@link LithiumMediaPlayer} instance
	 * @param millisInFuture
	 *            the millis in future
	 * @param countDownInterval
	 *            the count down interval
	 * @param fadeIn
	 *            true if fade in, otherwise false
	 */
	public VolumeFadeTimer(final LithiumMediaPlayer player,
			final long millisInFuture, final long countDownInterval,
			final boolean fadeIn) {
		super(millisInFuture, countDownInterval);
		this.player = player;
		this.totalMillis = millisInFuture;
		this.fadeIn = fadeIn;

		// Starting a fade-in sets the volume to zero before playback starts, so the first audible
		// sample is silent and the ticks raise it from there.
		if (fadeIn) {
			this.player.leftVolume = 0.0f;
			this.player.setVolume(0.0f, 0.0f);
			this.player.startPlayback();
			LithiumMusicService.setFading(true);
		} else
			this.player.completionSent = true;

		// The lock stays on until onFinish, for fade-in and fade-out alike.
		this.player.volumeLocked = true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.CountDownTimer#onFinish()
	 */
	@Override
	public void onFinish() {
		if (fadeIn) {
			this.player.setVolume(LithiumMediaPlayer.volume,
					LithiumMediaPlayer.volume);

			LithiumMusicService.setFading(false);
			this.player.fadeTask = null;
		} else
			this.player.releasePlayer();

		// Cleared only when the fade runs to its end. A cancel in onTick returns before this, so
		// the lock stays set.
		this.player.volumeLocked = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.CountDownTimer#onTick(long)
	 */
	@Override
	public void onTick(final long millisUntilFinished) {
		// Once the player is released, the timer cancels itself and clears the pending completion
		// message, so nothing touches a dead player.
		if (this.player.released) {
			this.cancel();
			this.player.fadeTask = null;
			this.player.completionHandler.removeMessages(0);
			return;
		}

		// The fraction of time elapsed scales the target volume. For example, with 2000 ms total
		// and 500 ms left, a fade-in gives 0.75 of the volume and a fade-out gives 0.25.
		this.player.leftVolume = LithiumMediaPlayer.volume
				* (this.fadeIn ? (1.0f - (millisUntilFinished / this.totalMillis))
						: (millisUntilFinished / this.totalMillis));

		// Clamped to the range 0 to the target volume, since the tick timing can push the fraction
		// slightly past either end.
		this.player.leftVolume = Math.max(
				Math.min(this.player.leftVolume, LithiumMediaPlayer.volume),
				0.0f);

		this.player.rightVolume = this.player.leftVolume;

		try {
			this.player.setVolume(this.player.rightVolume,
					this.player.rightVolume);
		} catch (final IllegalStateException e) {
			e.printStackTrace();

			// A player in the wrong state cannot take volume changes, so it is released at once.
			this.player.releasePlayer();
		}
	}
}
