/*
 * Handles the add-to-playlist button of a library list's action mode by opening an
 * AddToPlaylistDialog that holds the selected tracks. The dialog, not this listener, completes the
 * choice, and the action mode is finished right after the dialog is shown.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.ui.dialogs.AddToPlaylistDialog;

import java.util.ArrayList;

class InsertIntoPlaylistClickListener implements View.OnClickListener {
    
    final LibraryListFragment owner;
    final ActionMode actionMode;
    
    InsertIntoPlaylistClickListener(LibraryListFragment ref, ActionMode mode) {
        owner = ref;
        actionMode = mode;
    }

    @Override
    public void onClick(View v) {
        // Same guard as the other action-mode buttons: the fragment is attached, an adapter is
        // present and the mode's tag is Boolean.TRUE.
        if (owner.isAdded() && owner.adapter != null && actionMode.getTag() == Boolean.TRUE) {
            ArrayList<Track> selection = (ArrayList<Track>) owner.adapter.getSelectedSongs();
            if (selection != null) {
                AddToPlaylistDialog dialog = new AddToPlaylistDialog();
                dialog.setTracks(selection);
                dialog.show(owner.getFragmentManager(), "insert_into_playlist_dialog");

            }
            actionMode.finish();
        }
        actionMode.finish();
    }
}
