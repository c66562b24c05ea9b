/*
 * On each timer run while the player is not running, moves pulseLevel by 0.05 and fadeAlpha by 0.1
 * back and forth between 0 and 1. It also advances progress, mediumPhase and fastPhase by 0.05,
 * 0.1 and 0.2, wrapping each to 0 once it passes 1.
 */
package com.sysatra.lithiumplayer.views;

import java.util.TimerTask;

/**
 * 
 * Advances the looping animation values of the player
 * 
 */
class WaveAnimationTask extends TimerTask {

	final PlayerInterface player;

	private boolean pulseRising = true;
	private boolean fadeRising = true;
	
	WaveAnimationTask(PlayerInterface player) {
		this.player = player;
	}
	
	@Override
	public void run() {

		if (!player.running) {
			
			if (pulseRising) {
				player.pulseLevel += 0.05f;
			} else {
				player.pulseLevel -= 0.05f;
			}

			if (fadeRising) {
				player.fadeAlpha += 0.1f;
			} else {
				player.fadeAlpha -= 0.1f;
			}

			// Clamping after the step flips the direction at each end, so the value bounces
			// between 0 and 1 instead of leaving that range.
			if (player.fadeAlpha <= 0.0f) {
				player.fadeAlpha = 0.0f;
				fadeRising = true;
			} else if (player.fadeAlpha >= 1.0f) {
				player.fadeAlpha = 1.0f;
				fadeRising = false;
			}

			if (player.pulseLevel <= 0.0f) {
				player.pulseLevel = 0.0f;
				pulseRising = true;
			} else if (player.pulseLevel >= 1.0f) {
				player.pulseLevel = 1.0f;
				pulseRising = false;
			}
			
			player.progress += 0.05f;
			player.mediumPhase += 0.1f;
			player.fastPhase += 0.2f;
			// A phase resets to 0 rather than wrapping the overshoot, so the step that crosses 1
			// lands exactly on 0.
			if (player.progress > 1.0f) {
				player.progress = 0.0f;
			}
			if (player.mediumPhase > 1.0f) {
				player.mediumPhase = 0.0f;
			}
			if (player.fastPhase > 1.0f) {
				player.fastPhase = 0.0f;
			}
			
		}
	}
	
}
