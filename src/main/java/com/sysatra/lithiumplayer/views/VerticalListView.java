/*
 * ListView that stops intercepting a gesture once its summed horizontal travel since ACTION_DOWN
 * exceeds its summed vertical travel, leaving mostly sideways swipes to its children.
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

//Simple extension for ListView that only intercepts events if they are more vertical than horizontal movement
public class VerticalListView extends ListView {

    public VerticalListView(Context context) {
        super(context);
    }

    public VerticalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float lastX;
    private float lastY;
    private float totalDy;
    private float totalDx;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                // The totals are reset at the start of each gesture, so earlier gestures do not
                // bias the comparison.
                totalDy = 0;
                totalDx = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // Absolute deltas are summed, so back-and-forth motion counts in full: 10 px
                // right, then 10 px left, with 5 px down gives totalDx 20 against totalDy 5, and
                // the gesture is not intercepted.
                totalDx += Math.abs(x - lastX);
                totalDy += Math.abs(y - lastY);

                lastX = x;
                lastY = y;

                if (totalDx > totalDy ){
                    return false;
                }

        }

                // Other actions, and moves that are mostly vertical, still go through ListView so
                // it can start scrolling.
                return super.onInterceptTouchEvent(ev);


    }
}
