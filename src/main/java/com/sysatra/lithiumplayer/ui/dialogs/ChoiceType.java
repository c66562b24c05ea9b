/*
 * Selects whether ChoiceDialog closes on one pick or toggles checks on many items.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

enum ChoiceType {
  SINGLE_CHOICE, MULTI_CHOICE;
}
