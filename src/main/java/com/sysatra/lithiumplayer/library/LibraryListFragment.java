/*
 * Shows one media-library list (tracks, artists, genres, playlists or a folder's contents), chosen
 * by an integer type read from the fragment arguments. Loads start from loadContent,
 * enableActionMode, onResume or showTab, and run through the LoaderManager. onLoadFinished hands
 * the cursor to showLoadedData, which builds a per-type SectionedAdapter, registers the content
 * observer on a type's first load, fills the header and restores the scroll position. A click
 * toggles selection while the static action mode is active, and otherwise plays or opens the item.
 * A long click selects an item and starts the contextual action mode, whose menu
 * onPrepareActionMode builds and onActionItemClicked handles. The loading flag keeps a second load
 * from starting while one is pending.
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.AlbumTrackAdapter;
import com.sysatra.lithiumplayer.adapters.ArtistListAdapter;
import com.sysatra.lithiumplayer.adapters.FileListAdapter;
import com.sysatra.lithiumplayer.adapters.GenreListAdapter;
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
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayer.playback.UriLoadTask;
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
import com.sysatra.lithiumplayerlite.R;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LibraryListFragment extends PreservedFragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Serializable {
    /**
     * Key of the arguments entry that holds the library type. The same integer serves as the
     * loader id, the key into adapters, and the value the switches below match on.
     */
    public static final String LOADER_ID_KEY = LibraryListFragment.class.getSimpleName() + ".key_loader_id";
    
    /**
     * Created in onCreate and unregistered in onDestroy. showLoadedData registers this single
     * instance for the URI of each list type it loads.
     */
    private ListMediaStoreObserver contentObserver;
    
    /**
     * Stays 0 until onCreateView or onViewCreated reads it from the arguments. enableActionMode
     * and onResume load only when it is above 0. The switches match 41755 to 41759, and
     * createLoader sends any other value to the all-tracks loader.
     */
    private int libraryType = 0;
    
    /**
     * Last visible row from the previous onScroll call. onScroll compares it with the new value to
     * tell the scroll direction.
     */
    private int lastVisiblePosition = 0;
    
    /**
     * Static, so it is shared by every instance. onCreateActionMode sets it and
     * onDestroyActionMode clears it. While it is non-null, clicks in any instance toggle selection
     * instead of opening the item.
     */
    private static ActionMode activeActionMode = null;
    
    /**
     * Set when a load is requested. showLoadedData, onLoaderReset and disableActionMode clear it.
     * While it is set, loadContent, enableActionMode and onResume do not call initLoader or
     * restartLoader again.
     */
    private boolean loading = false;
    
    /**
     * Adapter the action mode works on. onItemLongClick and the start-action-mode menu item set it
     * from the list's unwrapped adapter, and onDestroyActionMode clears it after deselecting
     * everything.
     */
    SectionedAdapter adapter;
    
    private View.OnTouchListener touchListener = new ScrollTouchListener(this);
    
    @SuppressWarnings("rawtypes")
    private SparseArray adapters;
    
    /**
     * onCreateView resets this to null, so each new view gets its own header inflated and added on
     * its first load.
     */
    private View header;
    
    /**
     * Static first visible row, saved in onPause and reapplied after each load. requestRestore
     * resets it to 0.
     */
    public static int savedPosition;
    
    ListView listView;
    
    public LibraryListFragment() {
        this.libraryType = 0;
    }
    
    /**
     * Shows the progress bar, then starts the loader for the current type, or restarts it if one
     * exists. A restart matters on repeat calls, such as after a folder change: initLoader on an
     * existing loader hands back its old result, while restartLoader calls createLoader again, and
     * createLoader re-reads the folder preference. Nothing happens while a load is pending.
     */
    final void loadContent() {
        if(!loading) {
            if(getView() != null) {
                if(listView != null)
                    listView.setVisibility(View.INVISIBLE);
                // The list stays hidden and the empty text removed until showLoadedData decides
                // which of the two to show.
                getView().findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.empty_text).setVisibility(View.GONE);
            }
            loading = true;
            if(getLoaderManager().getLoader(libraryType) == null) {
                getLoaderManager().initLoader(libraryType, getArguments(), this);
            } else {
                getLoaderManager().restartLoader(libraryType, getArguments(), this);
            }
        }
    }
    
    /**
     * Changes the content displayed in the action bar.
     */
    void updateActionBar() {
        // Runs only when the fragment is attached and actionModeEnabled is set. It clears home/up
        // and the subtitle, and reports whether the list is past its first row. It then sets the
        // title by type; a type outside 41755 to 41759 leaves the title unchanged.
        if(isAdded() && actionModeEnabled)
        {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(null);
            
            ((BaseMenuActivity) getActivity()).setListScrolled((listView != null && listView.getFirstVisiblePosition() > 0 ? true : false));
            
            // Makes onPrepareOptionsMenu run again, which drops the start-action-mode item for the
            // folder type.
            getActivity().invalidateOptionsMenu();
            switch (libraryType) {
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
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }
    
    @Override
    public void enableActionMode() {
        super.enableActionMode();
        this.updateActionBar();
        // Loads only when the list has no adapter yet, so re-enabling a fragment that already
        // shows data does not reload it.
        if(libraryType > 0 && !loading && isAdded() && listView.getAdapter() == null) {
            loading = true;
            if(getLoaderManager().getLoader(libraryType) == null) {
                getLoaderManager().initLoader(libraryType, getArguments(), this);
            } else {
                getLoaderManager().restartLoader(libraryType, getArguments(), this);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader arg0) {
        // Clearing the flag lets the next loadContent, enableActionMode or onResume start a fresh
        // load.
        loading = false;
    }
    
    /**
     * Handles every finished load. It hides the progress bar, then either shows the empty text or
     * builds the adapter, header, scroll position and listeners. The playlist id (41758) skips the
     * empty text even with zero rows, because its adapter always gets three special entries.
     */
    @SuppressWarnings("rawtypes")
    public void showLoadedData(Loader loader, Cursor dataCursor) {
        getView().findViewById(R.id.progressBar1).setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        
        loading = false;
        if((loader == null || dataCursor == null || dataCursor.isClosed() || dataCursor.getCount() == 0)
                && loader.getId() != 41758)
            getView().findViewById(R.id.empty_text)
                    .setVisibility(View.VISIBLE);
        else {
            updateActionBar();
            ((BaseMenuActivity) getActivity()).updateTabIcon(loader.getId());
            
            // Fast scroll only for 20 or more rows; 19 tracks give none, 20 give it.
            listView.setFastScrollEnabled(dataCursor != null && dataCursor.getCount() >= 20);
            
            SectionedAdapter mediaAdapter;
            String headerString = null;
            if(adapters == null) {
                adapters = new SparseArray();
            }
            // The previous adapter for this id only decides whether the observer still needs
            // registering. Each of the five handled ids then builds a new adapter from the cursor
            // in its place.
            mediaAdapter = (SectionedAdapter) adapters.get(loader.getId());
            
            switch (loader.getId()) {
                case 41755:
                    headerString = getString(R.string.tracks_button);
                    if(mediaAdapter == null)
                        getActivity().getContentResolver().registerContentObserver(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
                    mediaAdapter = new AlbumTrackAdapter(getActivity(), MediaCollection.fromCursor(dataCursor, MediaType.TRACK));
                    break;
                case 41756:
                    headerString = getString(R.string.artists_button);
                    if(mediaAdapter == null)
                        getActivity().getContentResolver().registerContentObserver(
                                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, false, contentObserver);
                    mediaAdapter = new ArtistListAdapter(getActivity(), MediaCollection.fromCursor(dataCursor, MediaType.ARTIST));
                    break;
                case 41757:
                    headerString = getString(R.string.genres_button);
                    if(mediaAdapter == null)
                        getActivity().getContentResolver().registerContentObserver(
                                MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, false, contentObserver);
                    mediaAdapter = new GenreListAdapter(getActivity(), MediaCollection.fromCursor(dataCursor, MediaType.GENRE));
                    break;
                case 41758:
                    headerString = getString(R.string.playlists_header);
                    if(mediaAdapter == null)
                        getActivity().getContentResolver().registerContentObserver(
                                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, false, contentObserver);
                    mediaAdapter = new PlaylistAdapter(getActivity(), MediaCollection.fromCursor(dataCursor, MediaType.PLAYLIST));
                    // Each insert goes to index 0 and pushes earlier ones down, so the final order
                    // is favourites, streams, last added, then the cursor's playlists.
                    Playlist lastAdded = new Playlist();
                    lastAdded.setType(PlaylistType.SPECIAL_LAST_ADDED);
                    ((PlaylistAdapter) mediaAdapter).insert(lastAdded, 0);
                    Playlist streams = new Playlist();
                    streams.setType(PlaylistType.SPECIAL_STREAMS);
                    ((PlaylistAdapter) mediaAdapter).insert(streams, 0);
                    Playlist favourites = new Playlist();
                    favourites.setType(PlaylistType.SPECIAL_FAVOURITES);
                    ((PlaylistAdapter) mediaAdapter).insert(favourites, 0);
                    break;
                case 41759:
                    // The title is the name of the last-used folder plus "/", falling back to the
                    // external storage root when the preference is unset; "/mnt/music/rock" gives
                    // "rock/".
                    headerString = (new File(MainApp.getDefaultPreferences().getString(
                            "pref_key_last_folder", Environment.getExternalStorageDirectory().getAbsolutePath())).getName()) + "/";
                    if(mediaAdapter == null)
                        getActivity().getContentResolver().registerContentObserver(
                                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, false, contentObserver);
                    mediaAdapter = new FileListAdapter(getActivity(), MediaCollection.fromCursor(dataCursor, MediaType.FOLDER));
                    break;
            }
            // The cursor is closed here, after the adapter for this load has been built from it.
            if(dataCursor != null && !dataCursor.isClosed())
                dataCursor.close();
            // Cached so the next load of this id skips observer registration, and so play-all can
            // reach it.
            adapters.put(loader.getId(), mediaAdapter);
            
            if(headerString != null) {
                // The header is inflated and added only once per view. Because of that, a
                // fragment that first loads a non-folder list keeps the plain header layout even
                // if its type changes later.
                if(header == null) {
                    // The layout is chosen only when the header is first created for this view. A
                    // header first made for a non-folder list keeps that layout.
                    if(loader.getId() == 41759)
                        header = (View) LayoutInflater.from(this.getActivity()).inflate(R.layout.library_listheader_folder, listView, false);
                    else
                        header = (View) LayoutInflater.from(this.getActivity()).inflate(R.layout.library_listheader, listView, false);
                    header.setEnabled(false);
                    header.setFocusable(true);
                    header.setActivated(false);
                    header.setSelected(true);
                    // Passing false for isSelectable makes the header unclickable, but it still
                    // takes list position 0. That is why the click handlers subtract
                    // getHeaderViewsCount.
                    listView.addHeaderView(header, null, false);
                }
                else if (listView.getPaddingTop() < DisplayUtils.getActionBarHeight(getActivity())) {
                    listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop() + DisplayUtils.getActionBarHeight(getActivity()),
                    		listView.getPaddingRight(), listView.getPaddingBottom());
                }
                TextView t = (TextView) header.findViewById(R.id.lvheader);
                t.setText(headerString);
                TextFormatter.applyTypeface(t, FontFace.ROBOTO_THIN);
                if(loader.getId() == 41759) {
                    TextView t2 = (TextView) header.findViewById(R.id.lvheader_path);
                    String parentFilepath = null;
                    // Parent path line. It shows the canonical parent plus "/" and is hidden when
                    // there is no parent, the parent is "/", or canonicalisation throws.
                    // "/mnt/music/rock" shows "/mnt/music/", while "/music" hides the line.
                    File path = new File(MainApp.getDefaultPreferences().getString(
                            "pref_key_last_folder", Environment.getExternalStorageDirectory().getAbsolutePath()));
                    if(path.getParentFile() != null) {
                        try {
                            parentFilepath = path.getParentFile().getCanonicalPath();
                        } catch (IOException e) {
                        }
                        if("/".equals(parentFilepath)) {
                            parentFilepath = null;
                        } else if(parentFilepath != null) {
                            parentFilepath += "/";
                        }
                    }
                    if(parentFilepath == null)
                        t2.setVisibility(View.GONE);
                    else {
                        t2.setText(parentFilepath);
                        t2.setVisibility(View.VISIBLE);
                    }
                    TextFormatter.applyTypeface(t2, FontFace.ROBOTO_THIN);
                }
            }
            
            listView.setAdapter(mediaAdapter);
            // Row 0 is placed at the top padding so it sits below the padded area. Any other saved
            // row is placed flush with the top.
            if(savedPosition >= 0) {
                listView.setSelectionFromTop(savedPosition, savedPosition == 0 ? listView.getPaddingTop() : 0);
            }
            listView.setOnItemClickListener(this);
            // Folder lists get no long-click handler. Together with setLongClickable in
            // onViewCreated and the menu change in onPrepareOptionsMenu, this keeps folder lists
            // out of selection mode.
            if(libraryType == 41759)
                listView.setOnItemLongClickListener(null);
            else
                listView.setOnItemLongClickListener(this);
        }
    }

    @SuppressWarnings("unchecked")
	@Override
    public void onLoadFinished(Loader loader, Object data) {
        showLoadedData(loader, (Cursor) data);
    }
    
    @Override
    public void showTab(LibraryTab tab) {
        // Only the playlists tab triggers a reload, and only in a fragment that shows playlists.
        switch(tab) {
            case PLAYLISTS:
                if(libraryType == 41758)
                    loadContent();
                break;
        }
    }
    
    /**
     * Maps a loader id to a LoaderFactory type; 41755 and any unknown id get ALL_TRACKS. The
     * folder case reads the last-folder preference on every call, so a restartLoader after the
     * preference changes loads the new folder.
     */
    public android.support.v4.content.AsyncTaskLoader createLoader(int id, Bundle args) {
        switch(id) {
            
            case 41756:
                return LoaderFactory.create(getActivity(), LoaderType.ALL_ARTISTS, args);
            
            case 41757:
                return LoaderFactory.create(getActivity(), LoaderType.ALL_GENRES, args);
            
            case 41758:
                return LoaderFactory.create(getActivity(), LoaderType.ALL_PLAYLISTS, args);
            
            case 41759:
                if(args == null) {
                    args = new Bundle();
                }
                args.putString(FolderLoader.KEY_PATH, MainApp.getDefaultPreferences().getString("pref_key_last_folder",
                        Environment.getExternalStorageDirectory().getAbsolutePath()));
                return LoaderFactory.create(getActivity(), LoaderType.FOLDER, args);
            
            default:
                return LoaderFactory.create(getActivity(), LoaderType.ALL_TRACKS, args);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void disableActionMode() {
        // Destroying a pending loader means no result arrives to clear the flag, so it is cleared
        // here. A later enable or resume can then start over.
        super.disableActionMode();
        if(loading) {
            getLoaderManager().destroyLoader(libraryType);
            loading = false;
        }
    }
    
    @Override
    public void requestRestore() {
        super.requestRestore();
        // Reset so later loads and this call both scroll to the top, the top padding included.
        savedPosition = 0;
        if(listView != null)
            listView.setSelectionFromTop(0, listView.getPaddingTop());
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
	@Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Returns false for any item, or whenever actionModeEnabled is off.
        if(actionModeEnabled) {
            switch (item.getItemId()) {
                case R.id.item_delete: {
                    // Only playlists can be deleted; for other types delete just closes the mode.
                    // The &= keeps every delete running after one fails, and the list changes only
                    // if all succeed.
                    switch (this.libraryType) {
                        case 41758:
                            boolean success = true;
                            for(Playlist p : (List<Playlist>) ((PlaylistAdapter) adapter).getSelectedItems()) {
                                success &= PlaylistUtils.deletePlaylist(getActivity(), p.getEffectiveId());
                            }
                            if(success) {
                                // The count is read before removeSelected so the toast can pick
                                // the singular or plural message.
                                int deleted = adapter.getSelectedCount();
                                adapter.removeSelected();
                                Toast.makeText(
                                        getActivity(),
                                        deleted == 1 ? R.string.playlist_deleted : R.string.playlists_deleted,
                                        Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.delete_error,
                                        Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                    mode.finish();
                    return true;
                }
                case R.id.item_edit:
                {
                    if(adapter != null)
                        switch (this.libraryType) {
                            case 41755:
                            {
                                // Track editing takes one or more selected tracks. With none
                                // selected, the mode simply closes.
                                List<Track> selectedSongs = adapter.getSelectedSongs();
                                if(selectedSongs != null && selectedSongs.size() > 0)
                                {
                                    TrackEditorDialog trackEditorDialog = new TrackEditorDialog();
                                    Bundle args = new Bundle();
                                    args.putSerializable(TrackEditorDialog.KEY_TRACK_LIST, (Serializable) adapter.getSelectedSongs());
                                    trackEditorDialog.setArguments(args);
                                    trackEditorDialog.show(getFragmentManager(), "track_editor_dialog_fragment");
                                }
                                break;
                            }
                            case 41756:
                            {
                                FragmentManager fm = getFragmentManager();
                                RenameArtistDialog renameArtistDialog = new RenameArtistDialog();
                                List<Artist> selectedItems = adapter.getSelectedItems();
                                // Renaming needs exactly one selected item; otherwise the mode
                                // closes with no dialog. The artist dialog gets the id of the
                                // artist's first track.
                                if(selectedItems != null && selectedItems.size() == 1)
                                {
                                    Artist artist = selectedItems.get(0);
                                    Bundle args = new Bundle();
                                    args.putString(RenameArtistDialog.artistNameKey, artist.getDisplayName());
                                    args.putLong(RenameArtistDialog.artistIdKey, (Long) artist.getTrackIds().get(0));
                                    renameArtistDialog.setArguments(args);
                                    renameArtistDialog.show(fm, "fragment_dialog_rename_artist");
                                }
                                break;
                            }
                            case 41757:
                            {
                                FragmentManager fm = getFragmentManager();
                                RenameGenreDialog renameGenreDialog = new RenameGenreDialog();
                                List<Genre> selectedItems = adapter.getSelectedItems();
                                if(selectedItems != null && selectedItems.size() == 1)
                                {
                                    Genre genre = selectedItems.get(0);
                                    Bundle args = new Bundle();
                                    args.putString(RenameGenreDialog.genreNameKey, genre.getDisplayName());
                                    args.putLong(RenameGenreDialog.genreIdKey, genre.getId());
                                    renameGenreDialog.setArguments(args);
                                    renameGenreDialog.show(fm, "fragment_dialog_rename_genre");
                                }
                                break;
                            }
                            case 41758:
                            {
                                FragmentManager fm = getFragmentManager();
                                RenamePlaylistDialog renamePlaylistDialog = new RenamePlaylistDialog();
                                List<Playlist> selectedItems = adapter.getSelectedItems();
                                if(selectedItems != null && selectedItems.size() == 1)
                                {
                                    Playlist playlist = selectedItems.get(0);
                                    Bundle args = new Bundle();
                                    args.putString(RenamePlaylistDialog.playlistNameKey, playlist.getDisplayName());
                                    args.putLong(RenamePlaylistDialog.playlistIdKey, playlist.getEffectiveId());
                                    renamePlaylistDialog.setArguments(args);
                                    renamePlaylistDialog.show(fm, "fragment_dialog_rename_playlist");
                                }
                                break;
                            }
                        }
                    mode.finish();
                    return true;
                }
                case R.id.item_selectall:
                    adapter.selectAll();
                    // Invalidating makes onPrepareActionMode refresh the count title and rebuild
                    // the menu for the new selection.
                    activeActionMode.invalidate();
                    return true;
                case R.id.item_share: {
                    List<Track> tracks = adapter.getSelectedSongs();
                    if(tracks != null && tracks.size() > 0) {
                        ArrayList<Uri> trackUris = new ArrayList<Uri>();
                        for(Track track : tracks) {
                            // Each share URI is the external audio content URI with the track's
                            // audio id appended.
                            trackUris.add(ContentUris.withAppendedId(
                                    android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.getAudioId()));
                        }
                        AndroidUtil.shareTracks(getActivity(), trackUris);
                    }
                    // finish() leads to onDestroyActionMode, which deselects everything and clears
                    // adapter.
                    mode.finish();
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any load, because showLoadedData registers this instance and onDestroy
        // unregisters it.
        contentObserver = new ListMediaStoreObserver(this, null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.setTag(Boolean.TRUE);
        
        // The bottom bar shows play, add next, add to end and add to playlist, in that order. Each
        // listener gets this fragment and the mode.
        BottomBarButton addNextButton = new BottomBarButton(
                R.drawable.bottombar_add_next,
                new AddNextClickListener(this, mode));
        BottomBarButton addEndButton = new BottomBarButton(
                R.drawable.bottombar_add_end,
                new AddToEndClickListener(this, mode));
        BottomBarButton addToPlaylistButton = new BottomBarButton(
                R.drawable.bottombar_add_playlist,
                new InsertIntoPlaylistClickListener(this, mode));
        BottomBarButton playButton = new BottomBarButton(
                R.drawable.ic_menu_play_clip,
                new InsertAndPlayClickListener(this, mode));
        
        ArrayList<BottomBarButton> bottomBarButtons = new ArrayList<BottomBarButton>();
        bottomBarButtons.add(playButton);
        bottomBarButtons.add(addNextButton);
        bottomBarButtons.add(addEndButton);
        bottomBarButtons.add(addToPlaylistButton);
        
        // The current buttons are pushed before being replaced, so popButtons in
        // onDestroyActionMode can bring them back.
        BottomBarFragment.pushButtons(getActivity());

        BottomBarFragment.setButtons(getActivity(), bottomBarButtons);

        // From here on, clicks toggle selection instead of opening items.
        activeActionMode = mode;
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle mArgs = getArguments();
        // The type is read here, before the view exists, and again in onViewCreated.
        if(mArgs != null)
            libraryType = mArgs.getInt(LOADER_ID_KEY, 0);
        View v = inflater.inflate(R.layout.library_listfragment, container, false);
        listView = (ListView) v.findViewById(R.id.list);
        // Cleared so the first load into this new ListView inflates a header for it.
        header = null;
        listView.setSelector(R.drawable.selector_list);
        listView.setDrawSelectorOnTop(true);
        // Same padding step as in showLoadedData: the action bar height is added only when the top
        // padding is below it.
        if (listView.getPaddingTop() < DisplayUtils.getActionBarHeight(getActivity())) {
            listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop() + DisplayUtils.getActionBarHeight(getActivity()),
            		listView.getPaddingRight(), listView.getPaddingBottom());
        }
        return v;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the observer from every URI showLoadedData registered it for.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Deselects and clears the adapter only when attached and an adapter is set. The buttons
        // are popped and the static mode cleared either way, so clicks open items again.
        if(isAdded() && adapter != null) {
            ((BaseMenuActivity) getActivity()).onActionModeEnded();
            adapter.deselectAll();
            adapter = null;
        }
        BottomBarFragment.popButtons(getActivity());
        activeActionMode = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in ListView positions. With one header, tapping the first data row
        // gives 1, which becomes 0.
        int numberOfHeaders = ((ListView) parent).getHeaderViewsCount();
        position -= numberOfHeaders;
        
        SectionedAdapter innerAdapter;
        // Once a header is added, the ListView wraps the adapter in a HeaderViewListAdapter;
        // unwrapping reaches the SectionedAdapter.
        if(parent.getAdapter() instanceof HeaderViewListAdapter) {
            innerAdapter = (SectionedAdapter) (((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter());
        }
        else {
            innerAdapter = ((SectionedAdapter) parent.getAdapter());
        }
        
        MediaItem item = innerAdapter.getItemAt(position);
        if(activeActionMode != null) {
            item.toggleSelected();
            activeActionMode.invalidate();
            innerAdapter.notifyDataSetChanged();
        }
        else {
            LibraryFragment parentFragment = (LibraryFragment) getParentFragment();
            switch (item.getType()) {
                case TRACK:
                {
                    /*
                     * Replace the queue with all listed tracks and play the
                     * selected one.
                     */
                    
                    ((BaseMenuActivity) getActivity()).selectTab(1);
                    // Replaces the queue with every track in the adapter, then plays the index
                    // getPositionWithoutHeaders gives for the tapped row.
                    PlaybackQueue.getInstance().replaceWith(((AlbumTrackAdapter) innerAdapter).getTracks(), true);
                    PlaybackQueue.getInstance().playAt(
                            innerAdapter.getPositionWithoutHeaders(position));
                    break;
                }
                case ARTIST:
                {
                    Artist artist = (Artist) item;
                    
                    // Opens a detail fragment built from the artist's track ids and display name.
                    // Genres and playlists below do the same with their ids.
                    parentFragment
                            .showDetails(ActionModeFragment.newInstance(getActivity(), MediaGroup.ofArtist(artist.getTrackIds(), artist.getDisplayName())),
                                    12, true);
                    break;
                }
                case GENRE:
                {
                    Genre genre = (Genre) item;
                    
                    parentFragment
                            .showDetails(ActionModeFragment.newInstance(getActivity(), MediaGroup.ofGenre(genre.getId(), genre.getDisplayName())),
                                    12, true);
                    break;
                }
                case PLAYLIST:
                {
                    Playlist playlist = (Playlist) item;
                    
                    parentFragment
                            .showDetails(ActionModeFragment.newInstance(getActivity(), MediaGroup.ofPlaylist(playlist.getEffectiveId(), playlist.getPlaylistType(), playlist.getDisplayName())),
                                    12, true);
                    break;
                }
                case FOLDER:
                {
                    Folder folder = (Folder) item;
                    
                    // A directory becomes the new last folder and is loaded. This reaches the new
                    // path because loadContent's restartLoader makes createLoader read the
                    // preference again. The tap does nothing if a load is already pending.
                    if(folder.isDirectory()) {
                        MainApp.getDefaultPreferences().edit().putString("pref_key_last_folder", folder.getPath()).apply();
                        loadContent();
                    }
                    else {
                        try {
                            // For a file, the parent directory's canonical path is parsed as a URI
                            // and loaded with the row's index. A missing parent throws the
                            // NullPointerException caught below.
                            Uri playRequest = Uri.parse(new File(folder.getPath()).getParentFile().getCanonicalPath());
                            UriLoadTask loadTask = new UriLoadTask(getActivity(),
                                    innerAdapter.getPositionWithoutHeaders(position));
                            loadTask.execute(playRequest);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same header offset and unwrapping as onItemClick, but the adapter goes into the field
        // for the action-mode callbacks. The first long click selects the item and starts the
        // mode; later ones toggle selection. Returning true consumes the event.
        int numberOfHeaders = ((ListView) parent).getHeaderViewsCount();
        position -= numberOfHeaders;
        
        if(parent.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (SectionedAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        }
        else {
            adapter = (SectionedAdapter) parent.getAdapter();
        }
        
        MediaItem item = adapter.getItemAt(position);
        if(activeActionMode == null) {
            item.setSelected(true);
            adapter.notifyDataSetChanged();
            ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
        } else {
            item.toggleSelected();
            activeActionMode.invalidate();
            adapter.notifyDataSetChanged();
        }
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(actionModeEnabled) {
            switch (item.getItemId()) {
                // Queues every song in the current type's adapter and starts at a random index.
                // Math.random() is in [0,1), so with 10 songs the cast gives 0 to 9.
                case R.id.menu_item_playall:
                    if(adapters != null && adapters.get(libraryType) != null) {
                        List<Track> selection = ((SectionedAdapter) adapters.get(libraryType)).getAllSongs();
                        if(selection != null && selection.size() > 0)
                        {
                            PlaybackQueue.getInstance().replaceWith(selection, true);
                            double randomValue = Math.random() * selection.size();
                            PlaybackQueue.getInstance().playAt((int)Math.max(0, randomValue));
                        }
                    }
                    return true;
                case R.id.menu_item_startactionmode:
                    // Starts the mode with nothing selected, so onPrepareActionMode inflates
                    // library_action_mode_single until something is selected.
                    Adapter innerAdapter = listView.getAdapter();
                    if(innerAdapter instanceof HeaderViewListAdapter) {
                        adapter = (SectionedAdapter) (((HeaderViewListAdapter) innerAdapter).getWrappedAdapter());
                    }
                    else {
                        adapter = (SectionedAdapter) innerAdapter;
                    }
                    ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // When restoreNeeded is set, 0 is saved so the next load starts at the top.
        savedPosition = (listView == null || restoreNeeded) ? 0 : listView.getFirstVisiblePosition();
    }
    
    @SuppressWarnings("unchecked")
	@Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false leaves the menu as it is when the fragment is detached, disabled or has
        // no mode or adapter.
        if(!actionModeEnabled || !isAdded() || activeActionMode == null || adapter == null)
            return false;
        else {
            int selectedCount = adapter.getSelectedCount();
            activeActionMode.setTitle(getString(R.string.actionmode_nselected,
                    selectedCount));
            
            menu.clear();
            
            MenuInflater inflater = mode.getMenuInflater();
            if(selectedCount > 0) {
                switch (libraryType) {
                    case 41758: {
                        inflater.inflate(R.menu.library_action_mode_playlists, menu);
                        
                        // With several playlists selected, edit is always removed. Delete is also
                        // removed if any selected playlist has a negative effective id.
                        if(selectedCount != 1) {
                            List<Playlist> selected = ((PlaylistAdapter) adapter).getSelectedItems();
                            boolean hasSystem = false;
                            
                            if(selected != null) {
                                for(Playlist playlist : selected) {
                                    if(playlist.getEffectiveId() < 0) {
                                        hasSystem = true;
                                        break;
                                    }
                                }
                            }
                            
                            menu.removeItem(R.id.item_edit);
                            if(hasSystem)
                                menu.removeItem(R.id.item_delete);
                        }
                        else {
                            List<Playlist> selected = ((PlaylistAdapter) adapter).getSelectedItems();
                            if(selected != null) {
                                if(selected.size() == 1) {
                                    // A single selection whose effective id is -1 or -2 loses both
                                    // delete and edit.
                                    if(selected.get(0).getEffectiveId() == -2 || selected.get(0).getEffectiveId() == -1) {
                                        menu.removeItem(R.id.item_delete);
                                        menu.removeItem(R.id.item_edit);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        inflater.inflate(R.menu.library_action_mode, menu);
                        
                        // Genres keep edit only for a single selection. Artists keep it always,
                        // but onActionItemClicked acts only when exactly one is selected.
                        if(libraryType == 41757 && selectedCount != 1)
                            menu.removeItem(R.id.item_edit);
                        break;
                }
            }
            else
                inflater.inflate(R.menu.library_action_mode_single, menu);
            return true;
        }
    }
    
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(libraryType == 41759)
            menu.removeItem(R.id.menu_item_startactionmode);
        super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The scroll listener is set again on each resume. A load starts only for a set type that
        // is not already loading, while attached and enabled.
        listView.setOnScrollListener(this);
        if(libraryType > 0 && !loading && isAdded() && actionModeEnabled) {
            loading = true;
            if(getLoaderManager().getLoader(libraryType) == null) {
                getLoaderManager().initLoader(libraryType, getArguments(), this);
            } else {
                getLoaderManager().restartLoader(libraryType, getArguments(), this);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the header row moves. With the first position at 0, scrollY is paddingTop minus the
        // header's top. With padding 56 and top -44, scrollY is 100, the header moves 50, and with
        // a 400px header its alpha becomes 1 - 100/200 = 0.5.
        if(view.getId() == listView.getId()){
            if(firstVisibleItem == 0 && header != null) {
                final View item = view.getChildAt(firstVisibleItem);
                if(item != null) {
                    // parallax: move the header at half the scroll speed and fade it out
                    final int scrollY = -item.getTop() + view.getFirstVisiblePosition() * item.getHeight() + listView.getPaddingTop();
                    header.setTranslationY(scrollY >> 1);
                    header.setAlpha(1f - Math.min(1f, (scrollY / (header.getMeasuredHeight() * 0.5f))));
                }
            }
            // The toolbar hides when the last visible row grows away from the top and shows when
            // it shrinks; an unchanged row leaves it. The list counts as scrolled once the first
            // visible row is above 1.
            int currentVisiblePosition = listView.getLastVisiblePosition();
            if(currentVisiblePosition > this.lastVisiblePosition && firstVisibleItem > 0) {
                ((BaseMenuActivity) getActivity()).hideToolbar();
            }
            else if (currentVisiblePosition < this.lastVisiblePosition) {
                ((BaseMenuActivity) getActivity()).showToolbar();
            }
            ((BaseMenuActivity) getActivity()).setListScrolled(firstVisibleItem > 1);
            this.lastVisiblePosition = currentVisiblePosition;
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle mArgs = getArguments();
        if(mArgs != null)
            libraryType = mArgs.getInt(LOADER_ID_KEY, 0);
        listView.setOnTouchListener(touchListener);
        // Folder lists are not long-clickable, to match the handler cleared in showLoadedData.
        listView.setLongClickable(libraryType == 41759 ? false : true);
    }
}
