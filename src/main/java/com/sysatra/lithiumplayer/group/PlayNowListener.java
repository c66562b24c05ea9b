/*
 * Handles the "play now" bottom-bar button: it replaces the playback queue with the selected
 * tracks, starts playing at index 0, shows a toast and ends action mode.
 */
package com.sysatra.lithiumplayer.group;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class PlayNowListener implements View.OnClickListener {
    final ActionModeFragment owner;
    final ActionMode mode;

    PlayNowListener(ActionModeFragment fragment, ActionMode mode) {
        this.owner = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (owner.isAdded() && owner.trackAdapter != null && mode.getTag() == Boolean.TRUE) {
            ArrayList selected = (ArrayList) owner.trackAdapter.getSelectedSongs();
            // The order matters, because playAt(0) reaches the first selected track only after
            // replaceWith has swapped the queue in.
            PlaybackQueue.getInstance().replaceWith(selected, true);
            PlaybackQueue.getInstance().playAt(0);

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
