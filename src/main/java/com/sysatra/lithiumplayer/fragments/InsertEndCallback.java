package com.sysatra.lithiumplayer.fragments;

import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

/**
 * When fed by AlbumTracksLoadTask, the list is never null but may be empty.
 */
class InsertEndCallback implements OnTracksLoadedListener {
    final PlayerFragment playerFragment;

    InsertEndCallback(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void onTracksLoaded(ArrayList tracks) {
        // Same flow as InsertNextCallback, but through addAll. The toast shows the size of the
        // loaded list, and recedeCover always runs.
        if (PlaybackQueue.getInstance().addAll(tracks))
            Toast.makeText(this.playerFragment.getActivity(), this.playerFragment.getString(R.string.n_tracks_added_to_playlist, tracks.size()), Toast.LENGTH_LONG).show();
        this.playerFragment.recedeCover();
    }
}
