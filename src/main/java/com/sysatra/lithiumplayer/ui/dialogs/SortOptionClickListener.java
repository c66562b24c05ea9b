/*
 * Turns a tapped row of SortOptionsDialog into a SortOrder, reports it to the dialog's listener,
 * then closes the dialog.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.view.View;
import android.widget.AdapterView;

class SortOptionClickListener implements AdapterView.OnItemClickListener {

  final SortOptionsDialog dialog;

  SortOptionClickListener(SortOptionsDialog dlg) {
    this.dialog = dlg;
  }
  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    if (this.dialog.sortListener != null) {
      // Row 0 and any row past 4 fall back to BY_TRACK; rows 1 to 4 follow SortOrder's declared
      // order.
      SortOrder order = SortOrder.BY_TRACK;
      switch (position) {
        case 1:
          order = SortOrder.BY_ARTIST;
          break;
        case 2:
          order = SortOrder.BY_DURATION;
          break;
        case 3:
          order = SortOrder.RANDOM;
          break;
        case 4:
          order = SortOrder.REVERSE;
          break;
      }

      this.dialog.sortListener.onSortSelected(order);
    }

    // Cleared after every click, so a listener is called at most once.
    this.dialog.sortListener = null;

    this.dialog.dismiss();
  }
}
