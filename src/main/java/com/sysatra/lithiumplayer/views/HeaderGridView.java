/*
 * Grid view that can show header views above its items: headers are kept as records, and when an
 * adapter is set it is wrapped together with them. Headers must be added before setAdapter, unless
 * the current adapter is already the wrapper, which is then told its data changed. After each
 * measure the grid passes its column count to the wrapper. Clipping of children is turned off in
 * every constructor, and the public setter is ignored.
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class HeaderGridView extends GridView {
    /**
     * Header records in the order added, passed to the wrapper adapter when one is created.
     */
    private ArrayList headers = new ArrayList();

    public HeaderGridView(Context context) {
        super(context);

        disableClipping();
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        disableClipping();
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        disableClipping();
    }

    // calls the base implementation directly, since setClipChildren is overridden as a no-op
    private void disableClipping() {
        super.setClipChildren(false);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    public void addHeaderView(View v, Object data, boolean isSelectable) {
        ListAdapter wrapped = getAdapter();
        // Throws once a plain adapter is set, because that adapter was not wrapped with the
        // headers.
        if (wrapped != null && !(wrapped instanceof HeaderWrapperAdapter))
            throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");

        ViewRecord vr = new ViewRecord();
        // Each header sits in its own container frame; the record keeps both the view and the
        // frame.
        FrameLayout fl = new HeaderGridContainer(this, getContext());
        fl.addView(v);
        vr.view = v;
        vr.parent = fl;
        vr.tag = data;
        vr.selectable = isSelectable;

        headers.add(vr);

        if (wrapped != null)
            ((HeaderWrapperAdapter) wrapped).notifyDataSetChanged();
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    @Override
    public void setClipChildren(boolean allow) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        // The column count is only settled after measuring, so it is pushed to the wrapper on
        // every measure.
        if (adapter != null && adapter instanceof HeaderWrapperAdapter) {
            ((HeaderWrapperAdapter) adapter).setColumnCount(getNumColumns());
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers the adapter is set as it is, so later addHeaderView calls throw.
        if (headers.size() > 0) {
            HeaderWrapperAdapter wrapperAdapter = new HeaderWrapperAdapter(headers, adapter);
            int cols = this.getNumColumns();
            // Before layout getNumColumns can return a value below 2, such as the auto-fit
            // constant, so only counts above 1 are passed here; onMeasure supplies the measured
            // count.
            if (cols > 1) {
                wrapperAdapter.setColumnCount(cols);
            }
            super.setAdapter(wrapperAdapter);
        } else {
            super.setAdapter(adapter);
        }
    }
}
