/*
 * Handles loaded tracks by queueing them through PlaybackQueue.addTracks, showing a long toast
 * with the track count when the queue accepts them, then receding the player cover.
 */
package com.sysatra.lithiumplayer.fragments;

import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class InsertNextCallback implements OnTracksLoadedListener {
    final PlayerFragment playerFragment;

    InsertNextCallback(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void onTracksLoaded(ArrayList tracks) {
        // The toast only appears when the queue reports that tracks were added. recedeCover runs
        // either way.
        boolean tracksAdded = PlaybackQueue.getInstance().addTracks(tracks);
        if (tracksAdded) {
            // The count shown is the size of the list passed in, not a number reported by the
            // queue.
            Toast.makeText(playerFragment.getActivity(),
                    playerFragment.getString(R.string.n_tracks_added_to_playlist, tracks.size()),
                    Toast.LENGTH_LONG).show();
        }
        playerFragment.recedeCover();
    }
}
