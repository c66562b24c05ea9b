package com.sysatra.lithiumplayer.library;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches MediaStore for the LibraryListFragment and, on a change, reloads the list on the UI thread.
 */
class ListMediaStoreObserver extends ContentObserver {
    final LibraryListFragment fragment;

    ListMediaStoreObserver(LibraryListFragment fragment, Handler handler) {
        // The handler decides where onChange runs; posting to the UI thread below covers either
        // case.
        super(handler);
        this.fragment = fragment;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Without a handler the change arrives on a binder thread, so the work is posted to the UI
        // thread, and only while the fragment is attached.
        if (fragment.isAdded()) {
            fragment.getActivity().runOnUiThread(new ListReloadRunnable(this));
        }
    }
}
