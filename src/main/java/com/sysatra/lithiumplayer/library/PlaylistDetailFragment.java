/*
 * Shows the tracks of one playlist, or the stream history, in a drag-sortable list and lets the
 * user play, select, reorder and remove items. Playlist tracks load asynchronously through a
 * LoaderManager loader built from the fragment arguments, and onLoadFinished turns the cursor into
 * a TrackAdapter. Stream history is read synchronously from StreamHistory into a StreamAdapter.
 * Drag and remove edits change only the adapter and set needsReload, and disableActionMode writes
 * them back to the playlist. A preference listener is registered in onViewCreated and removed in
 * onDestroyView; it reloads the list when the queue's last-modified key changes.
 */
package com.sysatra.lithiumplayer.library;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.StreamAdapter;
import com.sysatra.lithiumplayer.adapters.TrackAdapter;
import com.sysatra.lithiumplayer.group.ActionModeFragment;
import com.sysatra.lithiumplayer.group.GroupType;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.loader.LoaderFactory;
import com.sysatra.lithiumplayer.loader.LoaderType;
import com.sysatra.lithiumplayer.playback.FavouritesManager;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayer.playback.StreamHistory;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.StreamItem;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistDetailFragment extends ActionModeFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
        LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        DragSortListView.DropListener, DragSortListView.RemoveListener, Serializable {
    private DragSortListView listView;
    TrackAdapter adapter;
    private View headerView;
    private ProgressBar progressBar;
    TextView emptyText;
    StreamAdapter streamAdapter;
    /**
     * Fixed id under which the playlist loader is initialised, restarted and destroyed, so all
     * three calls act on the same loader.
     */
    private final int loaderId = 80088;

    /**
     * Set by drag and remove edits; disableActionMode saves the adapter order to the playlist and
     * clears it.
     */
    private boolean needsReload = false;
    /**
     * Last visible position seen by the previous onScroll, compared with the new one to tell
     * scroll direction.
     */
    private int lastVisibleIndex = 0;
    /**
     * True from starting the loader until it finishes or resets; it keeps enableActionMode and
     * onResume from starting a second load.
     */
    private boolean loading = false;

    private void updateActionBar() {
        // Runs only while attached and with the mode flag set; the scrolled state is true once the
        // first visible row is past index 0.
        if (isAdded() && actionModeEnabled) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(title);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((BaseMenuActivity) getActivity()).setListScrolled((listView != null && listView.getFirstVisiblePosition() > 0));
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle((int) R.string.playlist);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ignores id and args and always reads getArguments, so a restart with null arguments
        // still loads the same playlist.
        return LoaderFactory.create(getActivity(), LoaderType.SINGLE_PLAYLIST, getArguments());
    }

    @Override
    public void enableActionMode() {
        super.enableActionMode();
        if (isAdded()) {
            updateActionBar();
            getActivity().invalidateOptionsMenu();
            if (!this.loading) {
                loadContent();
            }
        }
    }

    @Override
    public void remove(int which) {
        this.adapter.removeItemAt(which);
        this.adapter.notifyDataSetChanged();
        // Only the adapter changes here; the stored playlist is rewritten in disableActionMode.
        this.needsReload = true;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        this.loading = false;
    }

    public void populateFromCursor(Loader loader, Cursor cur) {
        this.listView.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.GONE);
        this.loading = false;
        // A null, closed or empty cursor leaves the list without an adapter and shows the empty
        // text.
        if (cur == null || cur.isClosed() || !cur.moveToFirst()) {
            this.listView.setAdapter(null);
            this.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        // Each row becomes a Track, and the cursor is closed once all rows are read.
        ArrayList<Track> items = new ArrayList<>();
        do {
            items.add(Track.fromCursor(cur));
        } while (cur.moveToNext());
        cur.close();
        // Playlist id -2 is the favourites list
        if (items != null && this.id == -2) {
            FavouritesManager.getInstance().sortTracks(items);
        }
        this.adapter = new TrackAdapter(getActivity(), items, false);
        this.adapter.setPlaylistMode((int) this.id);
        this.listView.setAdapter(this.adapter);
        // A saved position of 0 is offset by the top padding so the first row clears it; any other
        // position is pinned to the top edge, e.g. position 5 gives setSelectionFromTop(5, 0).
        if (this.position >= 0) {
            this.listView.setSelectionFromTop(this.position, this.position != 0 ? 0 : this.listView.getPaddingTop());
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateFromCursor(loader, (Cursor) data);
    }

    @Override
    public void showTab(LibraryTab tab) {
        // Reloads only when the playlists tab is shown.
        if (LibraryTab.PLAYLISTS == tab) {
            loadContent();
        }
    }

    @Override
    public void drop(int from, int to) {
        // Moves one item: it is read at from, removed, then added back with index to; the change
        // is saved only later, by disableActionMode.
        Track tmp = (Track) this.adapter.getItemAt(from);
        this.adapter.removeItemAt(from);
        this.adapter.addTrack(tmp, to);
        this.adapter.notifyDataSetChanged();
        this.needsReload = true;
    }

    @Override
    public void disableActionMode() {
        super.disableActionMode();
        // Pending edits are saved under the playlist id from the arguments, using a copy of the
        // adapter items, before the flag resets.
        if (this.needsReload && getArguments() != null) {
            PlaylistUtils.replacePlaylistTracks(getActivity(), getArguments().getLong(KEY_ID), this.adapter.copyItems());
            this.needsReload = false;
        }
        // A load still running is destroyed and the flag cleared, so the next enableActionMode or
        // onResume can start a fresh one.
        if (this.loading) {
            getLoaderManager().destroyLoader(this.loaderId);
            this.loading = false;
        }
    }

    @Override
    public void requestRestore() {
        super.requestRestore();
        // Resets the saved position so the next load also starts at the top.
        this.position = 0;
        if (this.listView != null) {
            this.listView.setSelectionFromTop(0, this.listView.getPaddingTop());
        }
    }

    @Override
    public void loadContent() {
        int top = 0;
        // Hidden first so it shows only when the new content turns out empty.
        this.emptyText.setVisibility(View.GONE);
        // Stream history is built synchronously, so the progress bar is hidden at once and loading
        // is never set on this path.
        if (GroupType.PLAYLIST_STREAMS.equals(this.type)) {
            this.streamAdapter = new StreamAdapter(getActivity(), 0, StreamHistory.INSTANCE.getStreams());
            getView().findViewById(R.id.progressBar1).setVisibility(View.GONE);
            if (this.streamAdapter.getCount() > 0) {
                this.listView.setVisibility(View.VISIBLE);
                this.listView.setAdapter(this.streamAdapter);
                // Same position rule as populateFromCursor: 0 keeps the top padding, other
                // positions sit at offset 0.
                if (this.position >= 0) {
                    if (this.position == 0) {
                        top = this.listView.getPaddingTop();
                    }
                    this.listView.setSelectionFromTop(this.position, top);
                }
                this.listView.setOnItemClickListener(this);
                this.emptyText.setVisibility(View.GONE);
            } else {
                getView().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            }
        } else {
            // An existing loader is restarted to fetch fresh rows, otherwise one is created;
            // onLoadFinished then fills the list.
            this.loading = true;
            if (getLoaderManager().getLoader(this.loaderId) != null) {
                getLoaderManager().restartLoader(this.loaderId, getArguments(), this);
            } else {
                getLoaderManager().initLoader(this.loaderId, getArguments(), this);
            }
        }
    }

    @Override
    protected Adapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onPrepareOptionsMenu to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The clear menu is offered only for the stream history and for playlist id -2.
        if (this.actionModeEnabled && (GroupType.PLAYLIST_STREAMS.equals(this.type) || this.id == -2)) {
            inflater.inflate(R.menu.library_streams, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.library_detailsfragment_playlist, container, false);
        this.listView = (DragSortListView) rootView.findViewById(android.R.id.list);
        this.emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
        // Arguments supply type, id and title; the id is also stored under the loader's media-id
        // key in the same bundle, which onCreateLoader passes on.
        Bundle args = getArguments();
        if (args != null) {
            this.type = (GroupType) args.getSerializable(KEY_TYPE);
            this.id = args.getLong(KEY_ID);
            this.title = args.getString(KEY_TITLE);
            args.putLong(LoaderFactory.KEY_MEDIA_ID, this.id);
        }
        this.listView.setOnItemClickListener(this);
        // Long click starts track selection, which needs the track adapter, so stream lists don't
        // get it.
        if (!GroupType.PLAYLIST_STREAMS.equals(this.type)) {
            this.listView.setOnItemLongClickListener(this);
        }
        this.emptyText.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated; any exception while unregistering is
        // ignored.
        try {
            MainApp.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        // With an action mode open, a tap toggles the item's selection and refreshes the mode and
        // list instead of playing.
        if (this.activeActionMode != null) {
            this.adapter.getItemAt(pos).toggleSelected();
            this.activeActionMode.invalidate();
            this.adapter.notifyDataSetChanged();
        } else {
            ((BaseMenuActivity) getActivity()).selectTab(0x01);
            // Stream history is replayed by rebuilding the queue: one Track per stream with its
            // URI parsed from the item text, then the tapped index plays; without a stream adapter
            // nothing plays.
            if (GroupType.PLAYLIST_STREAMS.equals(this.type)) {
                if (this.streamAdapter != null) {
                    PlaybackQueue.getInstance().clearQueue(false);
                    for (int i = 0; i < this.streamAdapter.getCount(); i++) {
                        Track item = new Track();
                        item.setUri(Uri.parse(((StreamItem) this.streamAdapter.getItem(i)).getText()));
                        PlaybackQueue.getInstance().addTrack(item);
                    }
                    PlaybackQueue.getInstance().playAt(pos);
                    return;
                }
                return;
            }
            // Playlists replace the whole queue with all adapter items and start at the tapped
            // row.
            PlaybackQueue.getInstance().replaceWith(this.adapter.getAllItems(), true);
            PlaybackQueue.getInstance().playAt(pos);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int pos, long id) {
        // Header rows are subtracted first, e.g. with one header a long press on position 3
        // selects item 2.
        int pos2 = pos - ((ListView) parent).getHeaderViewsCount();
        // The adapter is also stored in the inherited trackAdapter field.
        this.trackAdapter = this.adapter;
        MediaItem selected = this.trackAdapter.getItemAt(pos2);
        // The first long press selects the item and starts the support action mode with this
        // fragment as its callback; later ones toggle selection.
        if (this.activeActionMode == null) {
            selected.setSelected(true);
            this.trackAdapter.notifyDataSetChanged();
            ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
        } else {
            selected.toggleSelected();
            this.activeActionMode.invalidate();
            this.trackAdapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press so onItemClick does not also fire.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item but the clear item, or any item while the mode flag is off, goes to the
        // superclass.
        if (!this.actionModeEnabled || item.getItemId() != R.id.menu_item_clearstreams) {
            return super.onOptionsItemSelected(item);
        }
        if (GroupType.PLAYLIST_STREAMS.equals(this.type)) {
            new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).title(R.string.dialog_title_clear).iconRes(R.drawable.abc_ic_clear_mtrl_alpha).content(R.string.are_you_sure).negativeText(android.R.string.cancel).positiveText(android.R.string.yes).callback(new ClearStreamsDialogCallback(this)).build().show();
            return true;
        }
        // For other playlists the item is consumed without a dialog.
        if (this.id != -2) {
            return true;
        }
        new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity()).title(R.string.dialog_title_reset).iconRes(R.drawable.abc_ic_clear_mtrl_alpha).content(R.string.are_you_sure).negativeText(android.R.string.cancel).positiveText(android.R.string.yes).callback(new ResetPlaylistDialogCallback(this)).build().show();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible row for the next load, or 0 when there is no list or a restore
        // was requested.
        this.position = (this.listView == null || this.restoreNeeded) ? 0 : this.listView.getFirstVisiblePosition();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (GroupType.PLAYLIST_STREAMS.equals(this.type)) {
            // Stream lists offer no selection mode, so its menu entry is removed.
            menu.removeItem(R.id.menu_item_startactionmode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.listView.setOnScrollListener(this);
        updateActionBar();
        // Loads only if active, with no adapter of either kind, the mode flag set and no load
        // running, so resuming a filled list does not reload it.
        if (this.active && this.adapter == null && this.streamAdapter == null && this.actionModeEnabled && !this.loading) {
            loadContent();
        }
    }

    @Override
    public void onScroll(AbsListView view, int top, int itemVisibleCount, int itemTotalCount) {
        // Reacts only to this fragment's own list.
        if (view.getId() == this.listView.getId()) {
            // Parallax and fade for the header view
            if (top == 0 && this.headerView != null) {
                // top is the first visible position and is 0 here, so this is the first child and
                // scrollY reduces to minus its top; e.g. a child top of -40 with a 200-pixel
                // header gives scrollY 40, a translation of 20 and alpha 1 - 40/100 = 0.6.
                View tempView = view.getChildAt(top);
                if (tempView != null) {
                    int scrollY = -tempView.getTop() + view.getFirstVisiblePosition() * tempView.getHeight();
                    this.headerView.setTranslationY(scrollY >> 1);
                    this.headerView.setAlpha(1.0f - Math.min(1.0f, scrollY / (((float) this.headerView.getMeasuredHeight()) * 0.5f)));
                }
            }
            // The toolbar hides when the last visible row increased while the list is past its
            // first row, and shows when it decreased; the scrolled state needs a first visible row
            // above 1, and the value is stored for the next call.
            int lastVisible = this.listView.getLastVisiblePosition();
            if (lastVisible > this.lastVisibleIndex && top > 0) {
                ((BaseMenuActivity) getActivity()).hideToolbar();
            } else if (lastVisible < this.lastVisibleIndex) ((BaseMenuActivity) getActivity()).showToolbar();
            ((BaseMenuActivity) getActivity()).setListScrolled(top > 1);
            this.lastVisibleIndex = lastVisible;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Only playlist lists react, and only to the queue's last-modified key: the list is hidden
        // behind the progress bar and the loader restarted.
        if (!GroupType.PLAYLIST_STREAMS.equals(this.type) && "pref_key_playback_queue_lastmodified".equals(key)) {
            this.listView.setVisibility(View.INVISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
            getLoaderManager().restartLoader(this.loaderId, null, this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView.
        MainApp.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
        this.listView.setVerticalFadingEdgeEnabled(false);
        // drop and remove receive the list's drag-sort edits.
        this.listView.setDropListener(this);
        this.listView.setRemoveListener(this);
        // Status bar height is added to the top padding only when the padding is smaller than it,
        // e.g. padding 10 with a 24-pixel status bar becomes 34, while 30 stays unchanged.
        if (this.listView.getPaddingTop() < DisplayUtils.getStatusBarHeight(getActivity())) {
            this.listView.setPadding(this.listView.getPaddingLeft(), this.listView.getPaddingTop() + DisplayUtils.getStatusBarHeight(getActivity()), this.listView.getPaddingRight(), this.listView.getPaddingBottom());
        }
        this.listView.setSelector(R.drawable.selector_list);
        this.listView.setDrawSelectorOnTop(true);
        this.emptyText.setVisibility(View.GONE);
    }
}
