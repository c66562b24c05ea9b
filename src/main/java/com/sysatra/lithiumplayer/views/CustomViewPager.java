package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

//ViewPager that can refuse swipes towards the page on its right
public class CustomViewPager extends ViewPager {

    private boolean disallowSwipeRight = false;
    private float downX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While set, a drag that would bring in the next page (the finger moving left from where it
     * went down) is ignored; drags back to the previous page still work.
     */
    public void setDisallowSwipeRight(boolean disallowSwipeRight) {
        this.disallowSwipeRight = disallowSwipeRight;
    }

    private boolean isBlockedSwipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Recorded on every down, so each gesture is measured from its own start.
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves are refused. Down and up still reach the pager, so a blocked drag
                // never starts a page change.
                return disallowSwipeRight && ev.getX() < downX;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Checked on both paths because a gesture reaches either one, depending on whether a child
        // took it.
        if (isBlockedSwipe(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isBlockedSwipe(ev)) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
