package com.sysatra.lithiumplayer.library;

/**
 * Runnable that reloads the list of the observer's fragment when run.
 */
class RefreshRunnable implements Runnable {
    final ListMediaStoreObserver host;

    RefreshRunnable(ListMediaStoreObserver host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.fragment.loadContent();
    }
}
