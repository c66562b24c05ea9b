/*
 * Handles the "add next" bottom-bar button created in onCreateActionMode: it passes the selected
 * tracks to PlaybackQueue.addTracks, shows a toast and ends action mode.
 */
package com.sysatra.lithiumplayer.group;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class AddNextListener implements View.OnClickListener {
    final ActionModeFragment owner;
    final ActionMode mode;

    AddNextListener(ActionModeFragment fragment, ActionMode mode) {
        this.owner = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Acts only while the owner is attached, still holds an adapter, and the mode carries the
        // Boolean.TRUE tag from onCreateActionMode. The identity check works because that exact
        // constant is stored.
        if (owner.isAdded() && owner.trackAdapter != null && mode.getTag() == Boolean.TRUE) {
            ArrayList selected = (ArrayList) owner.trackAdapter.getSelectedSongs();
            // On success, more than one track gives the counted message and otherwise the
            // single-track one. On failure, the error toast appears only when something was
            // selected.
            if (PlaybackQueue.getInstance().addTracks(selected)) {
                Toast.makeText(owner.getActivity(),
                        selected.size() > 1
                                ? owner.getString(R.string.n_tracks_added_to_playlist, selected.size())
                                : owner.getString(R.string.track_added_to_playlist), Toast.LENGTH_LONG).show();
            } else if (selected != null && selected.size() > 0) {
                Toast.makeText(owner.getActivity(), owner.getString(R.string.error_adding_to_playlist), Toast.LENGTH_LONG).show();
            }
            mode.finish();
        }
        // Also runs when the guard fails, so a click always ends action mode.
        mode.finish();
    }
}
