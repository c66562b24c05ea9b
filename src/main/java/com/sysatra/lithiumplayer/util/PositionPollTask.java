package com.sysatra.lithiumplayer.util;

import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.services.LithiumMusicService;

import java.util.TimerTask;

class PositionPollTask extends TimerTask {
	final LithiumMediaPlayer player;

	PositionPollTask(final LithiumMediaPlayer player) {
		this.player = player;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.TimerTask#run()
	 */
	@Override
	public void run() {
		if (!this.player.released) {
			try {
				// Streams never trigger this branch. For files, once the time left is under the
				// crossfade duration, the completion message is sent a single time, and the
				// completionSent flag stops repeats.
				if (!this.player.streamed
						&& (this.player.getDuration() - this.player.getCurrentPosition()) < ThemedSettings.getInstance()
								.getCrossfadeDuration() && !this.player.completionSent) {
					this.player.completionSent = true;
					this.player.completionHandler.sendEmptyMessage(0);
				} else if(!this.player.completionSent && !this.player.released && this.player.playerId == LithiumMediaPlayer.currentIndex)	
					LithiumMusicService.setPosition(this.player.getCurrentPosition());
			} catch (final IllegalStateException e) {
			}
		} else if (this.player.progressTimer != null) {
			this.player.progressTimer.cancel();
			this.player.progressTimer = null;
		}
	}
}
