package com.sysatra.lithiumplayer.library;

/**
 * Runnable that reloads the observer fragment's album list.
 */
class ReloadRunnable implements Runnable {
    final AlbumsMediaStoreObserver host;

    ReloadRunnable(AlbumsMediaStoreObserver host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.fragment.loadAlbums();
    }
}
