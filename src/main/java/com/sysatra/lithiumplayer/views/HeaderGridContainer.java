package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.widget.FrameLayout;

//Frame that measures itself to the owning grid's width minus the grid's horizontal padding
class HeaderGridContainer extends FrameLayout {

    final HeaderGridView owner;

    public HeaderGridContainer(HeaderGridView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Keeps the incoming width mode but uses the grid's inner width, so the header lines up
        // with the grid's padded content area.
        int newSpec = MeasureSpec.makeMeasureSpec(owner.getMeasuredWidth()  - owner.getPaddingLeft() - owner.getPaddingRight(), MeasureSpec.getMode(widthMeasureSpec));

        // Take the grid's inner width and keep the height spec unchanged
        super.onMeasure(newSpec, heightMeasureSpec);
    }
}
