/*
 * A Runnable that tints the repeat and shuffle buttons with the fragment's lastColor and has the
 * volume controls apply the theme color.
 */
package com.sysatra.lithiumplayer.fragments;

class ColorFilterUpdater implements Runnable {
    final PlayerFragment playerFragment;

    ColorFilterUpdater(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void run() {
        playerFragment.repeatToggle.setColorFilter(playerFragment.lastColor);
        playerFragment.shuffleButton.setColorFilter(playerFragment.lastColor);
        playerFragment.volumeControls.applyThemeColor();
    }
}
