package com.sysatra.lithiumplayer.fragments;

import android.content.Context;

import com.sysatra.lithiumplayer.adapters.TrackAdapter;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;

/**
 * Loader that builds a track adapter for the playback queue.
 */
class PlaylistLoader extends android.support.v4.content.AsyncTaskLoader {
	public PlaylistLoader(Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		return buildResult();
	}
	
	// Actually gets the adapter.
	public TrackAdapter buildResult() {
		// getContext() is the loader's context.
		return new TrackAdapter(getContext(), PlaybackQueue.getInstance(), true);
	}

	@Override
	public void onStartLoading() {
		// Starts loading as soon as the loader is started.
		forceLoad();
	}
	
}
