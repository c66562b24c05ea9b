/*
 * Appends the selected album songs to the playback queue with addAll when the album action mode's
 * button is clicked, confirms with a toast and finishes the action mode. Nothing is added unless
 * the fragment is attached and has an album adapter, and the mode's tag is the Boolean.TRUE
 * instance.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class AlbumAddToEndClickListener implements View.OnClickListener {
    final AlbumsFragment fragment;
    final ActionMode mode;

    AlbumAddToEndClickListener(AlbumsFragment fragment, ActionMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (!(!fragment.isAdded() || fragment.albumAdapter == null || this.mode.getTag() != Boolean.TRUE)) {
            ArrayList tracks = (ArrayList) fragment.albumAdapter.getSelectedSongs();
            // addAll returns nothing here, so the toast below is shown without checking the
            // outcome.
            PlaybackQueue.getInstance().addAll(tracks);
            Toast.makeText(fragment.getActivity(), tracks.size() > 1
                    ? fragment.getString(R.string.n_tracks_added_to_playlist, tracks.size())
                    : fragment.getString(R.string.track_added_to_playlist), Toast.LENGTH_LONG).show();
            this.mode.finish();
        }
        this.mode.finish();
    }
}
