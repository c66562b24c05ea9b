/*
 * Passes the Track carried by a new-track broadcast to PlayerFragment.updateTrack; broadcasts with
 * any other action are ignored.
 */
package com.sysatra.lithiumplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;

/**
 * Receiver for listening to track change broadcasts that updates
 * the fragment's display data.
 */
class TrackChangeReceiver extends BroadcastReceiver {
	final PlayerFragment fragment;
	
	TrackChangeReceiver(PlayerFragment parent) {
		this.fragment = parent;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        // Only this action string is handled; its track is read from the
        // LithiumMusicService.EXTRA_TRACK extra and cast to Track.
        if (intent.getAction().equals("com.sysatra.lithiumplayerlite.brdcst.newtrack")) {
            fragment.updateTrack((Track) intent.getSerializableExtra(LithiumMusicService.EXTRA_TRACK));
        }
	}

}
