package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

/**
 * Button listener that closes its SimpleDialog.
 */
class ClickDismissListener implements DialogInterface.OnClickListener {

  final SimpleDialog dialog;

  ClickDismissListener(SimpleDialog dlg) {
    this.dialog = dlg;
  }

  @Override
  public void onClick(DialogInterface p1, int p2) {
    this.dialog.dismiss();
  }

}
