package com.sysatra.lithiumplayer.library;

/**
 * Runnable that reloads the list of the observer's fragment when run.
 */
class ListReloadRunnable implements Runnable {
    final ListMediaStoreObserver host;

    ListReloadRunnable(ListMediaStoreObserver host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Runs on the UI thread, where the observer posts it.
        host.fragment.loadContent();
    }
}
