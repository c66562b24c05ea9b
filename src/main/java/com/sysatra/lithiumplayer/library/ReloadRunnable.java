package com.sysatra.lithiumplayer.library;

/**
 * Runnable that reloads the observer fragment's album list.
 */
class ReloadRunnable implements Runnable {
    final MediaStoreObserver4 host;

    ReloadRunnable(MediaStoreObserver4 host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.fragment.loadAlbums();
    }
}
