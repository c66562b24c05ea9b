/*
 * Opens AddToPlaylistDialog with the selected album songs when clicked in the album action mode,
 * under the same attached, adapter and Boolean.TRUE tag checks as the other album actions, then
 * finishes the action mode.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;

import com.sysatra.lithiumplayer.ui.dialogs.AddToPlaylistDialog;

import java.util.ArrayList;

class AlbumAddToPlaylistClickListener implements View.OnClickListener {
    final AlbumsFragment fragment;
    final ActionMode mode;

    AlbumAddToPlaylistClickListener(AlbumsFragment fragment, ActionMode mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isAdded() && fragment.albumAdapter != null && this.mode.getTag() == Boolean.TRUE) {
            ArrayList tracks = (ArrayList) fragment.albumAdapter.getSelectedSongs();
            if (tracks != null) {
                AddToPlaylistDialog dialog = new AddToPlaylistDialog();
                dialog.setTracks(tracks);
                // The tag names the dialog in the fragment manager; when getSelectedSongs returns
                // null, no dialog opens but the mode still ends.
                dialog.show(fragment.getFragmentManager(), "insert_into_playlist_dialog");
            }
            this.mode.finish();
        }
        this.mode.finish();
    }
}
