/*
 * Shows one media library category (tracks, artists, genres, playlists or folders) as a grid,
 * chosen by the loader id in the fragment arguments. Loading starts in onResume, enableActionMode,
 * loadContent or showTab; createLoader builds the matching loader, and onLoadFinished turns the
 * cursor into a SectionedAdapter, caches it per loader id, adds a header row and registers a
 * MediaStore observer. Taps either play or open items, or toggle selection while a contextual
 * action mode is open. Long press or the start-action-mode menu item stores the active adapter in
 * a field; the action mode callbacks read that field and onDestroyActionMode clears it. The
 * loading flag keeps two loads from being started at once.
 */
package com.sysatra.lithiumplayer.library;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.AlbumTrackAdapter;
import com.sysatra.lithiumplayer.adapters.ArtistGridAdapter;
import com.sysatra.lithiumplayer.adapters.FileListAdapter;
import com.sysatra.lithiumplayer.adapters.GenreAdapter;
import com.sysatra.lithiumplayer.adapters.PlaylistAdapter;
import com.sysatra.lithiumplayer.adapters.SectionedAdapter;
import com.sysatra.lithiumplayer.group.ActionModeFragment;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.MediaGroup;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.loader.FolderLoader;
import com.sysatra.lithiumplayer.loader.LoaderFactory;
import com.sysatra.lithiumplayer.loader.LoaderType;
import com.sysatra.lithiumplayer.model.Artist;
import com.sysatra.lithiumplayer.model.Folder;
import com.sysatra.lithiumplayer.model.Genre;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Playlist;
import com.sysatra.lithiumplayer.model.PlaylistType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayer.playback.UriLoadTask;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarButton;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarFragment;
import com.sysatra.lithiumplayer.ui.dialogs.RenameArtistDialog;
import com.sysatra.lithiumplayer.ui.dialogs.RenameGenreDialog;
import com.sysatra.lithiumplayer.ui.dialogs.RenamePlaylistDialog;
import com.sysatra.lithiumplayer.ui.dialogs.TrackEditorDialog;
import com.sysatra.lithiumplayer.util.AndroidUtil;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.util.FontFace;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayer.views.HeaderGridView;
import com.sysatra.lithiumplayer.views.HeaderWrapperAdapter;
import com.sysatra.lithiumplayerlite.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid page for one library category; it is its own loader, action mode, scroll, click and
 * long-click callback.
 */
public class LibraryGridFragment extends PreservedFragment implements LoaderManager.LoaderCallbacks<Cursor>, ActionMode.Callback, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Serializable {

    /**
     * Argument key holding the loader id that picks the category; onViewCreated and
     * enableActionMode read it with 0 as the default.
     */
    public static final String LOADER_ID_KEY = LibraryListFragment.class.getSimpleName() + ".key_loader_id";
    /**
     * Static, so one saved scroll position is shared by every instance; onPause writes it,
     * requestRestore resets it to 0, and onLoadFinished applies it.
     */
    public static int lastScrollPosition = 0;
    HeaderGridView gridView;
    /**
     * Adapter the action mode works on; it is set by a long press or the start-action-mode item
     * and set back to null in onDestroyActionMode.
     */
    SectionedAdapter adapter;
    // Loader ids: 41755 tracks, 41756 artists, 41757 genres, 41758 playlists, 41759 folders
    private int loaderId = 0;
    /**
     * Adapters keyed by loader id. A missing entry in onLoadFinished means this id has not loaded
     * before, which is when its content observer gets registered.
     */
    private SparseArray adapterCache;
    private View headerView;
    /**
     * Created in onCreate, registered per category in onLoadFinished, unregistered in onDestroy.
     */
    private GridMediaStoreObserver observer;
    /**
     * Last visible position from the previous onScroll call, compared with the current one to tell
     * the scroll direction.
     */
    private int previousLastVisibleIndex = 0;
    private View.OnTouchListener touchListener = new GridScrollTouchListener(this);
    /**
     * True from the moment a load is started until onLoadFinished, onLoaderReset or
     * disableActionMode; every start path checks it first so only one load runs at a time.
     */
    private boolean loading = false;
    /**
     * Static, so it is shared across instances; it is non-null only between onCreateActionMode and
     * onDestroyActionMode, and click handling uses it to tell select mode from normal mode.
     */
    private static ActionMode actionMode = null;

    public LibraryGridFragment() {
        loaderId = 0;
    }

    /**
     * Forces a fresh load: it hides the grid, shows the progress bar, then starts the loader. Does
     * nothing while a load is already running.
     */
    final void loadContent() {
        if (!loading) {
            if (getView() != null) {
                if (gridView != null)
                    gridView.setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.empty_text).setVisibility(View.GONE);
            }
            loading = true;
            // initLoader reuses an existing loader without calling onCreateLoader, so a loader
            // that already exists is restarted instead. That makes createLoader run again, and the
            // folder view re-reads the last folder path from preferences there.
            if (getLoaderManager().getLoader(loaderId) == null)
                getLoaderManager().initLoader(loaderId, getArguments(), this);
            else
                getLoaderManager().restartLoader(loaderId, getArguments(), this);
        }
    }

    /**
     * Applies this category's toolbar state and title, but only while the fragment is attached and
     * actionModeEnabled is set.
     */
    void updateTitle() {
        if (isAdded() && actionModeEnabled) {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            ((BaseMenuActivity) getActivity()).setListScrolled((gridView != null && gridView.getFirstVisiblePosition() > 0));
            // Rebuilds the options menu so it matches the category that has just become current.
            getActivity().invalidateOptionsMenu();
            // Loader ids other than the five known ones leave the current title unchanged.
            switch (loaderId) {
                case 41755:
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.tracks_button);
                    break;
                case 41756:
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.artists_button);
                    break;
                case 41757:
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.genres_button);
                    break;
                case 41758:
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.playlists_button);
                    break;
                case 41759:
                    ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.folders_button);
                    break;
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id,
            Bundle args) {
        return createLoader(id, args);
    }

    @Override
    public void enableActionMode() {
        // Reads the loader id again before loading, because the arguments may be set after
        // construction, and the constructor leaves it at 0.
        super.enableActionMode();
        updateTitle();
        Bundle arguments = getArguments();
        if (arguments != null)
            loaderId = arguments.getInt(LOADER_ID_KEY, 0);
        // Loads only when no adapter is attached yet, so showing the page again reuses the current
        // grid contents instead of reloading.
        if ((loaderId > 0) && ! loading && isAdded() && gridView.getAdapter() == null){
            loading = true;
            if (getLoaderManager().getLoader(loaderId) == null)
                getLoaderManager().initLoader(loaderId, getArguments(), this);
            else
                getLoaderManager().restartLoader(loaderId, getArguments(), this);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clearing the flag allows the next enable or resume to start a new load.
        loading = false;
    }

    @Override
    public void onLoadFinished(Loader loader,
            Cursor cursor) {
        // Hides the progress bar and shows the grid in every case, including an empty or closed
        // cursor; in those cases only the empty text is shown afterwards.
        getView().findViewById(R.id.progressBar1).setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        loading = false;
        if (loader != null && cursor != null && !cursor.isClosed() && cursor.getCount() != 0) {
            updateTitle();
            ((BaseMenuActivity) getActivity()).updateTabIcon(loader.getId());
            // The fast-scroll thumb appears only for 20 or more rows.
            gridView.setFastScrollEnabled(cursor.getCount() >= 20);
            if (adapterCache == null)
                adapterCache = new SparseArray();
            SectionedAdapter adapter = null;
            String headerTitle = null;
            // A cached adapter is used here only to know whether the observer is already
            // registered; a new adapter is built from the cursor every time either way.
            adapter = (SectionedAdapter) adapterCache.get(loader.getId());
            switch (loader.getId()) {
                case 41755:
                    headerTitle = getString(R.string.tracks_button);
                    if (adapter == null)
                        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                false, observer);
                    adapter = new AlbumTrackAdapter(getActivity(), MediaCollection.fromCursor(cursor, MediaType.TRACK));
                    break;
                case 41756:
                    headerTitle = getString(R.string.artists_button);
                     if (adapter == null) {
                        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                                false, observer);
                        }
                    adapter = new ArtistGridAdapter(getActivity(), MediaCollection.fromCursor(cursor,
                            MediaType.ARTIST));
                    break;
                    // Each category except folders registers its observer on the matching
                    // MediaStore URI the first time it loads.
                    case 41757:
                    headerTitle = getString(R.string.genres_button);
                    if (adapter == null)
                        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                                false, observer);
                    adapter = new GenreAdapter(getActivity(), MediaCollection.fromCursor(cursor, MediaType.GENRE));
                    break;
                    case 41758:
                    headerTitle = getString(R.string.playlists_header);
                    if (adapter == null)
                        getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                                false, observer);
                    adapter = new PlaylistAdapter(getActivity(), MediaCollection.fromCursor(cursor,
                            MediaType.PLAYLIST));
                    // Three special playlists are put in front of the loaded ones. Each is
                    // inserted at index 0, so the final order is favourites, streams, last added,
                    // and then the stored playlists.
                    Playlist lastAdded = new Playlist();
                    lastAdded.setType(PlaylistType.SPECIAL_LAST_ADDED);
                    ((PlaylistAdapter) adapter).insert(lastAdded, 0);
                    Playlist streams = new Playlist();
                    streams.setType(PlaylistType.SPECIAL_STREAMS);
                    ((PlaylistAdapter) adapter).insert(streams, 0);
                    Playlist favourites = new Playlist();
                    favourites.setType(PlaylistType.SPECIAL_FAVOURITES);
                    ((PlaylistAdapter) adapter).insert(favourites, 0);
                    break;
                // Folders get no content observer, so they refresh only when loadContent is called
                // again.
                case 41759:
                    headerTitle = getString(R.string.folders_button);
                    adapter = new FileListAdapter(getActivity(), MediaCollection.fromCursor(cursor, MediaType.FOLDER));
                    break;
            }
            // The MediaCollection has already been built from the cursor, so the cursor is closed
            // here rather than left to the loader.
            if (!cursor.isClosed())
                cursor.close();
            adapterCache.put(loader.getId(), adapter);
            // The header is inflated and added once per view. Later loads only update its text, so
            // the grid never gets duplicate headers.
            if (headerView == null) {
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.library_listheader, gridView, false);
                headerView.setEnabled(false);
                headerView.setFocusable(true);
                headerView.setActivated(false);
                headerView.setSelected(true);
                gridView.addHeaderView(headerView, null, false);
            }
            TextView headerTextView = (TextView) headerView.findViewById(R.id.lvheader);
            headerTextView.setText(headerTitle);
            TextFormatter.applyTypeface(headerTextView, FontFace.ROBOTO_THIN);
            // Offset is minus the header view count minus one; with one header row that is -2.
            adapter.setSectionOffset(-(gridView.getHeaderViewCount() + 1));
            gridView.setAdapter(adapter);
            // Restores the saved scroll position; requestRestore resets it to 0 first.
            if (lastScrollPosition >= 0)
                gridView.setSelection(lastScrollPosition);
            gridView.setOnItemClickListener(this);
            // Long press, and with it the action mode, is disabled for folders; any other category
            // gets this fragment as the listener.
            if (loaderId == 41759)
                gridView.setOnItemLongClickListener(null);
            else
                gridView.setOnItemLongClickListener(this);
        } else {
            getView().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTab(LibraryTab tab) {
        // Only the Playlists tab triggers work, and only when this instance shows playlists; any
        // other tab is ignored.
        switch (tab) {
            case PLAYLISTS:
                if (loaderId == 41758)
                    loadContent();
                break;
            default:
        }
    }

    /**
     * Maps a loader id to a LoaderFactory type; any unknown id, including 0, falls through to the
     * all-tracks loader.
     */
    public android.support.v4.content.AsyncTaskLoader createLoader(int id, Bundle args) {
        android.support.v4.content.AsyncTaskLoader loader;
        switch (id) {
            case 41756:
                loader = LoaderFactory.create(getActivity(), LoaderType.ALL_ARTISTS, args);
                break;
            case 41757:
                loader = LoaderFactory.create(getActivity(), LoaderType.ALL_GENRES, args);
                break;
            case 41758:
                loader = LoaderFactory.create(getActivity(), LoaderType.ALL_PLAYLISTS, args);
                break;
            case 41759:
                // The folder loader needs a path, so a bundle is created when the fragment has no
                // arguments.
                if (args == null)
                    args = new Bundle();
                // The path is the last folder opened in onItemClick, or the external storage root
                // on first use.
                args.putString(FolderLoader.KEY_PATH,
                        MainApp.getDefaultPreferences().getString("pref_key_last_folder",
                        Environment.getExternalStorageDirectory().getAbsolutePath()));
                loader = LoaderFactory.create(getActivity(), LoaderType.FOLDER, args);
                break;

            default:
                loader = LoaderFactory.create(getActivity(), LoaderType.ALL_TRACKS, args);
                break; }
        return loader;
    }

    @Override
    public void disableActionMode() {
        super.disableActionMode();
        // Drops a load that is still running and clears the flag, so the next enableActionMode or
        // onResume can start a new one.
        if (loading) {
            getLoaderManager().destroyLoader(loaderId);
            loading = false;
        }
    }

    @Override
    public void requestRestore() {
        // Resets the shared scroll position so the grid starts at the top instead of the position
        // onPause saved.
        super.requestRestore();
        lastScrollPosition = 0;
        if (gridView != null)
            gridView.setSelection(0);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode,
            MenuItem item) {
        // Actions are handled only while actionModeEnabled is set; otherwise false is returned and
        // nothing is done.
        if (actionModeEnabled) {
            switch (item.getItemId()) {
                // Delete only acts on playlists; for any other category the mode just closes.
                case R.id.item_delete:
                    switch (loaderId) {
                        case 41758:
                            boolean success = true;
                            List<Playlist> selectedPlaylists = ((PlaylistAdapter) adapter).getSelectedItems();
                            // The results are ANDed together, so if any one deletion fails the
                            // adapter is left unchanged and the error toast shows, even though
                            // earlier playlists may already be deleted.
                            for (Playlist selectedPlaylist : selectedPlaylists)
                                success &= PlaylistUtils.deletePlaylist(getActivity(),
                                        selectedPlaylist.getEffectiveId());
                            if (success) {
                                int deleted = adapter.getSelectedCount();
                                adapter.removeSelected();
                                // With 1 deleted the singular message is shown; with 2 or more the
                                // plural one.
                                Toast.makeText(getActivity(), (deleted == 1) ?
                                        R.string.playlist_deleted : R.string.playlists_deleted,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.delete_error, Toast.LENGTH_LONG).show();
                            }
                            break;

                        default:
                    }
                    mode.finish();
                    break;
                // Edit opens a rename dialog for exactly one artist, genre or playlist, or the
                // track editor for one or more tracks. With no adapter it only closes the mode.
                case R.id.item_edit:
                    if (adapter != null) {
                        switch (loaderId) {
                            case 41756:
                                FragmentManager manager = getFragmentManager();
                                RenameArtistDialog editor = new RenameArtistDialog();
                                List<Artist> artistList = adapter.getSelectedItems();
                                if (artistList != null && artistList.size() == 1){
                                    Artist selectedArtist = artistList.get(0);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(RenameArtistDialog.artistNameKey, selectedArtist.getDisplayName());
                                    // The artist id key gets the first entry of the artist's track
                                    // id list, cast to Long.
                                    bundle.putLong(RenameArtistDialog.artistIdKey, (Long) selectedArtist.getTrackIds().get(0));
                                    editor.setArguments(bundle);
                                    editor.show(manager, "fragment_dialog_rename_artist");
                                }
                                break;
                            case 41757:
                                FragmentManager manager1 = getFragmentManager();
                                RenameGenreDialog editor1 = new RenameGenreDialog();
                                List<Genre> genreList = adapter.getSelectedItems();
                                if (genreList != null && genreList.size() == 1){
                                    Genre selectedGenre = genreList.get(0);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(RenameGenreDialog.genreNameKey, selectedGenre.getDisplayName());
                                    bundle.putLong(RenameGenreDialog.genreIdKey, selectedGenre.getId());
                                    editor1.setArguments(bundle);
                                    editor1.show(manager1, "fragment_dialog_rename_genre");
                                }
                                break;
                            case 41758:
                                FragmentManager manager2 = getFragmentManager();
                                RenamePlaylistDialog editor2 = new RenamePlaylistDialog();
                                List<Playlist> plList = adapter.getSelectedItems();
                                if (plList != null && plList.size() == 1){
                                    Playlist selectedPlaylist = plList.get(0);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(RenamePlaylistDialog.playlistNameKey, selectedPlaylist.getDisplayName());
                                    bundle.putLong(RenamePlaylistDialog.playlistIdKey, selectedPlaylist.getEffectiveId());
                                    editor2.setArguments(bundle);
                                    editor2.show(manager2, "fragment_dialog_rename_playlist");
                                }
                                break;
                                case 41755:
                                    List<Track> selectedTracks = adapter.getSelectedSongs();
                                if (selectedTracks != null && selectedTracks.size() > 0) {
                                    TrackEditorDialog editor3 = new TrackEditorDialog();
                                    Bundle bundle = new Bundle();
                                    // The selected tracks are fetched again and put into the
                                    // bundle as a Serializable list for the editor.
                                    bundle.putSerializable(TrackEditorDialog.KEY_TRACK_LIST,
                                            (Serializable) adapter.getSelectedSongs());
                                    editor3.setArguments(bundle);
                                    editor3.show(getFragmentManager(), "track_editor_dialog_fragment");
                                }
                                    break;
                            default: }
                        } mode.finish();
                break;
                // Shares MediaStore content URIs built from each selected track's audio id; with
                // no tracks selected it only closes the mode.
                case R.id.item_share:
                    List<Track> songs = adapter.getSelectedSongs();
                    if (songs != null && songs.size() > 0) {
                        ArrayList<Uri> shareUris = new ArrayList();
                        for (Track track : songs) {
                            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.getAudioId());
                            shareUris.add(uri);
                        }
                        AndroidUtil.shareTracks(getActivity(), shareUris); }
                    mode.finish();
                    break;
                case R.id.item_selectall:
                    adapter.selectAll();
                    // Invalidating calls onPrepareActionMode again, which updates the selected
                    // count title and the menu.
                    actionMode.invalidate();
                    break;
                default: }
            return true; }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer exists before any load, so onLoadFinished can register it and onDestroy can
        // unregister it.
        observer = new GridMediaStoreObserver(this, null);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode,
            Menu menu) {
        // Marks the mode with a true tag before it is set up.
        mode.setTag(true);
        BottomBarButton addNextButton = new BottomBarButton(R.drawable.bottombar_add_next,
                new AddSelectionNextListener(this, mode));
        BottomBarButton addEndButton = new BottomBarButton(R.drawable.bottombar_add_end,
                new AddSelectionToEndListener(this, mode));
        BottomBarButton addPlaylistButton = new BottomBarButton(R.drawable.bottombar_add_playlist,
                new ShowPlaylistPickerListener(this, mode));
        BottomBarButton playButton = new BottomBarButton(R.drawable.ic_menu_play_clip,
                new InsertSelectionAndPlayListener(this, mode));
        ArrayList<BottomBarButton> buttons = new ArrayList();
        buttons.add(playButton);
        buttons.add(addNextButton);
        buttons.add(addEndButton);
        buttons.add(addPlaylistButton);
        // The current bottom-bar buttons are pushed before the selection buttons replace them;
        // onDestroyActionMode pops them back. Buttons run left to right: play, add next, add to
        // end, add to playlist.
        BottomBarFragment.pushButtons(getActivity());
        BottomBarFragment.setButtons(getActivity(), buttons);
        actionMode = mode;
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_gridfragment, container, false);
        gridView = (HeaderGridView) view.findViewById(R.id.gridView1);
        // A new grid has no header yet, so the reference is cleared and onLoadFinished adds a
        // fresh header to this grid.
        headerView = null;
        gridView.setSelector(R.drawable.selector_list);
        gridView.setDrawSelectorOnTop(true);
        // Adds the top inset to the top padding only when the layout's padding is smaller than the
        // inset; a larger padding is kept as it is.
        if (gridView.getPaddingTop() < DisplayUtils.getTopInset(getActivity()))
            gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop() +
                    DisplayUtils.getTopInset(getActivity()), gridView.getPaddingRight(), gridView.getPaddingBottom());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears every selection and drops the adapter reference, so the next action mode has to
        // set it again from a long press or the menu item.
        if (isAdded() && adapter != null) {
            ((BaseMenuActivity) getActivity()).onActionModeEnded();
            adapter.deselectAll();
            adapter = null;
        }
        // Restores the bottom-bar buttons that onCreateActionMode pushed, even when the fragment
        // is no longer attached.
        BottomBarFragment.popButtons(getActivity());
        actionMode = null;
    }

    @Override
    public void onItemClick(AdapterView parent,
            View v, int position, long id) {
        // The grid counts each header as a whole row of numColumns cells. With one header and 3
        // columns, grid position 7 becomes adapter position 4.
        int adapterPosition = position - gridView.getHeaderViewCount() * gridView.getNumColumns();
        SectionedAdapter adapter = null;
        Adapter adapter1 = parent.getAdapter();
        // The grid wraps the adapter once headers are added, so the SectionedAdapter is unwrapped
        // before the item is looked up.
        if (adapter1 instanceof HeaderWrapperAdapter)
            adapter = (SectionedAdapter) ((HeaderWrapperAdapter) adapter1).getWrappedAdapter();
        else
            adapter = (SectionedAdapter) adapter1;
        MediaItem item = adapter.getItemAt(adapterPosition);
        // While an action mode is open a tap only toggles selection, and the invalidate refreshes
        // the count and the menu.
        if (actionMode != null) {
            item.toggleSelected();
            actionMode.invalidate();
            adapter.notifyDataSetChanged();
        } else {
            LibraryFragment parentFragment = (LibraryFragment) getParentFragment();
            switch (item.getType()) {
                case TRACK:
                    ((BaseMenuActivity) getActivity()).selectTab(1);
                    PlaybackQueue.getInstance().replaceWith(((AlbumTrackAdapter) adapter).getTracks(), true);
                    PlaybackQueue.getInstance().playAt(adapter.getPositionWithoutHeaders(adapterPosition));
                    break;
                case ARTIST:
                    Artist artist = (Artist) item;
                    parentFragment.showDetails(ActionModeFragment.newInstance(getActivity(),
                            MediaGroup.ofArtist(artist.getTrackIds(), artist.getDisplayName())),
                            12, true);
                    break;
                case GENRE:
                    Genre genre = (Genre) item;
                    parentFragment.showDetails(ActionModeFragment.newInstance(getActivity(),
                            MediaGroup.ofGenre(genre.getId(), genre.getDisplayName())),
                            12, true);
                break;
                case PLAYLIST:
                Playlist playlist = (Playlist) item;
                break;
                case FOLDER:
                    Folder selectedFolder = (Folder) item;
                    if (selectedFolder.isDirectory()) {
                        // Opening a directory stores its path and reloads; loadContent restarts
                        // the loader, so createLoader picks up the new path.
                        MainApp.getDefaultPreferences().edit().putString("pref_key_last_folder",
                                selectedFolder.getPath()).apply();
                        loadContent();
                    }
                    else {
                        try {
                            // Tapping a file loads its parent folder as a URI and starts at the
                            // file's position. The NullPointerException catch covers a path that
                            // has no parent.
                            File folderFile = new File(selectedFolder.getPath()).getParentFile();
                            Uri folderUri = Uri.parse(folderFile.getCanonicalPath());
                            new UriLoadTask(getActivity(),adapter.getPositionWithoutHeaders(adapterPosition))
                                    .execute(folderUri);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
            } }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
        // Same position mapping as onItemClick, but here the unwrapped adapter goes into the field
        // that the action mode callbacks use.
        int adapterPosition = position - gridView.getHeaderViewCount() * gridView.getNumColumns();
        Adapter listAdapter = parent.getAdapter();
        if (listAdapter instanceof HeaderWrapperAdapter)
            adapter = (SectionedAdapter) ((HeaderWrapperAdapter) listAdapter).getWrappedAdapter();
        else
            adapter = (SectionedAdapter) listAdapter;
        MediaItem item = adapter.getItemAt(adapterPosition);
        // The first long press selects the item and opens the action mode; later long presses
        // toggle selection like a tap. Returning true consumes the press so no click follows.
        if (actionMode == null) {
            item.setSelected(true);
            adapter.notifyDataSetChanged();
            ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
        } else {
            item.toggleSelected();
            actionMode.invalidate();
            adapter.notifyDataSetChanged();
        } return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (actionModeEnabled) {
            switch (item.getItemId()) {
                case R.id.menu_item_playall:
                    // Play all uses the cached adapter for the current category and does nothing
                    // if that category has not loaded or has no songs.
                    if (adapterCache != null && adapterCache.get(loaderId) != null) {
                        List<Track> items = ((SectionedAdapter) adapterCache.get(loaderId)).getAllSongs();
                        if (items != null && items.size() > 0) {
                            PlaybackQueue.getInstance().replaceWith(items, true);
                            // Picks a uniform random starting track in [0, size - 1].
                            int start = (int) Math.max(0d, Math.random() * items.size());
                            PlaybackQueue.getInstance().playAt(start);
                        } }
                    return true;
                case R.id.menu_item_startactionmode:
                    // Opens the action mode with nothing selected, after storing the grid's
                    // unwrapped adapter for the action mode callbacks.
                    ListAdapter listAdapter = gridView.getAdapter();
                    if (listAdapter instanceof HeaderWrapperAdapter)
                        adapter = ((SectionedAdapter) ((HeaderWrapperAdapter) listAdapter).getWrappedAdapter());
                    else
                        adapter = ((SectionedAdapter) listAdapter);
                    ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
                    return true;
                default: }
        } return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the first visible position, or 0 when a restore is pending, so that onLoadFinished
        // does not scroll back to a stale position.
        lastScrollPosition = (gridView != null && ! restoreNeeded) ? gridView.getFirstVisiblePosition() : 0;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode,
            Menu menu) {
        // Builds the menu again on every invalidate. It returns false when detached, when no mode
        // is open or when no adapter is set.
        if (isAdded() && actionMode != null && adapter != null) {
            int selectedCount = adapter.getSelectedCount();
            actionMode.setTitle(getString(R.string.actionmode_nselected, selectedCount));
            menu.clear();
            MenuInflater i = mode.getMenuInflater();
            // With nothing selected only the single menu is shown; this happens when the mode was
            // opened from the options menu.
            if (selectedCount > 0) {
                if (loaderId == 41758) {
                    i.inflate(R.menu.library_action_mode_playlists, menu);
                    // Special playlists (negative ids) can be neither renamed nor deleted
                    boolean hasSpecialItems = false;
                    // A single selection counts as special only when its effective id is -1 or -2,
                    // while a multiple selection counts as special when any effective id is below
                    // 0.
                    if (selectedCount == 1) {
                        List<Playlist> selectedItems = adapter.getSelectedItems();
                        if (selectedItems != null  && selectedItems.size() == 1) {
                            if (selectedItems.get(0).getEffectiveId() == -2L
                                    || selectedItems.get(0).getEffectiveId() == -1L) {
                                hasSpecialItems = true;
                            } } }
                    else {
                        List<Playlist> selectedItems = adapter.getSelectedItems();
                        if (selectedItems != null) {
                            for (Playlist selectedPlaylist : selectedItems)
                                if (selectedPlaylist.getEffectiveId() < 0L) {
                                    hasSpecialItems = true;
                                    break;
                                } } }
                    // Selections that include special playlists cannot be edited or deleted, and
                    // rename is offered only for exactly one playlist.
                    if (hasSpecialItems) {
                        menu.removeItem(R.id.item_edit);
                        menu.removeItem(R.id.item_delete);
                    }
                    else if (selectedCount != 1) {
                        menu.removeItem(R.id.item_edit);
                    }

                }
                else {
                    i.inflate(R.menu.library_action_mode, menu);
                    // Genres can be renamed only one at a time; other non-playlist categories keep
                    // the edit item for any selection count.
                    if (loaderId == 41757 && selectedCount != 1)
                        menu.removeItem(R.id.item_edit);
                }
            }
            else
                i.inflate(R.menu.library_action_mode_single, menu);
            return true; }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scroll listener is attached here rather than in onCreateView, so header and toolbar
        // effects start once the page resumes.
        gridView.setOnScrollListener(this);
        // Reloads on resume only when a category id is set and no load is running; with id 0
        // nothing is loaded.
        if ((loaderId > 0) && !loading && isAdded()) {
            loading = true;
            if (getLoaderManager().getLoader(loaderId) == null)
                getLoaderManager().initLoader(loaderId, getArguments(), this);
            else
                getLoaderManager().restartLoader(loaderId, getArguments(), this); }
    }

    @Override
    public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (v.getId() == gridView.getId()) {
            // Move the header at half the scroll speed and fade it out
            if (firstVisibleItem == 0 && headerView != null) {
                View headerViewChild = v.getChildAt(firstVisibleItem);
                if (headerViewChild != null) {
                    int top = -headerViewChild.getTop();
                    int firstPos = v.getFirstVisiblePosition();
                    top += firstPos * headerViewChild.getHeight();
                    top += gridView.getPaddingTop();
                    // Example: child top -40, first position 0, padding 24 gives top 64. The
                    // header moves 32 pixels, and with a measured height of 200 the alpha is 1 -
                    // 64/100 = 0.36.
                    headerView.setTranslationY(top >> 1);
                    float alpha = 1f - Math.min(1f, top / (headerView.getMeasuredHeight() * 0.5f));
                    headerView.setAlpha(alpha);
                }
            }
            int lastVisibleIndex = gridView.getLastVisiblePosition();
            // A growing last visible index means the user is scrolling down, which hides the
            // toolbar once past the first row; a shrinking index shows it again.
            if (lastVisibleIndex > previousLastVisibleIndex && firstVisibleItem > 0)
                ((BaseMenuActivity) getActivity()).hideToolbar();
            else if (lastVisibleIndex < previousLastVisibleIndex)
                ((BaseMenuActivity) getActivity()).showToolbar();
            ((BaseMenuActivity) getActivity()).setListScrolled((firstVisibleItem > 1));
            previousLastVisibleIndex = lastVisibleIndex;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Reads the category from the arguments after the view exists; onResume uses it next to
        // start the load.
        Bundle arguments = getArguments();
        if (arguments != null)
            loaderId = arguments.getInt(LOADER_ID_KEY, 0);
        gridView.setOnTouchListener(touchListener);
        // Folders cannot be long-pressed, which matches the listener removal in onLoadFinished.
        gridView.setLongClickable((loaderId != 41759));
    }
}
