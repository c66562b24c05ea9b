/*
 * Runs the library screen as a ViewAnimator (`flipper`) that flips between a content pane holding
 * one category fragment and a details pane holding an ActionModeFragment. A category pick from the
 * navigator goes to `onLibraryCategorySelected`, then to `showLibraryTab`, which reuses or creates
 * the content child by tag and saves the tab id to preferences. `showDetails` fills the details
 * pane and sets the static `backState`; `closeDetails` flips back and clears it. Because
 * `backState` and `selectedGroup` are static, `onViewCreated` can rebuild the details pane.
 * Action-mode calls are passed to whichever pane `backState` marks as visible.
 */
package com.sysatra.lithiumplayer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.animation.flip.view.util.Animator3D;
import com.animation.flip.view.util.FlipAnimator;
import com.sysatra.lithiumplayer.DeviceType;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.SearchActivity;
import com.sysatra.lithiumplayer.activities.BaseMenuActivity;
import com.sysatra.lithiumplayer.group.ActionModeFragment;
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.MediaGroup;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.library.AlbumsFragment;
import com.sysatra.lithiumplayer.library.LibraryGridFragment;
import com.sysatra.lithiumplayer.library.LibraryListFragment;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarFragment;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryCategory;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryCategoryListener;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryNavigator;
import com.sysatra.lithiumplayerlite.R;

import java.io.Serializable;

public class LibraryFragment extends PreservedFragment implements LibraryCategoryListener, Serializable {
	ViewAnimator flipper;
	private boolean tabShown = false;
	/**
	 * True while the details pane is the visible side of the flipper. It is static, so a newly
	 * created view can find out in `onViewCreated` that details were open.
	 */
	private static boolean backState=false;
	public static void setBackState(boolean state) {
		backState=state;
	};
	public static boolean getBackState() {
		return backState;
	}
	/**
	 * Group of the last details fragment shown, kept so that `onViewCreated` can build a new
	 * details fragment for the same group.
	 */
	private static MediaGroup selectedGroup = null;
	/**
	 * Loaded from "pref_key_sc_lib_shown" in `onCreate`, and set once the showcase has been
	 * displayed.
	 */
	private boolean showcaseShown;
	private View showcaseView;
	@Override
	public void enableActionMode() {
		super.enableActionMode();
		// Only one pane is made active: the details pane while `backState` is true, otherwise the
		// content pane, and the other pane is turned off.
		if(getBackState()){
			ActionModeFragment details = (ActionModeFragment) getChildFragmentManager()
					.findFragmentById(R.id.details_fragment);
			if(details!=null){
				details.setActive(true);
				details.enableActionMode();
			}
			PreservedFragment content = (PreservedFragment) getChildFragmentManager()
					.findFragmentById(R.id.content_fragment);
			if(content!=null)
				content.disableActionMode();
		}else{
			PreservedFragment details = (PreservedFragment) getChildFragmentManager()
					.findFragmentById(R.id.details_fragment);
			if(details!=null)
				details.disableActionMode();
			PreservedFragment content = (PreservedFragment) getChildFragmentManager()
					.findFragmentById(R.id.content_fragment);
			if(content!=null)
				content.enableActionMode();
		}
		// Home-as-up follows `backState`, so the up arrow appears only while the details pane is
		// showing.
		if (isAdded()) {
			((ActionBarActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(getBackState());
			((ActionBarActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(getBackState());
			if(!showcaseShown){
				((BaseMenuActivity)getActivity()).showShowcase(showcaseView, R.string.showcase_title_library, R.string.showcase_message_library);
				// Writing the flag means that `onCreate` of later instances reads true and skips
				// the showcase.
				MainApp.getDefaultPreferences().edit().putBoolean("pref_key_sc_lib_shown", true).apply();
				showcaseShown = true;
			}
		}
	}

	/**
	 * Switches the content pane to the fragment for `tabId`, and leaves the screen in the
	 * non-details state with `backState` false.
	 */
	public void showLibraryTab(int tabId, boolean allowAnimation) {
		// Stores the id, which `onViewCreated` reads back to reopen the same tab.
		MainApp.getDefaultPreferences().edit().putInt("pref_key_last_lib_tab", tabId).commit();
		PreservedFragment library_subfragment = null, current = null;
		FragmentManager fm = getChildFragmentManager();
		// Any details fragment is turned off before the content pane changes, because the details
		// side is being left.
		current = (ActionModeFragment) fm.findFragmentById(R.id.details_fragment);
		if(current != null){
			current.disableActionMode();
			current.requestRestore();
		}
		// Each tab gets its own tag, for example 41755 gives "library_subfragment41755", so a
		// fragment that already exists is found and reused.
		library_subfragment = (PreservedFragment) fm.findFragmentByTag(String.format("library_subfragment%d",
				Integer.valueOf(tabId)));
		FragmentTransaction t = fm.beginTransaction();
		// When no fragment exists, the id picks the class: 41756 and 41757 get a grid, 62933 gets
		// an albums fragment, and any other id gets a list. Each one receives `tabId` as its
		// loader id.
		if (library_subfragment == null) {
			Bundle b = new Bundle();

			switch (tabId) {
			case 41756:
			case 41757:
				b.putInt(LibraryListFragment.LOADER_ID_KEY, tabId);
				library_subfragment = new LibraryGridFragment();
				break;
			case 62933:
				b.putInt(AlbumsFragment.LOADER_ID_KEY, tabId);
				library_subfragment = new AlbumsFragment();
				break;
			default:
				b.putInt(LibraryListFragment.LOADER_ID_KEY, tabId);
				library_subfragment = new LibraryListFragment();
				break;
			}

			library_subfragment.setArguments(b);
			// On the first call the container is empty (`tabShown` is false), so the fragment is
			// added; after that it replaces the current one.
			if (!tabShown)
				t.add(R.id.content_fragment, library_subfragment,
						String.format("library_subfragment%d", Integer.valueOf(tabId)));
			else
				t.replace(R.id.content_fragment,
						library_subfragment, String.format("library_subfragment%d", Integer.valueOf(tabId)));
		} else
			t.replace(R.id.content_fragment, library_subfragment,
					String.format("library_subfragment%d", Integer.valueOf(tabId)));
		t.commit();
		// Coming back from details with animation allowed, the flipper turns back to the content
		// side and `ListFlipEndListener` is given the new fragment. Without the flip, the new
		// fragment is activated at once if action mode is on.
		if (getBackState() && allowAnimation) {
			FlipAnimator.flip(flipper, Animator3D.LEFT_RIGHT,
					(MainApp.deviceType.equals(DeviceType.TABLET) ? 0.25f: 0.65f), new ListFlipEndListener(this, library_subfragment), null);
			ActionModeFragment.position = 0;
		}else if(actionModeEnabled){
			library_subfragment.enableActionMode();
			library_subfragment.requestRestore();
		}
		// Any tab switch ends the details state, whichever branch ran.
		setBackState(false);
		tabShown = true;
	}
	@Override
	public void onOffsetChanged(float offset) {
	}
	
	/**
	 * Puts `frag` into the details pane and flips to it. When `show` is false the switch happens
	 * with `showNext` and no animation, which is how `onViewCreated` restores the pane.
	 */
	public void showDetails(
			ActionModeFragment frag, int position, boolean show) {
		BottomBarFragment.setButtons(getActivity(), null);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		t.replace(R.id.details_fragment, frag, "library_detailsfragment");
		t.commit();
		if (show) {
			// The fragment stays inactive during the animated flip, and `DetailsFlipEndListener`
			// receives it for the end of the flip.
			frag.setActive(false);
			FlipAnimator.flip(flipper, Animator3D.LEFT_RIGHT,
					(MainApp.deviceType.equals(DeviceType.TABLET) ? 0.25f: 0.65f), new DetailsFlipEndListener(this, frag), null);
		} else {
			flipper.showNext();
			if(actionModeEnabled){
				frag.setActive(true);
				frag.enableActionMode();
			}
		}
		// Records the group for a later restore, then turns off the content pane now hidden behind
		// the details and sets `backState`.
		selectedGroup = frag.getGroup();
		((BaseMenuActivity)getActivity()).refreshActionBar();

		PreservedFragment content = (PreservedFragment) fm.findFragmentById(R.id.content_fragment);
		if(content!=null)
		content.disableActionMode();
		setBackState(true);
	}
	@Override
	public void showTab(LibraryTab tab) {

	}
	
	@Override
	public void disableActionMode() {
		super.disableActionMode();
		PreservedFragment details = (PreservedFragment) getChildFragmentManager()
				.findFragmentById(R.id.details_fragment);
		if(details!=null)
		details.disableActionMode();
		PreservedFragment content = (PreservedFragment) getChildFragmentManager()
				.findFragmentById(R.id.content_fragment);
		if(content!=null)
		content.disableActionMode();
	}

	@Override
	public void requestRestore() {
		super.requestRestore();
	}

	/**
	 * Returns true when details were open and have been closed, and false otherwise, so the caller
	 * can fall back to its own back handling.
	 */
	public boolean closeDetails() {
		if (getBackState()) {
			PreservedFragment details = (ActionModeFragment) getChildFragmentManager()
					.findFragmentById(R.id.details_fragment);
			if (details != null)
				details.disableActionMode();
			FlipAnimator.flip(flipper, Animator3D.LEFT_RIGHT,
					(MainApp.deviceType.equals(DeviceType.TABLET) ? 0.25f: 0.65f), null, null);
			setBackState(false);
			ActionModeFragment.position = 0;
			// Runs after `backState` is cleared, so action mode goes to the content pane and
			// home-as-up is switched off.
			enableActionMode();
			getActivity().invalidateOptionsMenu();
			return true;
		}

		return false;
	}
	
	

	@Override
	public void onLibraryCategorySelected(LibraryCategory category) {
		// Maps each category to a tab id, for example ARTISTS to 41756, which `showLibraryTab`
		// sends to the grid branch.
		switch (category) {
		case ALBUMS:
			showLibraryTab(62933, true);
			break;
		case ARTISTS:
			showLibraryTab(41756, true);
			break;
		case FOLDERS:
			showLibraryTab(41759, true);
			break;
		case GENRES:
			showLibraryTab(41757, true);
			break;
		case PLAYLISTS:
			showLibraryTab(41758, true);
			break;
		case TRACKS:
			showLibraryTab(41755, true);
			break;
		}

	}
	private LibraryNavigator navigator;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		// Clearing the static here is not repeated on configuration changes, because
		// `setRetainInstance(true)` keeps this instance and `onCreate` is not called again, so
		// `backState` survives into `onViewCreated`.
		setBackState(false);
		super.onCreate(savedInstanceState);
		showcaseShown = MainApp.getDefaultPreferences().getBoolean("pref_key_sc_lib_shown", false);
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu oMenu, MenuInflater oInflater) {
		super.onCreateOptionsMenu(oMenu, oInflater);
		
		// The library menu is inflated only while this fragment is in action mode.
		if(actionModeEnabled)
			oInflater.inflate(R.menu.library_menu, oMenu);
	}

	@Override
	public View onCreateView(LayoutInflater oInflater, ViewGroup oGroup, Bundle oBundle) {
		View view = oInflater.inflate(R.layout.library, oGroup, false);
		flipper = (ViewAnimator) view.findViewById(R.id.viewFlipper);
		navigator = (LibraryNavigator) view.findViewById(R.id.navigator);
		if(navigator!=null)
		navigator.setOnLibraryCategorySelectedListener(this);
		if(!showcaseShown){
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 41755 is the fallback when no tab was saved; it is the same id used for TRACKS.
		int lastTab, preferredLibTab = 41755;
		// Read before `showLibraryTab`, because that call always resets `backState` to false.
		boolean hasDetails = getBackState();
		lastTab = MainApp.getDefaultPreferences().getInt("pref_key_last_lib_tab", preferredLibTab);
		// don't allow animation on startup
		showLibraryTab(lastTab, false);
		// then restore if needed
		if (hasDetails)
			showDetails(ActionModeFragment.newInstance(getActivity(),selectedGroup), 212, false);
		else selectedGroup = null;
	}
	@Override
	public void onSaveInstanceState(Bundle oBundle) {
		if (oBundle == null)
			oBundle = new Bundle();
		// Stores the details state under "back" before the superclass saves.
		oBundle.putBoolean("back", backState);
		super.onSaveInstanceState(oBundle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem oItem) {
		// The search item starts SearchActivity; other items go to the superclass.
		if(oItem.getItemId()==R.id.menu_item_lpsearch){
		Intent intent = new Intent(getActivity(), SearchActivity.class);
		getActivity().startActivity(intent);
		return true;
		}else return super.onOptionsItemSelected(oItem);
	}
}
