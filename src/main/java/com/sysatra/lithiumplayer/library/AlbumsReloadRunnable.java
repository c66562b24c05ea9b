/*
 * Reloads the albums of the observer's fragment when run, by calling its loadAlbums.
 */
package com.sysatra.lithiumplayer.library;

class AlbumsReloadRunnable implements Runnable {
    final AlbumsMediaStoreObserver host;

    AlbumsReloadRunnable(AlbumsMediaStoreObserver host) {
        this.host = host;
    }

    @Override
    public void run() {
        this.host.fragment.loadAlbums();
    }
}
