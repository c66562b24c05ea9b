/*
 * Dialog button listener that only dismisses its SimpleDialog and ignores which button was
 * pressed.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

class ClickDismissListener implements DialogInterface.OnClickListener {

  final SimpleDialog dialog;

  ClickDismissListener(SimpleDialog dlg) {
    this.dialog = dlg;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    this.dialog.dismiss();
  }

}
