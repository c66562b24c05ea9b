/*
 * Shows the albums from a LoaderType.ALL_ALBUMS loader in a grid with a fading header, and lets
 * the user select albums in a support action mode to play, queue, share or edit them. A load
 * starts from onResume or enableActionMode, but only when loaderId (read in onViewCreated) is
 * positive and no load is in flight. Each load ends in onAlbumsLoaded, which builds and caches the
 * adapter per loader id, registers the media-store observer on the first load and restores the
 * shared scroll position. A long press or the start-action-mode menu item captures albumAdapter,
 * which the action mode callbacks read until onDestroyActionMode clears it. The static
 * activeActionMode decides whether a tap toggles selection or opens album details.
 */
package com.sysatra.lithiumplayer.library;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.AlbumAdapter;
import com.sysatra.lithiumplayer.adapters.SectionedAdapter;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.MediaGroup;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.loader.LoaderFactory;
import com.sysatra.lithiumplayer.loader.LoaderType;
import com.sysatra.lithiumplayer.model.Album;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarButton;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarFragment;
import com.sysatra.lithiumplayer.ui.dialogs.EditAlbumDialog;
import com.sysatra.lithiumplayer.util.AndroidUtil;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayer.views.HeaderGridView;
import com.sysatra.lithiumplayer.views.HeaderWrapperAdapter;
import com.sysatra.lithiumplayerlite.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own loader, action-mode, scroll and item-click callback, so all of those paths
 * share the fields below.
 */
public class AlbumsFragment extends PreservedFragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Serializable {

    /**
     * Argument key whose int value becomes loaderId in onViewCreated.
     */
    public static final String LOADER_ID_KEY = AlbumsFragment.class.getSimpleName() + ".key_loader_id";
    HeaderGridView gridView;
    SectionedAdapter albumAdapter;
    /**
     * Created together with the field, before any view exists, and attached to each new grid in
     * onCreateView.
     */
    private View.OnTouchListener touchListener = new AlbumsScrollTouchListener(this);
    /**
     * Static, so the position saved in onPause is shared by every instance. onAlbumsLoaded applies
     * it and requestRestore resets it.
     */
    public static int savedScrollPosition = 0;
    /**
     * Stays 0 unless the arguments carry LOADER_ID_KEY; onResume and enableActionMode start no
     * loader while it is 0.
     */
    private int loaderId = 0;
    /**
     * Last visible grid position seen by onScroll, compared with the next one to tell the scroll
     * direction.
     */
    private int lastVisibleItem = 0;
    /**
     * True from a loader start until onAlbumsLoaded, onLoaderReset or disableActionMode, and
     * blocks a second start in the meantime.
     */
    private boolean loading = false;
    /**
     * Built in onCreate, registered for the albums table on the first load and unregistered in
     * onDestroy.
     */
    private AlbumsMediaStoreObserver mediaObserver;
    /**
     * Static, and non-null only between onCreateActionMode and onDestroyActionMode. While it is
     * set, taps toggle selection instead of opening details.
     */
    private static ActionMode activeActionMode = null;
    /**
     * Reset to null in onCreateView so that the next load adds a header to the newly inflated
     * grid.
     */
    private View headerView;
    /**
     * Adapters cached by loader id; play-all reads the one stored for loaderId.
     */
    private SparseArray adaptersByLoaderId;

    /**
     * Restores the albums title and a plain action bar, and tells the activity whether the grid is
     * scrolled past its first position. Does nothing when detached or when actionModeEnabled is
     * false.
     */
    private void updateActionBar() {
        if (isAdded() && actionModeEnabled) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.albums_button);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            ((BaseMenuActivity) getActivity()).setListScrolled(gridView != null && gridView.getFirstVisiblePosition() > 0);
        }
    }

    /**
     * Forces a fresh query. The old loader is destroyed first because initLoader with an existing
     * id would reuse that loader and its last result. The grid stays hidden and the spinner
     * visible until onAlbumsLoaded.
     */
    final void loadAlbums() {
        if (!loading) {
            if (getView() != null) {
                if (gridView != null) {
                    gridView.setVisibility(View.INVISIBLE);
                }
                getView().findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.empty_text).setVisibility(View.GONE);
            }
            if (getLoaderManager().getLoader(loaderId) != null) {
                getLoaderManager().destroyLoader(loaderId);
            }
            getLoaderManager().initLoader(loaderId, getArguments(), this);
            loading = true;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createAlbumLoader(id, args);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void enableActionMode() {
        super.enableActionMode();
        if (isAdded()) {
            updateActionBar();
            getActivity().invalidateOptionsMenu();
            boolean needsLoading = !loading && gridView.getAdapter() == null;
            if (needsLoading) {
                loading = true;
                if (loaderId > 0) {
                    if (getLoaderManager().getLoader(loaderId) == null) {
                        getLoaderManager().initLoader(loaderId, getArguments(), this);
                    } else {
                        getLoaderManager().restartLoader(loaderId, getArguments(), this);
                    }
                } // else album loader not created
            } // else already loading or already loaded
        }
        // else not added
    }

    /**
     * Rebuilds the visible cells from the current adapter without starting a load.
     */
    public void refreshGrid(long albumId) {
        if (gridView != null) {
            gridView.invalidateViews();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the flag so that onResume or enableActionMode may start a new load.
        loading = false;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onAlbumsLoaded(loader, (Cursor) data);
    }

    @SuppressWarnings("unchecked")
    public void onAlbumsLoaded(Loader loader, Cursor data) {
        getView().findViewById(R.id.progressBar1).setVisibility(View.GONE);
        loading = false;
        if (loader == null || data == null || data.isClosed() || data.getCount() == 0) {
            getView().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        } // no items to show
        else {
            updateActionBar();
            // Fast scroll appears only for 20 or more albums; 19 rows leave it off.
            gridView.setFastScrollEnabled(data.getCount() >= 20);
            ((BaseMenuActivity) getActivity()).updateTabIcon(loader.getId());
            if (adaptersByLoaderId == null) {
                adaptersByLoaderId = new SparseArray();
            }
            // For any loader id other than the one handled below, the cached adapter for that id
            // is reused as it is.
            SectionedAdapter adapter = (SectionedAdapter) adaptersByLoaderId.get(loader.getId());
            switch (loader.getId()) {
                case 62933:
                    // Registers for changes to the album table so that edits to the media store
                    // can refresh the grid, once: the first load has no cached adapter yet. It is
                    // unregistered in onDestroy.
                    if (adapter == null)
                    getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, false, mediaObserver);
                    // Every load for this id builds a new adapter from the cursor, replacing the
                    // cached one.
                    adapter = new AlbumAdapter(getActivity(), MediaCollection.fromCursor(data, MediaType.ALBUM));
                    break;
            }
            adaptersByLoaderId.put(loader.getId(), adapter);
            // Create header view, if needed
            if (headerView == null) {
                // Created once per grid. Because it is added with isSelectable false, taps on it
                // do not reach onItemClick.
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.library_listheader, gridView, false);
                headerView.setEnabled(false);
                headerView.setFocusable(true);
                headerView.setActivated(false);
                headerView.setSelected(true);
                gridView.addHeaderView(headerView, null, false);
            }
            TextView text = (TextView) headerView.findViewById(R.id.lvheader);
            text.setText(R.string.albums_button);
            TextFormatter.applyTypeface(text, FontFace.ROBOTO_THIN);
            // header row offset as negative to 'count' as actual position in an
            // item
            // in an adapter do not include the header
            adapter.setSectionOffset(-(gridView.getHeaderViewCount()+1));
            gridView.setAdapter(adapter);
            gridView.setVisibility(View.VISIBLE);
            // Restores the position saved by onPause, or the top after requestRestore.
            if (savedScrollPosition >= 0) {
                gridView.setSelection(savedScrollPosition);
            }
            gridView.setOnItemClickListener(this);
            gridView.setOnItemLongClickListener(this);
        }
    }

    @Override
    public void showTab(LibraryTab tab) {
    }

    /**
     * Ignores the id; the arguments go to LoaderFactory together with LoaderType.ALL_ALBUMS.
     */
    public android.support.v4.content.AsyncTaskLoader createAlbumLoader(int id, Bundle args) {
        return LoaderFactory.create(getActivity(), LoaderType.ALL_ALBUMS, args);
    }

    @Override
    public void disableActionMode() {
        super.disableActionMode();
        if (loading) {
            loading = false;
            getLoaderManager().destroyLoader(loaderId);
        }
    }

    @Override
    public void requestRestore() {
        super.requestRestore();
        savedScrollPosition = 0;
        if (gridView != null) {
            gridView.setSelection(0);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // While actionModeEnabled is true, every case, the default included, reports the item as
        // handled; otherwise nothing is handled.
        boolean handled = false;
        if (actionModeEnabled) {
            handled = true;
            switch (item.getItemId()) {
                case R.id.item_selectall: {
                    albumAdapter.selectAll();
                    // invalidate re-runs onPrepareActionMode, which updates the selected-count
                    // title and the menu.
                    activeActionMode.invalidate();
                    break;
                }
                case R.id.item_share: {
                    List<Track> selectedSongs = albumAdapter.getSelectedSongs();
                    if (selectedSongs != null && selectedSongs.size() > 0) {
                        Uri uri;
                        ArrayList<Uri> uris = new ArrayList();
                        for (Track song : selectedSongs) {
                            // Each track becomes a content URI by appending its audio id to the
                            // external media URI. With nothing selected no share happens, but the
                            // mode still ends.
                            uri = android.content.ContentUris.withAppendedId(
                                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getAudioId());
                            uris.add(uri);
                        }
                        AndroidUtil.shareTracks(getActivity(), uris);
                    }
                    mode.finish();
                    break;
                }
                case R.id.item_edit: {
                    FragmentManager fragman = getFragmentManager();
                    EditAlbumDialog dialog = new EditAlbumDialog();
                    List<Album> selectedSongs = albumAdapter.getSelectedItems();
                    // The editor opens only when exactly one album is selected; its id argument is
                    // that album's first track id.
                    if (selectedSongs != null && selectedSongs.size() == 1) {
                        Album album = selectedSongs.get(0);
                        Bundle args = new Bundle();
                        args.putString(EditAlbumDialog.artistNameKey, album.getArtist());
                        args.putString(EditAlbumDialog.albumNameKey, album.getDisplayName());
                        args.putLong(EditAlbumDialog.albumIdKey, album.getFirstTrackId());
                        dialog.setArguments(args);
                        dialog.show(fragman, "editalbumdialog");
                    }
                    mode.finish();
                    break;
                }
                default: {
                    handled = true;
                    break;
                }
            }
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before the first onAlbumsLoaded registers it.
        mediaObserver = new AlbumsMediaStoreObserver(this, null);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Marks the mode as live; the button listeners above act only when the mode's tag is
        // Boolean.TRUE.
        mode.setTag(true);

            BottomBarButton addNextButton = new BottomBarButton(R.drawable.bottombar_add_next, new AlbumAddNextClickListener(this, mode));
            BottomBarButton addEndButton = new BottomBarButton(R.drawable.bottombar_add_end, new AlbumAddToEndClickListener(this, mode));
            BottomBarButton insertIntoPlaylistButton = new BottomBarButton(R.drawable.bottombar_add_playlist, new AlbumAddToPlaylistClickListener(this, mode));
            BottomBarButton playNowButton = new BottomBarButton(R.drawable.icon_pager_player_icon, new PlayNowClickListener(this, mode));

            // Create list of buttons
            ArrayList<BottomBarButton> buttons = new ArrayList();
            buttons.add(playNowButton);
            buttons.add(addNextButton);
            buttons.add(addEndButton);
            buttons.add(insertIntoPlaylistButton);
            BottomBarFragment.show(getActivity());
            BottomBarFragment.setButtons(getActivity(), buttons);

        activeActionMode = mode;
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.library_gridfragment, container, false);
        gridView = (HeaderGridView) rootView.findViewById(R.id.gridView1);
        // Each call inflates a new grid, so the header reference is cleared and the header is
        // re-added on the next load.
        headerView = null;
        gridView.setSelector(R.drawable.selector_list);
        gridView.setDrawSelectorOnTop(true);
        // Adds the top inset to the padding only when the padding is below it: padding 8 with
        // inset 24 becomes 32, while padding 30 stays 30.
        if (gridView.getPaddingTop() < DisplayUtils.getTopInset(getActivity())) {
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop() + DisplayUtils.getTopInset(getActivity()), gridView.getPaddingRight(), gridView.getPaddingBottom());
        }
        gridView.setOnTouchListener(touchListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onAlbumsLoaded; the activity must still be attached here.
        getActivity().getContentResolver().unregisterContentObserver(mediaObserver);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Selection is cleared and albumAdapter dropped only while attached and only if an adapter
        // was captured. The bottom bar and the static mode are cleared in every case.
        if (isAdded() && albumAdapter != null) {
            ((BaseMenuActivity) getActivity()).onActionModeEnded();
            albumAdapter.deselectAll();
            albumAdapter = null;
        }
        BottomBarFragment.hide(getActivity());
        activeActionMode = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parentView, View clickedView, int index, long id) {
        // Converts a grid position to an adapter index by skipping the header rows, which span
        // every column: with one header and 3 columns, position 5 becomes index 2.
        int realIndex = index - gridView.getHeaderViewCount() * gridView.getNumColumns();
        Adapter actualAdapter = parentView.getAdapter();
        SectionedAdapter adapter = null;
        // The grid may wrap the adapter to add headers, so the SectionedAdapter is unwrapped
        // first.
        if (actualAdapter instanceof HeaderWrapperAdapter) {
            adapter = (SectionedAdapter) ((HeaderWrapperAdapter) actualAdapter).getWrappedAdapter();
        } else {
            adapter = (SectionedAdapter) actualAdapter;
        }
        MediaItem item = adapter.getItemAt(realIndex);
        if (activeActionMode != null) {
            item.toggleSelected();
            activeActionMode.invalidate();
            adapter.notifyDataSetChanged();
        } // else open a details fragment
        else {
            // Outside the action mode, a tap opens a details fragment for the album's tracks in
            // the parent LibraryFragment.
            Album album = (Album) item;
            ((LibraryFragment) getParentFragment()).showDetails(DetailsFragment.newInstance(getActivity(), MediaGroup.ofAlbum(album.getTrackIds(), album.getDisplayName())), 12, true);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parentView, View clickedView, int index, long id) {
        // Same index conversion as onItemClick. The unwrapped adapter is also kept in albumAdapter
        // for the action mode callbacks.
        int realIndex = index - gridView.getHeaderViewCount() * gridView.getNumColumns();
        Adapter actualAdapter = parentView.getAdapter();
        if (actualAdapter instanceof HeaderWrapperAdapter) {
            albumAdapter = (SectionedAdapter) ((HeaderWrapperAdapter) actualAdapter).getWrappedAdapter();
        } else {
            albumAdapter = (SectionedAdapter) actualAdapter;
        }
        MediaItem item = albumAdapter.getItemAt(realIndex);
        if (activeActionMode == null) {
            // The pressed album is selected before the mode starts, so onPrepareActionMode first
            // sees a count of 1.
            item.setSelected(true);
            albumAdapter.notifyDataSetChanged();
            ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
        } else {
            item.toggleSelected();
            activeActionMode.invalidate();
            albumAdapter.notifyDataSetChanged();
        }
        // Consumes the long press so that no click follows it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (actionModeEnabled) {
            handled = true;
            switch (item.getItemId()) {
                // Starts the mode with nothing preselected, after capturing the grid's adapter as
                // albumAdapter.
                case R.id.menu_item_startactionmode:
                    ListAdapter adapter = gridView.getAdapter();
                    if (adapter instanceof HeaderWrapperAdapter) {
                        albumAdapter = (SectionedAdapter) ((HeaderWrapperAdapter) adapter).getWrappedAdapter();
                    } else {
                        albumAdapter = (SectionedAdapter) adapter;
                    }
                    ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
                    break;
                case R.id.menu_item_playall:
                    // Play-all uses the cached adapter for loaderId. It does nothing before a load
                    // has cached one, or when that adapter has no songs.
                    if (adaptersByLoaderId != null && adaptersByLoaderId.get(loaderId) != null) {
                        List<Track> allSongs = ((SectionedAdapter) adaptersByLoaderId.get(loaderId)).getAllSongs();
                        if (allSongs != null && allSongs.size() > 0) {
                            PlaybackQueue.getInstance().replaceWith(allSongs, true);
                            // The starting track is picked at random from 0 to size-1.
                            int random = (int) Math.max(0, Math.random() * allSongs.size());
                            PlaybackQueue.getInstance().playAt(random);
                        }
                    }
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores 0 instead when a restore is pending or the grid is gone, so the next load starts
        // at the top.
        savedScrollPosition = gridView != null && !restoreNeeded ? gridView.getFirstVisiblePosition() : 0;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false, leaving the menu unchanged, until albumAdapter has been captured.
        boolean handled = false;

        if (mode != null && albumAdapter != null) {
            handled = true;
            int numSelected = albumAdapter.getSelectedCount();
            mode.setTitle(getString(R.string.actionmode_nselected, numSelected));

            // The menu is cleared and re-inflated on every call, so invalidating the mode swaps
            // menus as the selection changes.
            menu.clear();
            MenuInflater inflater = mode.getMenuInflater();
            if (numSelected > 0) {
                // single-album menu when exactly one item is selected
                int menuId = numSelected == 1 ? R.menu.library_action_mode_singlealbum : R.menu.library_action_mode;
                inflater.inflate(menuId, menu);
            } else {
                // With no selection, as after the start-action-mode item, the
                // library_action_mode_single menu is shown.
                inflater.inflate(R.menu.library_action_mode_single, menu);
            }
        }
        return handled;
    }

    @Override
    public void onResume() {
        // Unlike enableActionMode, this starts or restarts the loader whenever none is running,
        // even if the grid already has an adapter, so every resume queries again.
        super.onResume();
        gridView.setOnScrollListener(this);
        boolean needsLoading = !loading;
        if (needsLoading) {
            loading = true;
            if (loaderId > 0) {
                if (getLoaderManager().getLoader(loaderId) == null) {
                    getLoaderManager().initLoader(loaderId, getArguments(), this);
                } else {
                    getLoaderManager().restartLoader(loaderId, getArguments(), this);
                }
            } // else album loader not created
        } // else already loading or already loaded
    }

    @Override
    public void onScroll(AbsListView view, int firstVisItem, int visCount, int totCount) {
        if (view.getId() == gridView.getId()) {
            // shift and fade out the header view while the top of the grid is shown
            if (firstVisItem == 0 && headerView != null) {
                View item = view.getChildAt(firstVisItem);
                if (item != null) {
                    int childPos = -item.getTop();
                    int firstPos = view.getFirstVisiblePosition();
                    // Since firstPos is 0 here, total is minus the top plus the top padding, which
                    // is the distance scrolled from rest. With padding 24 and the first cell's top
                    // at -76, total is 100; for a header 200 high the ratio is 1, so the header
                    // becomes fully transparent and moves down by 50.
                    int total = childPos + item.getHeight() * firstPos + gridView.getPaddingTop();
                    float alpha = Math.min(1.0f, ((float) total / (headerView.getMeasuredHeight() * 0.5f)));
                    headerView.setTranslationY(total >> 1);
                    headerView.setAlpha(1.0f - alpha);

                }
            }
            // Compares the last visible position with the one from the previous call. A growing
            // value after the first item has left the top hides the toolbar; a shrinking one shows
            // it.
            int amount = gridView.getLastVisiblePosition();

            // Scrolling down
            if (amount > lastVisibleItem && firstVisItem > 0) {
                ((BaseMenuActivity) getActivity()).hideToolbar();
            } // Scrolling up
            else if (amount < lastVisibleItem) {
                ((BaseMenuActivity) getActivity()).showToolbar();
            }
            ((BaseMenuActivity) getActivity()).setListScrolled(firstVisItem > 1);
            lastVisibleItem = amount;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Read before onResume runs, so the first resume already knows whether a loader may
            // start. Without the key loaderId stays 0 and onResume starts no load.
            loaderId = args.getInt(LOADER_ID_KEY, 0);
        }
    }
}
