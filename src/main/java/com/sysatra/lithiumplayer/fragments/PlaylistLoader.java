package com.sysatra.lithiumplayer.fragments;

import android.content.Context;

import com.sysatra.lithiumplayer.adapters.TrackAdapter;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;

/**
 * Loader that builds a track adapter for the playback queue.
 */
class PlaylistLoader extends android.support.v4.b.a_2 {
	public PlaylistLoader(Context context) {
		super(context);
	}

	@Override
	public Object d() {
		return buildResult();
	}
	
	// Actually gets the adapter.
	public TrackAdapter buildResult() {
		// m() is the loader's context.
		return new TrackAdapter(m(), PlaybackQueue.getInstance(), true);
	}

	@Override
	public void i() {
		// Starts loading as soon as the loader is started.
		t();
	}
	
}
