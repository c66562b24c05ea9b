/*
 * Handles a click in the album selection action mode by adding the selected album songs to the
 * playback queue with addTracks and reporting the result in a toast. Nothing is added unless the
 * fragment is attached and has an album adapter, and the mode's tag is Boolean.TRUE.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

/**
 * Action-mode button that inserts the selected album tracks into the queue after the current track.
 */
class AlbumAddNextClickListener implements View.OnClickListener {
    final AlbumsFragment fragment;
    final ActionMode mode;

    AlbumAddNextClickListener(AlbumsFragment fragment, ActionMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // The tag is compared by reference, so only the Boolean.TRUE instance itself passes.
        if (!(!fragment.isAdded() || fragment.albumAdapter == null || this.mode.getTag() != Boolean.TRUE)) {
            ArrayList tracks = (ArrayList) fragment.albumAdapter.getSelectedSongs();
            if (PlaybackQueue.getInstance().addTracks(tracks)) {
                // More than one track uses the count-formatted string, e.g. 4 tracks fills it with
                // 4; otherwise the singular string is shown.
                Toast.makeText(fragment.getActivity(), tracks.size() > 1
                        ? fragment.getString(R.string.n_tracks_added_to_playlist, tracks.size())
                        : fragment.getString(R.string.track_added_to_playlist), Toast.LENGTH_LONG).show();
            } else if (tracks != null && tracks.size() > 0) {
                // When addTracks returns false, an error is reported only if something was
                // selected.
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_adding_to_playlist), Toast.LENGTH_LONG).show();
            }
            this.mode.finish();
        }
        this.mode.finish();
    }
}
