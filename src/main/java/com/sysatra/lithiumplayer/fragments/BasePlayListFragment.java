/*
 * Shows the playback queue as a drag-and-drop list and keeps the action bar title and subtitle on
 * the queue size and the time left. Queue changes arrive as shared preference notifications; while
 * the fragment is hidden they only set needsLoad or adapterStale, and enableActionMode acts on
 * those flags when it is shown again. loadPlaylist is the one way to start a load, and its loading
 * flag keeps loads from overlapping; onQueueLoaded installs the new adapter, restores the scroll
 * position and reloads if another change came in meanwhile. Drops, swipe removals, taps and menu
 * sorts act on PlaybackQueue, and drops and removals also edit the adapter so both stay in step.
 */
package com.sysatra.lithiumplayer.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.TrackAdapter;
import com.sysatra.lithiumplayer.base.FragmentEvent;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.ui.dialogs.NewPlaylistDialog;
import com.sysatra.lithiumplayer.ui.dialogs.SortListener;
import com.sysatra.lithiumplayer.ui.dialogs.SortOrder;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;
import com.mobeta.android.dslv.DragSortListView;

import java.io.Serializable;
import java.util.Timer;

public class BasePlayListFragment extends PreservedFragment implements SharedPreferences.OnSharedPreferenceChangeListener, LoaderManager.LoaderCallbacks, MenuItem.OnMenuItemClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SortListener, DragSortListView.DropListener, DragSortListView.RemoveListener, Serializable {
	
	/**
	 * A fixed id lets getLoader find the loader from an earlier load so it can be restarted
	 * instead of created again.
	 */
	private final int loaderId = 87468;
	
	/**
	 * Static, so it is shared by every instance and outlives a recreated view; it holds the first
	 * visible row to restore after the next load, and 0 means the top.
	 */
	private static int savedPosition;
	
	private TextView emptyView;
	private ProgressBar progressBar;
	DragSortListView listView;
	
	/**
	 * Set whenever the queue may have changed since the last load began. It is cleared when a load
	 * begins; a change during the load reloads once it finishes.
	 */
	boolean needsLoad;
	/**
	 * Set when the playing position changes while hidden; enableActionMode then redraws the rows,
	 * and a finished load clears it.
	 */
	private boolean adapterStale;
	
	private TrackAdapter adapter;

	/**
	 * First visible row at the previous onScroll call, compared against the new one to tell the
	 * scroll direction.
	 */
	private int lastFirstVisible = 0;

	private Timer refreshTimer;
	
	/**
	 * True from loadPlaylist until onQueueLoaded, onLoaderReset or a destroyed loader; while set,
	 * no new load starts.
	 */
	private boolean loading = false;
	
	public BasePlayListFragment() {
		super();
	}
	
	/**
	 * Walks the menu and, recursively, its submenus, and routes only the save, sort and clear
	 * items to onMenuItemClick; other items keep whatever listener they had.
	 */
	private void attachMenuListeners(Menu menu) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			if (mi.getItemId() == R.id.menu_item_save ||
					mi.getItemId() == R.id.menu_item_sort_bytitle ||
					mi.getItemId() == R.id.menu_item_sort_byreverse ||
					mi.getItemId() == R.id.menu_item_sort_byrandom ||
					mi.getItemId() == R.id.menu_item_sort_byduration ||
					mi.getItemId() == R.id.menu_item_sort_byartist ||
					mi.getItemId() == R.id.menu_item_clear)
				mi.setOnMenuItemClickListener(this);
			if (mi.getSubMenu() != null)
				attachMenuListeners(mi.getSubMenu());
		}
	}
	
	/**
	 * Creates a timer only when none exists, so repeated resume and enable calls don't stack
	 * tasks; the task first runs after 1000 ms and then every 1000 ms.
	 */
	private void startRefreshTimer() {
		if (refreshTimer == null) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new PlaybackTimerTask(this), 1000, 1000);
		}
	}
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so the field is nulled to let
	 * startRefreshTimer build a new one.
	 */
	private void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}
	}
	
	/**
	 * Runs only when idle, attached and flagged. needsLoad is cleared before the load starts, so a
	 * change during the load sets it again and onQueueLoaded reloads. initLoader serves the first
	 * load; after that, restartLoader discards the old result and reads the queue again, which
	 * initLoader would not do for an existing loader.
	 */
	final void loadPlaylist() {
		if (!loading && isAdded() && needsLoad) {
			listView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			loading = true;
			needsLoad = false;
			if (getLoaderManager().getLoader(loaderId) == null)
				getLoaderManager().initLoader(loaderId, null, this);
			else
				getLoaderManager().restartLoader(loaderId, null, this);
		}
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return new PlaylistLoader(getActivity());
	}

	/**
	 * Called when the queue is shown. The time left is the queue's total duration minus the
	 * service's playback position: a total of 600 and a position of 90 give 510 before formatting.
	 * A pending load runs; otherwise the activity learns whether the list sits past its first row.
	 * Rows marked stale are then redrawn, and the refresh timer starts.
	 */
	@Override
	public void enableActionMode() {
		super.enableActionMode();
		ActionBar ab = ((BaseMenuActivity)getActivity()).getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setHomeButtonEnabled(false);
		// The title shows the queue size and the subtitle the queue time left.
		ab.setTitle(getString(R.string.genre_ntracks, PlaybackQueue.getInstance().size()));
		ab.setSubtitle(getString(R.string.playback_time_remaining, TextFormatter.formatTimeLong(PlaybackQueue.getInstance().getTotalDuration() - LithiumMusicService.getPosition())));
		getActivity().invalidateOptionsMenu();
		if (!loading && isAdded() && needsLoad)
			loadPlaylist();
		else if (adapter != null)
			((BaseMenuActivity)getActivity()).setListScrolled(listView.getFirstVisiblePosition() > 0);
		if (adapterStale && adapter != null) {
			adapter.notifyDataSetChanged();
			adapterStale = false;
		}
		startRefreshTimer();
	}

	@Override
	public void remove(final int position) {
		// The playing track cannot be removed; the list is refreshed either way, so a refused
		// row that the list hid for its removal shows again.
		if (position != PlaybackQueue.getPosition()) {
			// The same index goes to the adapter and the queue, so the two stay in step.
			adapter.removeItemAt(position);
			PlaybackQueue.getInstance().removeAt(position, false);
		}
		adapter.notifyDataSetChanged();
		// The action bar counts are only rewritten while the queue is shown and attached to its
		// activity.
		if (isAdded() && actionModeEnabled) {
			((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.genre_ntracks, PlaybackQueue.getInstance().size()));
			((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(getString(R.string.playback_time_remaining, TextFormatter.formatTimeLong(PlaybackQueue.getInstance().getTotalDuration() - LithiumMusicService.getPosition())));
		}
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
		loading = false;
	}
	
	/**
	 * A null or empty result shows the empty text and does not hand the result to the list.
	 * Otherwise the saved row is restored and savedPosition is reset to 0, so a later load starts
	 * at the top unless a pause or disable saves a row again.
	 */
	public void onQueueLoaded(Loader loader, TrackAdapter playAdapter) {
		listView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		adapter = playAdapter;
		if (adapter != null && adapter.getCount() > 0) {
			listView.setAdapter(adapter);
			if (savedPosition >= 0) {
				// Row 0 is placed below the top padding so it clears the inset, for example 80 px
				// down with a padding of 80; any other saved row, say 12, sits flush with the top
				// edge.
				listView.setSelectionFromTop(savedPosition, (savedPosition == 0 ? listView.getPaddingTop() : 0));
				savedPosition = 0;
			} else
				scrollToCurrentTrack(false);
			emptyView.setVisibility(View.GONE);
		} else
			emptyView.setVisibility(View.VISIBLE);
		// A fresh adapter clears the stale flag; a queue change that arrived during the load
		// reads the queue again.
		adapterStale = false;
		loading = false;
		if (needsLoad)
			loadPlaylist();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onQueueLoaded(loader, (TrackAdapter) data);
	}

	@Override
	public void onFragmentEvent(FragmentEvent event) {}

	@Override
	public void showTab(LibraryTab tab) {
	}

	@Override
	public void onSortSelected(SortOrder sortOrder) {
		// The sort itself is left to SortModeAnimationListener, which is given this fragment and
		// the chosen order once the 300-length animation runs.
		Animation a = com.c.a.a.a.a_2.b(300, new AccelerateInterpolator());
		a.setAnimationListener(new SortModeAnimationListener(this, sortOrder));
		listView.startAnimation(a);
	}

	/**
	 * A smooth scroll of more than 10 rows first jumps to 10 rows short of the playing track on
	 * the side it comes from. For example, with first row 0 and track 50 it jumps to 40 and glides
	 * to 50; with first row 60 and track 5 it jumps to min(count-1, 15) and glides to 5.
	 */
	public void scrollToCurrentTrack(boolean smooth) {
		if (listView != null && adapter != null) {
			if (smooth) {
				if (Math.abs(listView.getFirstVisiblePosition() - PlaybackQueue.getPosition()) > 10) {
					if (PlaybackQueue.getPosition() > listView.getFirstVisiblePosition())
						listView.setSelection(Math.max(0, PlaybackQueue.getPosition() - 10));
					else
						listView.setSelection(Math.min(adapter.getCount()-1, PlaybackQueue.getPosition() + 10));
				}
				listView.smoothScrollToPosition(PlaybackQueue.getPosition());
			} else
				listView.setSelection(PlaybackQueue.getPosition());
		}
	}

	@Override
	public void drop(int from, int to) {
		Track moved = (Track) adapter.getItemAt(from);
		adapter.removeItemAt(from);
		adapter.addTrack(moved, to);
		adapter.notifyDataSetChanged();
		PlaybackQueue.getInstance().moveItem(from, to, false);
		if (isAdded() && actionModeEnabled) {
			((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(getString(R.string.genre_ntracks, PlaybackQueue.getInstance().size()));
			((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(getString(R.string.playback_time_remaining, TextFormatter.formatTimeLong(PlaybackQueue.getInstance().getTotalDuration() - LithiumMusicService.getPosition())));
		}
	}

	@Override
	public void disableActionMode() {
		super.disableActionMode();
		// Destroys a running load so it cannot finish while hidden. loading is reset here because
		// onLoaderReset may not be called; the next enable reads the queue again.
		if (loading) {
			getLoaderManager().destroyLoader(loaderId);
			loading = false;
			needsLoad = true;
		} else if (listView != null)
			savedPosition = listView.getFirstVisiblePosition();
		stopRefreshTimer();
	}

	@Override
	public void requestRestore() {
		super.requestRestore();
		savedPosition = 0;
		if (listView != null)
			listView.setSelectionFromTop(0, listView.getPaddingTop());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		needsLoad = true;
		adapterStale = false;
		setRetainInstance(false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The queue menu is inflated only while the queue is shown; listeners are also attached to
		// items with these ids that are already in the menu.
		if (actionModeEnabled)
			inflater.inflate(R.menu.playlist_fragment, menu);
		if (menu != null)
			attachMenuListeners(menu);
	}

	@Override
	public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_playlist, container, false);
		
		listView = (DragSortListView) v.findViewById(android.R.id.list);
		emptyView = (TextView) v.findViewById(R.id.emptyText);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		// The top inset is added only when the layout padding is smaller than it: a padding of 8
		// with an inset of 24 becomes 32, and a padding of 30 stays 30.
		if (listView.getPaddingTop() < DisplayUtils.getTopInset(getActivity()))
			listView.setPadding(listView.getPaddingLeft(),
					listView.getPaddingTop() + DisplayUtils.getTopInset(getActivity()),
					listView.getPaddingRight(),
					listView.getPaddingBottom());
		
		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any exception from unregistering is ignored so the view teardown goes on; onStop
		// unregisters the listener as well.
		try {
			MainApp.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception ex) {}
	}

	@Override
	public void onItemClick(AdapterView< ? > l, View v, int position, long id) {
		if (LithiumMusicService.isFading()) {
	    	Toast.makeText(getActivity(), R.string.toast_fader_active, Toast.LENGTH_SHORT).show();
	    } else {
	    	if (position == PlaybackQueue.getPosition())
	    		LithiumMusicService.sendToggle();
	    	else
	    		PlaybackQueue.getInstance().playAt(position);
	    	adapter.notifyDataSetChanged();
	    }
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_item_save: {
        	FragmentManager fm = getChildFragmentManager();
            NewPlaylistDialog newPlaylistFragment = new NewPlaylistDialog();
            Bundle arguments = new Bundle();
            // The dialog receives the PlaybackQueue singleton itself as a Serializable argument.
            arguments.putSerializable(NewPlaylistDialog.playlistKey, PlaybackQueue.getInstance());
            newPlaylistFragment.setArguments(arguments);
            newPlaylistFragment.show(fm, "fragment_dialog_new_playlist");
        	return true;
        }
        case R.id.menu_item_sort_bytitle: {
        	onSortSelected(SortOrder.BY_TRACK);
        	return true;
        }
        case R.id.menu_item_sort_byartist:
        	onSortSelected(SortOrder.BY_ARTIST);
        	return true;
        case R.id.menu_item_sort_byduration:
        	onSortSelected(SortOrder.BY_DURATION);
        	return true;
        case R.id.menu_item_sort_byrandom:
        	onSortSelected(SortOrder.RANDOM);
        	return true;
        case R.id.menu_item_sort_byreverse:
        	onSortSelected(SortOrder.REVERSE);
        	return true;
        case R.id.menu_item_clear:
        	PlaybackQueue.getInstance().clearQueue(true);
        	// The queue's first change started a load that read it half cleared: that load is
        	// dropped and a fresh one shows the emptied queue.
        	getLoaderManager().destroyLoader(loaderId);
        	loading = false;
        	needsLoad = true;
        	loadPlaylist();
        	return true;
        }
        return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A pending restore or a missing list saves row 0; otherwise the first visible row is
		// saved.
		savedPosition = listView == null || restoreNeeded ? 0 : listView.getFirstVisiblePosition();
		stopRefreshTimer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scroll listener is attached here. A load runs on resume only when the queue is
		// shown, idle and still has no adapter.
		listView.setOnScrollListener(this);
		startRefreshTimer();
		if (actionModeEnabled && !loading && adapter == null)
			loadPlaylist();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int newFirst = listView.getFirstVisiblePosition();
		if (newFirst > lastFirstVisible && firstVisibleItem > 0)
			((BaseMenuActivity)getActivity()).hideToolbar();
		else if (newFirst < lastFirstVisible)
			((BaseMenuActivity)getActivity()).showToolbar();
		((BaseMenuActivity)getActivity()).setListScrolled(firstVisibleItem > 1);
		lastFirstVisible = newFirst;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if (!isAdded() || !actionModeEnabled) {
			if ("pref_key_playback_queue_position".equals(key))
				adapterStale = true;
			else if ("pref_key_playback_queue_lastmodified".equals(key))
				needsLoad = true;
		} else if ("pref_key_playback_queue_position".equals(key)) {
			((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(
					PlaybackQueue.getInstance().size() > 1 ?
					getString(R.string.genre_ntracks, PlaybackQueue.getInstance().size()) :
					getString(R.string.genre_one_track));
			((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(
					getString(R.string.playback_time_remaining, 
							TextFormatter.formatTimeLong(PlaybackQueue.getInstance().getTotalDuration() -
									LithiumMusicService.getPosition())));
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("pref_key_playback_queue_lastmodified".equals(key)) {
			// A queue edit starts a full reload; needsLoad lets loadPlaylist past its guard.
			listView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(
					PlaybackQueue.getInstance().size() > 1 ?
					getString(R.string.genre_ntracks, PlaybackQueue.getInstance().size()) :
					getString(R.string.genre_one_track));
			((ActionBarActivity)getActivity()).getSupportActionBar().setSubtitle(
					getString(R.string.playback_time_remaining, 
							TextFormatter.formatTimeLong(PlaybackQueue.getInstance().getTotalDuration() -
									LithiumMusicService.getPosition())));
			needsLoad = true;
			loadPlaylist();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener is registered from onStart to onStop.
		MainApp.getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		MainApp.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Drops, removals and taps are routed to this fragment; the scroll listener is added in
		// onResume.
		listView.setVerticalFadingEdgeEnabled(false);
		listView.setDropListener(this);
		listView.setSelector(R.drawable.selector_list);
        listView.setDrawSelectorOnTop(true);
        listView.setRemoveListener(this);
        listView.setOnItemClickListener(this);
	}
	
}
