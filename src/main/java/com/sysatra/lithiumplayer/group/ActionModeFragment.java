/*
 * Base for library detail screens that select tracks in a support-library action mode. newInstance
 * picks a detail fragment by group type and packs the group into arguments, which setArguments
 * unpacks into fields. Choosing the start-action-mode menu item stores the list's SectionedAdapter
 * and starts the mode with this fragment as callback. onCreateActionMode puts four bottom-bar
 * buttons in place; their listeners read the adapter's selection. onDestroyActionMode clears the
 * selection and pops the bar. The live mode sits in a static field shared by all instances.
 */
package com.sysatra.lithiumplayer.group;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.SectionedAdapter;
import com.sysatra.lithiumplayer.library.DetailsFragment;
import com.sysatra.lithiumplayer.library.PlaylistDetailFragment;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarButton;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarFragment;
import com.sysatra.lithiumplayer.ui.dialogs.TrackEditorDialog;
import com.sysatra.lithiumplayer.util.AndroidUtil;
import com.sysatra.lithiumplayerlite.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class ActionModeFragment extends PreservedFragment implements ActionMode.Callback {
    public static int position;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode. onPrepareActionMode and
     * select-all act on this field rather than on the mode passed to them.
     */
    protected static ActionMode activeActionMode = null;

    //Group info;
    protected long id;
    protected GroupType type;
    protected String title;
    /**
     * Track ids read from KEY_IDS. They stay null for playlist groups, because newInstance stores
     * none for them.
     */
    protected ArrayList ids;

    protected boolean active = false;
    /**
     * Set by setActive when the fragment is not yet attached, so that onAttach can run the load
     * later.
     */
    protected boolean pendingLoad = false;
    protected ArrayList selectedTracks = new ArrayList();
    /**
     * Set when action mode starts and nulled when it ends. The bottom-bar listeners check it for
     * null before acting.
     */
    protected SectionedAdapter trackAdapter;

    /**
     * ALBUM, ARTIST and GENRE get a DetailsFragment that carries the track ids. PLAYLIST and
     * PLAYLIST_STREAMS get a PlaylistDetailFragment that carries the playlist type instead. Every
     * GroupType value has a case here.
     */
    public static ActionModeFragment newInstance(Context context, MediaGroup group) {
        ActionModeFragment aMFrag = null;
        switch (group.type) {
            case ALBUM:
            case ARTIST:
            case GENRE:
                if (group != null) {
                    Bundle args = new Bundle();
                    args.putSerializable(KEY_TYPE, group.type);
                    args.putSerializable(KEY_IDS, group.trackIds);
                    args.putLong(KEY_ID, group.id);
                    args.putString(KEY_TITLE, group.title);
                    aMFrag = new DetailsFragment();
                    aMFrag.setArguments(args);
                }
                break;
            case PLAYLIST_STREAMS:
            case PLAYLIST:
                if (group != null) {
                    Bundle args = new Bundle();
                    args.putSerializable(KEY_TYPE, group.type);
                    args.putLong(KEY_ID, group.id);
                    args.putString(KEY_TITLE, group.title);
                    args.putSerializable(KEY_PLAYLIST_TYPE, group.playlistType);
                    aMFrag = new PlaylistDetailFragment();
                    aMFrag.setArguments(args);
                }
                break;
        }
        return aMFrag;
    }

    @Override
    public void setArguments(Bundle args) {
        // With null arguments the fields keep their defaults. A missing id reads 0 and a missing
        // title reads "".
        if (args != null) {
            type = (GroupType) args.getSerializable(KEY_TYPE);
            id = args.getLong(KEY_ID, 0);
            ids = (ArrayList) args.getSerializable(KEY_IDS);
            title = args.getString(KEY_TITLE, "");
        }
        super.setArguments(args);
    }

    /**
     * Passing true loads at once when the fragment is attached and defers the load otherwise.
     * Passing false only records the flag.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            if (isAdded()) {
                loadContent();
            } else {
                pendingLoad = true;
            }
        }
    }

    public abstract void loadContent();
    
    public MediaGroup getGroup() {
        return new MediaGroup(id, ids, type, title);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
        // A load deferred by setActive runs here only when the fragment already has a view.
        if (pendingLoad && getView() != null) {
            loadContent();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * The adapter must be a SectionedAdapter, either directly or wrapped in a
     * HeaderViewListAdapter. Otherwise the cast in onOptionsItemSelected throws
     * ClassCastException.
     */
    protected abstract Adapter getAdapter();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While action mode is disabled, every item goes to the superclass.
        if (actionModeEnabled) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    getActivity().onBackPressed();
                    return true;
                case R.id.menu_item_startactionmode:
                    Adapter adapter = getAdapter();
                    // A list with header or footer views wraps its adapter in a
                    // HeaderViewListAdapter. The wrapper is undone here to reach the
                    // SectionedAdapter that tracks the selection.
                    if (adapter instanceof HeaderViewListAdapter) {
                        trackAdapter = (SectionedAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                    } else {
                        trackAdapter = (SectionedAdapter) adapter;
                    }
                    ((BaseMenuActivity) getActivity()).startSupportActionMode(this);
                    return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The bottom-bar listeners act only on a mode that carries this TRUE tag.
        mode.setTag(Boolean.TRUE);
        //Add buttons to the bottom bar
        BottomBarButton nextButton = new BottomBarButton(R.drawable.bottombar_add_next,
                new AddNextListener(this, mode));
        BottomBarButton lastButton = new BottomBarButton(R.drawable.bottombar_add_end,
                new AddToEndListener(this, mode));
        BottomBarButton insertButton = new BottomBarButton(R.drawable.bottombar_add_playlist,
                new InsertIntoPlaylistListener(this, mode));
        BottomBarButton playNowButton = new BottomBarButton(R.drawable.icon_pager_player_fragment,
                new PlayNowListener(this, mode));

        ArrayList selectedTrackButtons = new ArrayList();
        selectedTrackButtons.add(playNowButton);
        selectedTrackButtons.add(nextButton);
        selectedTrackButtons.add(lastButton);
        selectedTrackButtons.add(insertButton);

        // Called before setButtons and paired with the popButtons call in onDestroyActionMode.
        BottomBarFragment.pushButtons(getActivity());
        BottomBarFragment.setButtons(getActivity(), selectedTrackButtons);
        activeActionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With three tracks selected, the title is formatted with 3 and the full menu is inflated.
        // With none selected, the single menu is inflated. Without an active mode or adapter it
        // returns false and leaves the menu unchanged.
        if (activeActionMode != null && trackAdapter != null) {
            int count = trackAdapter.getSelectedCount();
            activeActionMode.setTitle(this.getString(R.string.actionmode_nselected, count));
            menu.clear();
            MenuInflater inflater = mode.getMenuInflater();
            if (count > 0) {
                inflater.inflate(R.menu.library_action_mode, menu);
            } else {
                inflater.inflate(R.menu.library_action_mode_single, menu);
            }
            return  true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_share:
                //Build the Uris
                List selectedTracks = trackAdapter.getSelectedSongs();
                if (selectedTracks != null && selectedTracks.size() > 0) {
                    ArrayList trackUris = new ArrayList();
                    for (Object song : selectedTracks) {
                        Track track =(Track) song;
                        Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.getAudioId());
                        trackUris.add(contentUri);
                    }
                    AndroidUtil.shareTracks(getActivity(), trackUris);
                }
                mode.finish();
                break;
            case R.id.item_edit:
                if (trackAdapter != null){
                    List selectedTracksE = trackAdapter.getSelectedSongs();
                    if (selectedTracksE != null && selectedTracksE.size() > 0) {
                        TrackEditorDialog fragment = new TrackEditorDialog();
                        Bundle args = new Bundle();
                        // The selection is fetched again and cast to Serializable for the bundle.
                        // The cast throws at run time unless the returned list is Serializable.
                        args.putSerializable(TrackEditorDialog.KEY_TRACK_LIST, (Serializable) trackAdapter.getSelectedSongs());
                        fragment.setArguments(args);
                        fragment.show(getFragmentManager(), "track_editor_dialog_fragment");
                    }
                }
                mode.finish();
                break;
            case R.id.item_selectall:
                // Select-all keeps the mode open. Invalidating it makes onPrepareActionMode
                // recount the selection and switch menus.
                trackAdapter.selectAll();
                activeActionMode.invalidate();
                break;
        }
        // Returns true for every item, including ones no case handles.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // When the fragment is detached or has no adapter, the host is not notified and nothing is
        // deselected. The bottom bar is still popped and the static mode cleared. Nulling
        // trackAdapter makes the listeners' guard fail for any later click.
        if (isAdded() && trackAdapter != null) {
            ((BaseMenuActivity) getActivity()).onActionModeEnded();
            trackAdapter.deselectAll();
            trackAdapter = null;
        }
        //Hide buttons in the bottom toolbar
        BottomBarFragment.popButtons(getActivity());
        activeActionMode = null;
    }
}
