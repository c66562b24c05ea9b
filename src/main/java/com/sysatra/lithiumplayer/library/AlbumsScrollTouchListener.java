package com.sysatra.lithiumplayer.library;

import android.view.MotionEvent;
import android.view.View;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;

/**
 * Tracks vertical finger movement over the albums grid and forwards the delta to the toolbar.
 */
class AlbumsScrollTouchListener implements View.OnTouchListener {
    final AlbumsFragment fragment;
    /**
     * Y of the previous touch event in view coordinates. It stays 0 until the first ACTION_DOWN
     * arrives.
     */
    private float lastTouchY;

    AlbumsScrollTouchListener(AlbumsFragment fragment) {
        this.fragment = fragment;
        this.lastTouchY = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips pointer-index bits so DOWN and MOVE still match. Other actions leave
        // lastTouchY unchanged.
        switch (event.getActionMasked()) {
            // Records the starting Y so the first move has a baseline.
            case MotionEvent.ACTION_DOWN:
                this.lastTouchY = event.getY();
                break;
            // A finger moving up from 500 to 480 gives a delta of 20.
            case MotionEvent.ACTION_MOVE:
                // The toolbar only scrolls once the first row has left the screen.
                if (fragment.gridView.getFirstVisiblePosition() > 0) {
                    ((BaseMenuActivity) fragment.getActivity()).scrollToolbarBy(this.lastTouchY - event.getY());
                }
                // Updated on every move so each delta covers just the last step.
                this.lastTouchY = event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so the grid still scrolls.
        return false;
    }
}
