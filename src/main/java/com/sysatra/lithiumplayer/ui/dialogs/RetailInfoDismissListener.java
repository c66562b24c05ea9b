/*
 * Click handler for both RetailInfoDialog buttons: dismisses the owning dialog fragment whichever
 * button was pressed.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

class RetailInfoDismissListener implements DialogInterface.OnClickListener {
    final RetailInfoDialog dialog;

    RetailInfoDismissListener(RetailInfoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.dialog.dismiss();
    }
}
