/*
 * Moves the host activity's toolbar in step with finger drags on the owner's list, and returns
 * false so the list still receives the touch.
 */
package com.sysatra.lithiumplayer.library;

import android.view.MotionEvent;
import android.view.View;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;

class ScrollTouchListener implements View.OnTouchListener {
    
    final LibraryListFragment owner;
    private float lastTouchY;
    
    ScrollTouchListener(LibraryListFragment ref) {
        owner = ref;
        lastTouchY = 0;
    }

    @Override
    public boolean onTouch( View v, MotionEvent event ) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // Scrolls by the drag since the last event, so a finger moving up from y 300 to
                // 290 passes 10. While the first row is visible, only the position is tracked, so
                // no delta builds up.
                if (owner.listView.getFirstVisiblePosition() > 0) {
                    ((BaseMenuActivity) owner.getActivity()).scrollToolbarBy(lastTouchY - event.getY());
                }
                lastTouchY = event.getY();
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                lastTouchY = event.getY();
                break;
            }
        }
        return false;
    }
}
