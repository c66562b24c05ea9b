package com.sysatra.lithiumplayer.fragments;

import android.support.v7.app.ActionBarActivity;

import com.sysatra.lithiumplayerlite.R;

/**
 * Posted from the timer thread to show the remaining time in the action bar subtitle.
 */
class SubtitleUpdateRunnable implements Runnable {
	final String subtitle;
	final PlaybackTimerTask timerTask;
	
	SubtitleUpdateRunnable(PlaybackTimerTask timerTask, String subtitle) {
		this.timerTask = timerTask;
		this.subtitle = subtitle;
	}

	@Override
	public void run() {
		((ActionBarActivity)timerTask.fragment.getActivity()).getSupportActionBar()
		.setSubtitle(timerTask.fragment.getString(R.string.playback_time_remaining, subtitle));
	}
	
}
