/*
 * Supplies a three-page pager: position 0 is the library, 1 the player and 2 the playlist
 * fragment. For each page it first looks for a fragment already placed in the activity's layout
 * under the matching id and reuses it, so a layout that declares these fragments does not get a
 * second copy. Only when none is found is a new one created, with an empty argument bundle.
 */
package com.sysatra.lithiumplayer.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.sysatra.lithiumplayer.fragments.BasePlayListFragment;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.fragments.PlayerFragment;
import com.sysatra.lithiumplayer.views.TabletAwarePagerAdapter;
import com.sysatra.lithiumplayerlite.R;

class LibraryPagerAdapter extends TabletAwarePagerAdapter {
    final AbstractPagerActivity activity;

    public LibraryPagerAdapter(final AbstractPagerActivity activity, final FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(final int position) {
        Fragment fragment = null;
        final Bundle bundle = new Bundle();
        // Positions outside 0 to 2 match no case and return null; getCount keeps the pager inside
        // that range.
        switch (position) {
            case 0:
                fragment = activity.getSupportFragmentManager().findFragmentById(R.id.libraryFragment);
                if (fragment == null) {
                    fragment = new LibraryFragment();
                    fragment.setArguments(bundle);
                }
                break;
            case 1:
                fragment = activity.getSupportFragmentManager().findFragmentById(R.id.playerFragment);
                if (fragment == null) {
                    fragment = new PlayerFragment();
                    fragment.setArguments(bundle);
                }
                break;
            case 2:
                fragment = activity.getSupportFragmentManager().findFragmentById(R.id.playlistFragment);
                if (fragment == null) {
                    fragment = new BasePlayListFragment();
                    fragment.setArguments(bundle);
                }
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the number of cases in getItem.
        return 3;
    }
}
