/*
 * Shows the tracks of one album, artist, genre or playlist in a ListView. onCreateView reads the
 * group type, ids and title from the arguments, onViewCreated picks a loader id for that type, and
 * loadContent or reloadWithProgress start the loader that onCreateLoader builds through
 * LoaderFactory. onLoadFinished hands the cursor to populateList, which builds an adapter matching
 * the type. The loading flag keeps a second load from starting while one runs; finishing,
 * resetting or disabling the action mode clears it. Taps play the list or toggle selection, long
 * presses start an action mode, and scroll and touch events move the activity's toolbar.
 */
package com.sysatra.lithiumplayer.library;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.c.a.a.a.a_2;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.adapters.AlbumTrackAdapter;
import com.sysatra.lithiumplayer.adapters.LibraryAdapter;
import com.sysatra.lithiumplayer.adapters.SectionedAdapter;
import com.sysatra.lithiumplayer.adapters.TrackAdapter;
import com.sysatra.lithiumplayer.group.ActionModeFragment;
import com.sysatra.lithiumplayer.group.GroupType;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.loader.LoaderFactory;
import com.sysatra.lithiumplayer.loader.LoaderType;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailsFragment extends ActionModeFragment implements LoaderManager.LoaderCallbacks, ListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, Serializable
{
	/**
	 * Created in onCreateView; touch, menu and animation helpers in this package reach it
	 * directly.
	 */
	ListView listView;
	/**
	 * The adapter last built by populateList; it stays null until the first non-empty load, which
	 * several methods use as the signal to load lazily.
	 */
	ListAdapter adapter;
	/**
	 * Stays 0 until onViewCreated sets it from the group type.
	 */
	private int loaderId = 0;
	/**
	 * Last visible row from the previous onScroll call, compared against the new one to tell the
	 * scroll direction.
	 */
	private int previousLastVisible = 0;
	private DetailsMediaStoreObserver contentObserver;
	/**
	 * True from the moment a load is started until onLoadFinished, onLoaderReset or
	 * disableActionMode clears it.
	 */
	private boolean loading = false;
	private View.OnTouchListener touchListener = new ListScrollTouchListener(this);


    /**
     * Returns early unless the fragment is attached and action mode is enabled. Otherwise it sets
     * the title from the arguments and a subtitle naming the group type; any other type leaves the
     * subtitle null.
     */
    private void updateActionBar()
    {
    	if (!isAdded() || !actionModeEnabled)
    		return;

		((BaseMenuActivity) getActivity()).setListScrolled(listView != null && listView.getFirstVisiblePosition() > 0);

		String s = null;

		switch (type)
		{
			case ALBUM:
				s = getActivity().getString(R.string.album);
				break;

			case ARTIST:
				s = getActivity().getString(R.string.artist);
				break;

			case GENRE:
				s = getActivity().getString(R.string.genre);
				break;

			case PLAYLIST:
				s = getActivity().getString(R.string.playlist);
				break;
		}

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(title);
		((ActionBarActivity) getActivity()).getSupportActionBar().setSubtitle(s);

		((ActionBarActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((ActionBarActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
    }


	/**
	 * Hides the list and empty text and shows the progress bar before loading. A load already in
	 * progress makes this a no-op, so repeated change notifications do not stack loads.
	 */
	final void reloadWithProgress()
	{
		if (loading)
			return;

		if (getView() != null)
		{
			if (listView != null)
				listView.setVisibility(View.INVISIBLE);

			getView().findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.empty_text).setVisibility(View.GONE);
		}

		loading = true;

		// initLoader would hand back an existing loader's cached data, so restartLoader is used
		// once a loader exists to force a fresh query.
		if (getLoaderManager().getLoader(loaderId) == null)
			getLoaderManager().initLoader(loaderId, getArguments(), this);

		else
			getLoaderManager().restartLoader(loaderId, getArguments(), this);
	}


	@Override
	public Loader onCreateLoader(int id, Bundle arg1)
	{
		// The bundle passed in is ignored; a new one is filled from the fragment's fields. A group
		// type other than the four cases returns a null loader.
		Loader loader = null;
		Bundle args = new Bundle();

		switch (type)
		{
			case ALBUM:
				// Album and artist loaders take the whole ids list, while genre and playlist
				// loaders below take the single id.
				args.putSerializable(LoaderFactory.KEY_MEDIA_IDS, ids);
				loader = LoaderFactory.create(getActivity(), LoaderType.SINGLE_ALBUM, args);
				break;

			case ARTIST:
				args.putSerializable(LoaderFactory.KEY_MEDIA_IDS, ids);
				loader = LoaderFactory.create(getActivity(), LoaderType.SINGLE_ARTIST, args);
				break;

			case GENRE:
				args.putLong(LoaderFactory.KEY_MEDIA_ID, this.id);
				loader = LoaderFactory.create(getActivity(), LoaderType.SINGLE_GENRE, args);
				break;

			case PLAYLIST:
				args.putLong(LoaderFactory.KEY_MEDIA_ID, this.id);
				loader = LoaderFactory.create(getActivity(), LoaderType.SINGLE_PLAYLIST, args);
				break;
		}

		return loader;
	}


	@Override
	public void enableActionMode()
	{
		super.enableActionMode();

		if (isAdded())
		{
			getActivity().invalidateOptionsMenu();
			updateActionBar();
		}

		// Loads lazily only when the fragment is active, nothing has been loaded yet and no load
		// is running; listView must already exist here, since it is dereferenced.
		if (active && adapter == null && isAdded() && !loading && listView.getAdapter() == null)
			loadContent();
	}


	@Override
	public void onLoaderReset(Loader arg0)
	{
		// Clears only the flag; the adapter and list keep their current contents.
		loading = false;
	}


	/**
	 * Hides the progress bar, shows the list and clears the loading flag whatever the cursor
	 * holds. A null, closed or empty cursor only reveals the empty text and leaves any earlier
	 * adapter in place.
	 */
	public void populateList(Loader loader, Cursor cursor)
	{
		getView().findViewById(R.id.progressBar1).setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		loading = false;

		if (loader != null && cursor != null && !cursor.isClosed() && cursor.getCount() != 0)
		{
			// Fast scrolling is turned on for 20 or more rows, e.g. 25 rows enable it and 12 do
			// not.
			listView.setFastScrollEnabled(cursor.getCount() >= 20);

			// Registering only while adapter is still null means the observer is registered on the
			// first successful load, not again on each reload; onDestroy unregisters it.
			if (adapter == null)
				getActivity().getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, contentObserver);

			// Any earlier selection is dropped because the rows are about to be replaced.
			selectedTracks.clear();

			switch (type)
			{
				case ALBUM:
					adapter = new AlbumTrackAdapter(getActivity(), MediaCollection
							.fromCursor(cursor, MediaType.TRACK));
					((AlbumTrackAdapter) adapter).setShowAlbumArt(false);
					((AlbumTrackAdapter) adapter).setAlbumMode(true);

					ImageView artView = (ImageView) getView().findViewById(R.id.imageView1);
					artView.setAnimation(a_2.a(500L, new OvershootInterpolator()));
					// Album art is looked up from the first entry of ids, so an album view needs
					// at least one id.
					MainApp.getInstance().getBitmapCache().loadAlbumArt(artView, (Long) ids.get(0), null, null);
					break;

				case ARTIST:
					adapter = new LibraryAdapter(getActivity(), MediaCollection.fromCursor(cursor,
							MediaType.TRACK));
					break;

				case GENRE:
					adapter = new AlbumTrackAdapter(getActivity(), MediaCollection
							.fromCursor(cursor, MediaType.TRACK));
					break;

				case PLAYLIST:
					adapter = new TrackAdapter(getActivity(), MediaCollection.fromCursor(cursor,
							MediaType.TRACK), false);
					break;
			}

			// Adds the action bar height to the top padding only while the padding is smaller than
			// it, so reloads do not stack it: with padding 0 and a bar of 56 the padding becomes
			// 56, and the next load leaves it unchanged.
			if (listView.getPaddingTop() < DisplayUtils.getActionBarHeight(getActivity()))
				listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop()
						+ DisplayUtils.getActionBarHeight(getActivity()), listView.getPaddingRight(),
						listView.getPaddingBottom());

			// Setting a new adapter resets the scroll, which is why the saved position is applied
			// afterwards.
			listView.setAdapter(adapter);

			// Restore the saved scroll position, if any.
			if (position >= 0)
				listView.setSelectionFromTop(position, position == 0 ? listView.getPaddingTop() : 0);

			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
		}

		else
		{
			getView().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onLoadFinished(Loader loader, Object data)
	{
		populateList(loader, (Cursor) data);
	}


	@Override
	public void showTab(LibraryTab tab)
	{

	}


	/**
	 * If a load is still in flight, its loader is destroyed and the flag cleared, so a later
	 * enableActionMode or onResume can start a fresh load.
	 */
	@Override
    public void disableActionMode()
    {
		super.disableActionMode();

		if (loading)
    	{
    		loading = false;
    		getLoaderManager().destroyLoader(loaderId);
    	}
    }


	/**
	 * Resets the saved position to 0 and, if the list exists, scrolls it back to the top below its
	 * padding.
	 */
	@Override
	public void requestRestore()
	{
		super.requestRestore();
		position = 0;

		if (listView != null)
			listView.setSelectionFromTop(position, listView.getPaddingTop());
	}


	/**
	 * Same as reloadWithProgress without touching the progress bar or empty text.
	 */
	@Override
    public void loadContent()
    {
		if (loading)
    		return;

    	loading = true;

    	if (getLoaderManager().getLoader(loaderId) != null)
    		getLoaderManager().restartLoader(loaderId, getArguments(), this);

    	else
    		getLoaderManager().initLoader(loaderId, getArguments(), this);
    }


	/**
	 * Returns whatever the list holds, which may be a header wrapper rather than the adapter
	 * field; null before onCreateView.
	 */
	@Override
	protected Adapter getAdapter()
	{
		return listView == null ? null : listView.getAdapter();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Created before any view exists so populateList can register it; it keeps a reference to
		// this fragment for reloads.
		contentObserver = new DetailsMediaStoreObserver(this, null);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// The view-switch item is added only for artist details, while LibraryFragment reports its
		// back state and action mode is enabled. Its title, condensed title and icon follow the
		// stored singleArtistCollapse setting, and clicks go to ViewSwitchMenuListener.
		if (type == GroupType.ARTIST && LibraryFragment.getBackState() && actionModeEnabled)
    	{
    		MenuItem item = menu.add(0, 0, 3,
    				ThemedSettings.getInstance().singleArtistCollapse ?
    				R.string.menu_item_artistviewswitcher_albums :
    					R.string.menu_item_artistviewswitcher_tracks).
    				setOnMenuItemClickListener(new ViewSwitchMenuListener(this)).
    				setTitleCondensed(getString(ThemedSettings.getInstance().singleArtistCollapse ?
        					R.string.menu_item_artistviewswitcher_albums_condensed :
        						R.string.menu_item_artistviewswitcher_tracks_condensed)).
    				setIcon(ThemedSettings.getInstance().singleArtistCollapse ? R.drawable.ic_view_album : R.drawable.ic_view_list);

        	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    	}

		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();

		// Without arguments the fields keep whatever values they already had.
		if (args != null)
		{
			type = (GroupType) args.getSerializable(KEY_TYPE);
			id = args.getLong(KEY_ID);
			ids = (ArrayList<Long>) args.getSerializable(KEY_IDS);
			title = args.getString(KEY_TITLE);
		}

		View layout;

		// Albums get their own layout, which holds the album art view populateList fills.
		if  (type == GroupType.ALBUM)
		{
			layout = inflater.inflate(R.layout.library_detailsfragment_single_album, container, false);
		}

		else
		{
			layout = inflater.inflate(R.layout.library_detailsfragment, container, false);
		}


		listView = (ListView) layout.findViewById(R.id.list);
		listView.setSelector(R.drawable.selector_list);
		listView.setDrawSelectorOnTop(true);
		listView.setOnTouchListener(touchListener);

		return layout;
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registration in populateList.
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
	}


	@Override
	public void onItemClick(AdapterView<?> view, View arg1, int position, long id)
	{
		// While an action mode is active, a tap toggles the row's selection and refreshes the
		// action mode and list. Otherwise a track or album row switches the activity to tab 1,
		// replaces the queue with every item of the adapter and plays the tapped row, with header
		// rows subtracted from the list position.
		SectionedAdapter adapter = (SectionedAdapter) view.getAdapter();
		MediaItem item = adapter.getItemAt(position);

		if (activeActionMode != null)
		{
			item.toggleSelected();
			activeActionMode.invalidate();
			adapter.notifyDataSetChanged();
		}

		else
			switch (item.getType())
			{
				case TRACK:
				case ALBUM:
					((BaseMenuActivity) getActivity()).selectTab(1);
					PlaybackQueue.getInstance().replaceWith(adapter.getAllItems(), true);
					PlaybackQueue.getInstance().playAt(adapter.getPositionWithoutHeaders(position));
					break;

				case SECTION_HEADER:
					Toast.makeText(getActivity(), "album tapped!", Toast.LENGTH_SHORT).show();
					break;
		}
	}


	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3)
	{
		// Header rows are subtracted first, and a HeaderViewListAdapter is unwrapped so the index
		// refers to the sectioned adapter's own items.
		int position2 = position - ((ListView) parent).getHeaderViewsCount();
		Adapter adapter = parent.getAdapter();

		trackAdapter = adapter instanceof HeaderViewListAdapter ? (SectionedAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter()
					: (SectionedAdapter) adapter;
		MediaItem item = trackAdapter.getItemAt(position2);

		// With no action mode running, the row is selected and an action mode is started with this
		// fragment as its callback; otherwise the press toggles the selection like a tap.
		if (activeActionMode == null)
		{
			item.setSelected(true);
			trackAdapter.notifyDataSetChanged();
			((BaseMenuActivity) getActivity()).startSupportActionMode(this);
		}

		else
		{
			item.toggleSelected();
			activeActionMode.invalidate();
			trackAdapter.notifyDataSetChanged();
		}

		// Returning true consumes the long press, so onItemClick does not also run for it.
		return true;
	}


	@Override
	public void onPause()
	{
		super.onPause();
		// Saves the first visible row for populateList to restore; a pending restore or a missing
		// list saves 0 instead.
		position = listView == null || restoreNeeded ? 0 : listView.getFirstVisiblePosition();
	}


	@Override
	public void onResume()
	{
		super.onResume();
		// The scroll listener is attached here rather than in onCreateView.
		listView.setOnScrollListener(this);

		// Same lazy-load condition as enableActionMode, without the list adapter check.
		if (active && adapter == null && isAdded() && !loading)
			loadContent();
	}

	private View headerView;


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// Only scroll events from this fragment's own list are handled.
		if (view.getId() == listView.getId())
		{
			// Moves the header at half speed and fades it out while the first item scrolls away.
			if (firstVisibleItem == 0 && headerView != null)
			{
				View item = view.getChildAt(firstVisibleItem);

				if (item != null)
				{
					// Example: with the first row's top at -40, top is 40, the header moves down
					// by 20, and with a header 200 high the alpha becomes 1 - 40/100 = 0.6; from
					// 100 pixels on it is fully transparent.
					int top = -item.getTop();
					top += view.getFirstVisiblePosition() * item.getHeight();

					headerView.setTranslationY(top >> 1);
					headerView.setAlpha(1 - Math.min(1, top / (0.5f * headerView.getMeasuredHeight())));
				}
			}

			int lastVisible = listView.getLastVisiblePosition();

			// Showing more rows further down, while past the first row, hides the toolbar, e.g.
			// last visible going from 10 to 11; a drop from 11 to 10 shows it again. Equal values
			// change nothing.
			if (lastVisible > previousLastVisible && firstVisibleItem > 0)
				((BaseMenuActivity) getActivity()).hideToolbar();

			else if (lastVisible < previousLastVisible)
				((BaseMenuActivity) getActivity()).showToolbar();

			// The activity flag here requires the first visible row above 1, while updateActionBar
			// uses above 0.
			previousLastVisible = lastVisible;

			((BaseMenuActivity) getActivity()).setListScrolled(firstVisibleItem > 1);
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1)
	{

	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// updateActionBar runs before loaderId is computed, and the first load only starts later
		// from onResume or enableActionMode.
		updateActionBar();

		// Each group type gets its own loader id.
		loaderId = 0x00FA51;

		// Example: an artist view uses the base plus 2 and a playlist view the base plus 4; any
		// other type keeps the base value.
		switch (type)
		{
			case ALBUM:
				loaderId++;
				break;

			case ARTIST:
				loaderId += 2;
				break;

			case GENRE:
				loaderId += 3;
				break;

			case PLAYLIST:
				loaderId += 4;
				break;
		}
	}
}
