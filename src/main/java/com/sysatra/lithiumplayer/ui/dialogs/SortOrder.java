/*
 * Sort choices that SortOptionClickListener maps from row positions 0 to 4.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

public enum SortOrder {
  BY_TRACK, BY_ARTIST, BY_DURATION, RANDOM, REVERSE;
}
