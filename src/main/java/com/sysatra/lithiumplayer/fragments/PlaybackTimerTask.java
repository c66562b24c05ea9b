/*
 * On each timer tick, while the pager offset is 2 and action mode is on, posts the remaining queue
 * time to the UI thread as the subtitle. During a crossfade it also flips blinkOn and posts
 * CrossfaderSubtitleRunnable. Both go through runOnUiThread, so the timer thread never touches
 * views.
 */
package com.sysatra.lithiumplayer.fragments;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.TextFormatter;

import java.util.TimerTask;

/**
 * Updates the remaining playback time in the action bar subtitle on each timer tick
 * and blinks a crossfader hint while fading.
 */
class PlaybackTimerTask extends TimerTask {
	final BasePlayListFragment fragment;
	boolean blinkOn = false;
	
	PlaybackTimerTask(BasePlayListFragment parent) {
		this.fragment = parent;
	}

	@Override
	public void run() {
		if (PagerActivity.pagerOffset == 2.0F && fragment.actionModeEnabled) {
			if (LithiumMusicService.isPlaying()) {
				final String subtitle = TextFormatter.formatTimeLong(
						PlaybackQueue.getInstance().getTotalDuration() - LithiumMusicService.getPosition());
				fragment.getActivity().runOnUiThread(new SubtitleUpdateRunnable(this, subtitle));
			}
			if (LithiumMusicService.isFading()) {
				// The flag flips on every fading tick, so the subtitle text changes each tick.
				// When playing and fading both apply, this is posted after the time text and so
				// replaces it.
				this.blinkOn = !this.blinkOn;
				fragment.getActivity().runOnUiThread(new CrossfaderSubtitleRunnable(this));
			}
		}
	}
}
