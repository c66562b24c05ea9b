/*
 * Replaces the playback queue with the selected album songs and starts playing from the first of
 * them when clicked in the album action mode. It runs only while the fragment is attached and has
 * an album adapter, and the mode's tag is Boolean.TRUE; it then shows a toast with the track count
 * and finishes the mode.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class PlayNowClickListener implements View.OnClickListener {
    final AlbumsFragment fragment;
    final ActionMode mode;


    PlayNowClickListener(AlbumsFragment fragment, ActionMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (!(!this.fragment.isAdded() || this.fragment.albumAdapter == null || this.mode.getTag() != Boolean.TRUE)) {
            ArrayList tracks = (ArrayList) this.fragment.albumAdapter.getSelectedSongs();
            PlaybackQueue.getInstance().replaceWith(tracks, true);
            // Index 0 is the first selected song, since the queue was just replaced by the
            // selection.
            PlaybackQueue.getInstance().playAt(0);
            Toast.makeText(this.fragment.getActivity(), tracks.size() > 1
                    ? this.fragment.getString(R.string.n_tracks_added_to_playlist, tracks.size())
                    : this.fragment.getString(R.string.track_added_to_playlist), Toast.LENGTH_LONG).show();
            this.mode.finish();
        }
        this.mode.finish();
    }
}
