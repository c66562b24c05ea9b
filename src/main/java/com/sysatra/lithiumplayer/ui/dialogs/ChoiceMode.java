/*
 * Selection modes on which ListChoiceDialog switches its row layout and its tap handling.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

enum ChoiceMode {SINGLE_CHOICE, MULTI_CHOICE}
