/*
 * Handles the add-to-end bottom-bar button. While the fragment is attached, has an adapter and the
 * mode's tag is Boolean.TRUE, it passes the selected tracks to PlaybackQueue.addAll, shows a toast
 * with how many were added and then ends the action mode.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

/**
 * Appends the selected tracks to the playback queue. Unlike the add-next listener, it always
 * reports success.
 */
class AddToEndClickListener implements View.OnClickListener {
    
    final LibraryListFragment owner;
    final ActionMode actionMode;
    
    AddToEndClickListener(LibraryListFragment ref, ActionMode mode) {
        owner = ref;
        actionMode = mode;
    }

    @Override
    public void onClick(View v) {
        boolean active = owner.isAdded() && owner.adapter != null
                && actionMode.getTag() == Boolean.TRUE;
        ArrayList<Track> selection;
        if (active) {
            selection = (ArrayList<Track>) owner.adapter.getSelectedSongs();
            if (selection != null) {
                PlaybackQueue.getInstance().addAll(selection);
                // Picks the plural message filled with the count when more than one track was
                // selected, and the single-track message otherwise.
                String msg = selection.size() > 1 ? owner.getString(R.string.n_tracks_added_to_playlist, selection.size()) : owner.getString(R.string.track_added_to_playlist);
                Toast.makeText(owner.getActivity(), msg, Toast.LENGTH_LONG).show();
            }
            actionMode.finish();
        }
        // Runs whether or not the guard held, so the mode closes after every tap.
        actionMode.finish();
    }
}
