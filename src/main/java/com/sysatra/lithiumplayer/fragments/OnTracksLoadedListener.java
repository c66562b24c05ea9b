/*
 * Callback through which AlbumTracksLoadTask delivers the loaded album tracks on the main thread.
 */
package com.sysatra.lithiumplayer.fragments;

import com.sysatra.lithiumplayer.model.Track;

import java.util.ArrayList;

public interface OnTracksLoadedListener {
	void onTracksLoaded(ArrayList<Track> result);
}
