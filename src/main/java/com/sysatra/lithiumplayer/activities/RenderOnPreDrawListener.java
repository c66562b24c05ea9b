/*
 * Triggers one render of the GL background just before the window's first draw.
 */
package com.sysatra.lithiumplayer.activities;

import android.view.ViewTreeObserver;

class RenderOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final AbstractPagerActivity activity;

    RenderOnPreDrawListener(AbstractPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        activity.backgroundView.requestRender();
        // Unregisters itself so it fires once; returning true lets the draw go ahead.
        activity.getWindow().getDecorView().getViewTreeObserver()
                .removeOnPreDrawListener(this);
        return true;
    }
}
