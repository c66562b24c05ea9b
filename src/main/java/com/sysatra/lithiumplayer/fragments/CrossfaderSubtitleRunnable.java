/*
 * Runs on the UI thread for each crossfade tick of PlaybackTimerTask. It alternates the subtitle
 * between two texts by reading blinkOn, which the task flips before posting it.
 */
package com.sysatra.lithiumplayer.fragments;

import android.support.v7.app.ActionBarActivity;

/**
 * Blinks the crossfader hint in the action bar subtitle.
 */
class CrossfaderSubtitleRunnable implements Runnable {
	final PlaybackTimerTask timerTask;
	
	CrossfaderSubtitleRunnable(PlaybackTimerTask timerTask) {
		this.timerTask = timerTask;
	}
	
	@Override
	public void run() {
		((ActionBarActivity)timerTask.fragment.getActivity()).getSupportActionBar()
		.setSubtitle(timerTask.blinkOn ? "Crossfader..." : "Crossfader");
	}
}
