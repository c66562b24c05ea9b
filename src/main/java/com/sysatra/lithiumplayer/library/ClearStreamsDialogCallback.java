/*
 * When the clear-streams dialog is confirmed, empties the shared StreamHistory and, if the
 * fragment has a stream adapter, empties the list and shows the empty text.
 */
package com.sysatra.lithiumplayer.library;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatra.lithiumplayer.playback.StreamHistory;

class ClearStreamsDialogCallback extends MaterialDialog.ButtonCallback {
    final PlaylistDetailFragment owner;

    ClearStreamsDialogCallback(PlaylistDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
        StreamHistory.INSTANCE.clear();
        // The history is cleared even when no stream list was built.
        if (this.owner.streamAdapter != null) {
            this.owner.streamAdapter.clear();
            this.owner.emptyText.setVisibility(View.VISIBLE);
        }
    }
}
