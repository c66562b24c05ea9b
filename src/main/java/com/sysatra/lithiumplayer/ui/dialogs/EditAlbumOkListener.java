/*
 * OK-button handler for EditAlbumDialog. It calls saveCover before dismissing, because saving
 * reads the dialog's arguments and activity.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

class EditAlbumOkListener implements DialogInterface.OnClickListener {
    final EditAlbumDialog dialog;
    EditAlbumOkListener(EditAlbumDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.saveCover();
        dialog.dismiss();
    }
}
