/*
 * Handles the dialog's positive button. It passes the dialog's inflated content view, not the
 * button, to the ChoiceDialog's button listener if one is set, then always dismisses the dialog.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;
import android.view.View;

class ChoiceButtonListener implements DialogInterface.OnClickListener {

  final ChoiceDialog dialog;
  final View view;

  ChoiceButtonListener(ChoiceDialog dlg, View v) {
    this.dialog = dlg;
    this.view = v;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    if (dialog.buttonListener != null) {
      dialog.buttonListener.onClick(view);
    }
    dialog.dismiss();
  }
}
