/*
 * Dialog button listener that only dismisses its PresetPickerDialog; PresetPickerDialog attaches
 * it to its single button.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

  final PresetPickerDialog dialog;

  DismissClickListener(PresetPickerDialog dlg) {
    this.dialog = dlg;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int which) {
    this.dialog.dismiss();
  }

}
