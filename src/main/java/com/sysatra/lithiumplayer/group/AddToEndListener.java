/*
 * Handles the "add to end" bottom-bar button: it appends the selected tracks with
 * PlaybackQueue.addAll, shows a toast and ends action mode.
 */
package com.sysatra.lithiumplayer.group;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class AddToEndListener implements View.OnClickListener{
    final ActionModeFragment owner;
    final ActionMode mode;

    AddToEndListener(ActionModeFragment fragment, ActionMode mode) {
        this.owner = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (owner.isAdded() && owner.trackAdapter != null && mode.getTag() == Boolean.TRUE) {
            ArrayList selected = (ArrayList) owner.trackAdapter.getSelectedSongs();
            PlaybackQueue.getInstance().addAll(selected);
            // More than one selected track gives the counted message, and otherwise the
            // single-track message is shown.
            Toast.makeText(owner.getActivity(),
                    selected.size() > 1
                            ? owner.getString(R.string.n_tracks_added_to_playlist, selected.size())
                            : owner.getString(R.string.track_added_to_playlist), Toast.LENGTH_LONG).show();
            mode.finish();
        }
        // Runs even when the guard fails, so any click ends action mode.
        mode.finish();
    }
}
