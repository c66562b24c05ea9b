/*
 * Callback given the SortOrder that SortOptionClickListener picks from a tapped row.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

public interface SortListener {
  public void onSortSelected(SortOrder order);
}
