package com.sysatra.lithiumplayer.views;

import android.view.ViewTreeObserver;

//Updates the player layout once before the first draw, then unregisters itself
class PlayerPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final PlayerInterface playerInterface;

    PlayerPreDrawListener(PlayerInterface playerInterface){
        this.playerInterface = playerInterface;
    }

    @Override
    public boolean onPreDraw() {
        playerInterface.updateLayout();
        // Removed after the first call so the layout is updated only once.
        playerInterface.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
