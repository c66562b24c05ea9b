/*
 * Handles the "insert into playlist" bottom-bar button: it hands the selected tracks to an
 * AddToPlaylistDialog shown through the owner's fragment manager, then ends action mode.
 */
package com.sysatra.lithiumplayer.group;

import android.support.v7.view.ActionMode;
import android.view.View;

import com.sysatra.lithiumplayer.ui.dialogs.AddToPlaylistDialog;

import java.util.ArrayList;

class InsertIntoPlaylistListener implements View.OnClickListener{
    final ActionModeFragment owner;
    final ActionMode mode;

    InsertIntoPlaylistListener(ActionModeFragment fragment, ActionMode mode) {
        this.owner = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Uses the same guard as the other bottom-bar listeners: an attached owner, a live adapter
        // and the TRUE mode tag.
        if (owner.isAdded() && owner.trackAdapter != null && mode.getTag() == Boolean.TRUE) {
            ArrayList selected = (ArrayList) owner.trackAdapter.getSelectedSongs();
            // A null selection opens no dialog, but the mode still finishes.
            if (selected != null) {
                AddToPlaylistDialog aTPD = new AddToPlaylistDialog();
                aTPD.setTracks(selected);
                aTPD.show(owner.getFragmentManager(), "insert_into_playlist_dialog");
            }
            mode.finish();
        }
        mode.finish();
    }
}
