/*
 * Every query first checks whether the position falls among the header cells (headers × columns);
 * if not, it subtracts that count and forwards the position to the wrapped adapter. Within a
 * header row, position % columnCount picks the column: column 0 is the header itself, and any
 * other column is a filler. The column count is state shared by all these queries, so changing it
 * reshapes every position and notifies observers. Observers registered here are also registered
 * with the wrapped adapter, so they hear about its changes as well.
 */
package com.sysatra.lithiumplayer.views;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * Adapter that HeaderGridView puts around the grid's adapter to show its header views. Each
 * header takes a whole row: the header itself sits in the first column and the other columns of
 * that row get invisible fillers of the same height. The wrapped adapter's items follow, so its
 * position p is p + headers * columns here.
 */
public class HeaderWrapperAdapter implements WrapperListAdapter {
    /**
     * Kept as the list that was passed in, so headers added to or removed from that list later
     * change the counts and positions here.
     */
    private final ArrayList<ViewRecord> headers;
    private final ListAdapter adapter;
    private final DataSetObservable observable = new DataSetObservable();
    /**
     * Starts at 1, so until setColumnCount is called each header takes a single cell; for example,
     * 2 headers with 3 columns give 6 header cells.
     */
    private int columnCount = 1;

    public HeaderWrapperAdapter(ArrayList<ViewRecord> headers, ListAdapter adapter) {
        this.headers = headers;
        this.adapter = adapter;
    }

    public void setColumnCount(int columns) {
        // Values below 1 are ignored, which keeps the division and modulo by columnCount from
        // dividing by zero; an unchanged value skips the notification.
        if (columns < 1 || columns == columnCount) {
            return;
        }
        columnCount = columns;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }

    private int getHeaderCellCount() {
        return headers.size() * columnCount;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        // For example, 2 headers, 3 columns and 10 wrapped items give 6 + 10 = 16 positions.
        return getHeaderCellCount() + (adapter != null ? adapter.getCount() : 0);
    }

    @Override
    public boolean isEmpty() {
        return (adapter == null || adapter.isEmpty()) && headers.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        if (adapter != null && !adapter.areAllItemsEnabled()) {
            return false;
        }
        // Header rows always hold disabled fillers, and unselectable headers are disabled too.
        return headers.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        int headerCells = getHeaderCellCount();
        // With 3 columns, position 3 is header 1's own cell (3 % 3 == 0, 3 / 3 == 1) and is
        // enabled only if that header is selectable, while position 4 is a filler and is disabled.
        if (position < headerCells) {
            return position % columnCount == 0 && headers.get(position / columnCount).selectable;
        }
        int adjusted = position - headerCells;
        // Positions past the wrapped adapter's end report disabled instead of throwing.
        return adapter != null && adjusted < adapter.getCount() && adapter.isEnabled(adjusted);
    }

    @Override
    public Object getItem(int position) {
        int headerCells = getHeaderCellCount();
        if (position < headerCells) {
            // Fillers have no item; a header cell returns that header's tag.
            return position % columnCount == 0 ? headers.get(position / columnCount).tag : null;
        }
        int adjusted = position - headerCells;
        if (adapter != null && adjusted < adapter.getCount()) {
            return adapter.getItem(adjusted);
        }
        throw new ArrayIndexOutOfBoundsException(position);
    }

    @Override
    public long getItemId(int position) {
        // Header positions give a negative adjusted index, so they, like positions past the end,
        // get -1.
        int adjusted = position - getHeaderCellCount();
        if (adapter != null && adjusted >= 0 && adjusted < adapter.getCount()) {
            return adapter.getItemId(adjusted);
        }
        return -1;
    }

    @Override
    public boolean hasStableIds() {
        return adapter != null && adapter.hasStableIds();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int headerCells = getHeaderCellCount();
        if (position < headerCells) {
            // The header's container is returned as it is for column 0; recycled views are never
            // used for it.
            ViewGroup header = headers.get(position / columnCount).parent;
            if (position % columnCount == 0) {
                return header;
            }
            if (convertView == null) {
                // A plain View is made only when there is nothing to recycle; because fillers have
                // their own view type, convertView here is always an earlier filler.
                convertView = new View(parent.getContext());
            }
            // The filler keeps the row as tall as its header.
            convertView.setVisibility(View.INVISIBLE);
            convertView.setMinimumHeight(header.getHeight());
            return convertView;
        }
        int adjusted = position - headerCells;
        if (adapter != null && adjusted < adapter.getCount()) {
            return adapter.getView(adjusted, convertView, parent);
        }
        throw new ArrayIndexOutOfBoundsException(position);
    }

    @Override
    public int getItemViewType(int position) {
        int headerCells = getHeaderCellCount();
        if (position < headerCells) {
            // Fillers get a type of their own after the wrapped adapter's types; headers are
            // never recycled.
            return position % columnCount == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : (adapter != null ? adapter.getViewTypeCount() : 1);
        }
        int adjusted = position - headerCells;
        if (adapter != null && adjusted < adapter.getCount()) {
            return adapter.getItemViewType(adjusted);
        }
        // Positions past the end report the header-or-footer type, which the list does not
        // recycle.
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public int getViewTypeCount() {
        return (adapter != null ? adapter.getViewTypeCount() : 1) + 1;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Registering with both means the observer hears setColumnCount's change notifications and
        // the wrapped adapter's own changes.
        observable.registerObserver(observer);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
