/*
 * Marks an edit field of TrackEditorDialog as set when it holds text and as unset when emptied,
 * choosing the field by its view id.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import com.sysatra.lithiumplayerlite.R;

class FieldTextWatcher implements TextWatcher {

  private final int fieldId;

  final TrackEditorDialog dialog;
  public FieldTextWatcher(TrackEditorDialog dlg, int fieldId) {
    this.dialog = dlg;
    this.fieldId = fieldId;
  }

  @Override
  public void afterTextChanged(Editable text) {
  }

  @Override
  public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence text, int start, int before, int count) {
    // Before loading ends, text changes come from showTrackInfo filling the fields and must not
    // count as edits; showTrackInfo sets loaded only afterwards.
    if (dialog.loaded) {
      switch (this.fieldId) {
        case R.id.editText1:
          dialog.titleSet = text != null && text.length() > 0;
          break;
        case R.id.editText2:
          dialog.artistSet = text != null && text.length() > 0;
          break;
        case R.id.editText3:
          dialog.albumSet = text != null && text.length() > 0;
          break;
      }
    }
  }
}
