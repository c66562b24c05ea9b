/*
 * Cancel-button handler for EditAlbumDialog. It closes the dialog without calling saveCover, so
 * any picked or fetched cover is dropped.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

class EditAlbumCancelListener implements DialogInterface.OnClickListener {
    final EditAlbumDialog dialog;
    EditAlbumCancelListener(EditAlbumDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
