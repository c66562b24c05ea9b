/*
 * Handles confirmation of the favourites reset dialog: clears FavouritesManager, empties the
 * fragment's track list when it has one and shows the empty text.
 */
package com.sysatra.lithiumplayer.library;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatra.lithiumplayer.playback.FavouritesManager;

class ResetPlaylistDialogCallback extends MaterialDialog.ButtonCallback {
    final PlaylistDetailFragment owner;


    ResetPlaylistDialogCallback(PlaylistDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        FavouritesManager.getInstance().clear();
        // The adapter is null when the list loaded empty.
        if (this.owner.adapter != null) {
            this.owner.adapter.clear();
        }
        // Shown even with no adapter, since the favourites are empty either way.
        this.owner.emptyText.setVisibility(View.VISIBLE);
    }
}
