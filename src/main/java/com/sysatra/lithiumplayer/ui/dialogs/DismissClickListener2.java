package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

/**
 * Button listener that dismisses the RetailInfoDialog it was created with, whichever button index
 * is pressed.
 */
class DismissClickListener2 implements DialogInterface.OnClickListener {
    final RetailInfoDialog dialog;

    DismissClickListener2(RetailInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
    }
}
