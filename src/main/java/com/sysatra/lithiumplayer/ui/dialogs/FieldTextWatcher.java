package com.sysatra.lithiumplayer.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import com.sysatra.lithiumplayerlite.R;

/**
 * Marks its field as edited once it holds text after loading.
 */
class FieldTextWatcher implements TextWatcher {

  private final int fieldId;

  final TrackEditorDialog dialog;
  public FieldTextWatcher(TrackEditorDialog dlg, int fieldId) {
    this.dialog = dlg;
    this.fieldId = fieldId;
  }

  @Override
  public void afterTextChanged(Editable p1) {
  }

  @Override
  public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
  }

  @Override
  public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
    // Changes before loading finished are ignored.
    if (dialog.loaded) {
      switch (this.fieldId) {
        case R.id.editText1:
          // Clearing a field unmarks it.
          dialog.titleSet = p1 != null && p1.length() > 0 ? true : false;
          break;
        case R.id.editText2:
          dialog.artistSet = p1 != null && p1.length() > 0 ? true : false;
          break;
        case R.id.editText3:
          dialog.albumSet = p1 != null && p1.length() > 0 ? true : false;
          break;
      }
    }
  }
}
