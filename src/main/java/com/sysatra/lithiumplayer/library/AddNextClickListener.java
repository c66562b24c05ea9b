/*
 * Handles the add-next bottom-bar button of a library list's action mode. It reads the selected
 * tracks from the owner's adapter, passes them to the shared PlaybackQueue through addTracks,
 * shows a toast with the outcome and ends the action mode.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class AddNextClickListener implements View.OnClickListener {
    
    final LibraryListFragment owner;
    final ActionMode actionMode;
    
    AddNextClickListener(LibraryListFragment ref, ActionMode mode) {
        owner = ref;
        actionMode = mode;
    }

    @Override
    public void onClick(View v) {
        // Acts only while the fragment is attached, has an adapter and the mode is live. The tag
        // must be the Boolean.TRUE instance that autoboxing true produces, because == compares
        // references.
        boolean active = owner.isAdded() && owner.adapter != null
                && actionMode.getTag() == Boolean.TRUE;
        ArrayList<Track> selection;
        if (active) {
            // The cast requires getSelectedSongs to return an ArrayList instance.
            selection = (ArrayList<Track>) owner.adapter.getSelectedSongs();
            if (selection != null) {
                boolean added = PlaybackQueue.getInstance().addTracks(selection);
                if (added) {
                    // A selection of 3 picks the plural string filled with 3; a selection of 1
                    // picks the single-track string.
                    String msg = selection.size() > 1 ? owner.getString(
                            R.string.n_tracks_added_to_playlist, selection.size()) : owner
                            .getString(R.string.track_added_to_playlist);
                    Toast.makeText(owner.getActivity(), msg, Toast.LENGTH_LONG).show();
                } else if (selection != null && selection.size() > 0) {
                    // failure is only reported when something was selected
                    String msg = owner.getString(R.string.error_adding_to_playlist);
                    Toast.makeText(owner.getActivity(), msg, Toast.LENGTH_LONG).show();
                }
            }
            actionMode.finish();
        }
        // Reached on every click, so the action mode ends even when the guard above failed.
        actionMode.finish();
    }
}
