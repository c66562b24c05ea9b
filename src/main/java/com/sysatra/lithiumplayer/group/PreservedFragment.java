/*
 * Base fragment with the argument keys its subclasses share, an action-mode switch and a restore
 * flag. ActionModeFragment checks the switch before handling menu items. requestRestore sets the
 * flag, and every onResume clears it.
 */
package com.sysatra.lithiumplayer.group;

import android.support.v4.app.Fragment;

import com.sysatra.lithiumplayer.base.FragmentEvent;

public abstract class PreservedFragment extends Fragment {
    /**
     * Each key is prefixed with this class's simple name, which keeps it apart from other keys in
     * the same bundle.
     */
    public static final String KEY_TYPE = PreservedFragment.class.getSimpleName() + ".key_preserver_type";
    public static final String KEY_ID = PreservedFragment.class.getSimpleName() + ".key_preserver_id";
    public static final String KEY_IDS = PreservedFragment.class.getSimpleName() + ".key_preserver_ids";
    public static final String KEY_TITLE = PreservedFragment.class.getSimpleName() + ".key_preserver_title";
    public static final String KEY_PLAYLIST_TYPE = PreservedFragment.class.getSimpleName() + ".key_preserver_playlist_title";

    /**
     * While this is false, ActionModeFragment.onOptionsItemSelected passes every item to the
     * superclass.
     */
    public boolean actionModeEnabled = false;
    protected boolean restoreNeeded;

    public PreservedFragment() {
        super();
        setHasOptionsMenu(true);
    }

    public void enableActionMode() {
        actionModeEnabled = true;
    }

    public void disableActionMode() {
        actionModeEnabled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restore requested before a resume is cleared here, so the flag lasts only until the
        // next onResume.
        restoreNeeded = false;
    }

    public void requestRestore() {
        restoreNeeded = true;
    }

    public abstract void showTab(LibraryTab tab);

    /**
     * Events from the host activity; fragments that react to one override this.
     */
    public void onFragmentEvent(FragmentEvent event) {
    }
}
