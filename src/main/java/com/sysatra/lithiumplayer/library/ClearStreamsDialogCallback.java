package com.sysatra.lithiumplayer.library;

import com.afollestad.materialdialogs.j;
import com.afollestad.materialdialogs.p;
import com.sysatra.lithiumplayer.playback.StreamHistory;

/**
 * Confirms and clears the stream history along with the visible list.
 */
class ClearStreamsDialogCallback extends p {
    final PlaylistDetailFragment owner;

    ClearStreamsDialogCallback(PlaylistDetailFragment owner) {
        this.owner = owner;
    }

    @Override
    public void b(j dialog) {
        super.b(dialog);
        StreamHistory.INSTANCE.clear();
        // The adapter may be null if the streams were never loaded.
        if (this.owner.streamAdapter != null) {
            this.owner.streamAdapter.clear();
            this.owner.emptyText.setVisibility(0);
        }
    }
}
