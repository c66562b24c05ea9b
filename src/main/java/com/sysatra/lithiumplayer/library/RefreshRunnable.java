package com.sysatra.lithiumplayer.library;

/**
 * Runnable that reloads the list of the observer's fragment when run.
 */
class RefreshRunnable implements Runnable {
    final MediaStoreObserver2 host;

    RefreshRunnable(MediaStoreObserver2 host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.fragment.loadContent();
    }
}
