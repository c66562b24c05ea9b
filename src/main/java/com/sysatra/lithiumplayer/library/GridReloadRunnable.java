package com.sysatra.lithiumplayer.library;

/**
 * Reloads the grid of the owning observer's fragment, posted as a Runnable.
 */
class GridReloadRunnable implements Runnable {
    
    final GridMediaStoreObserver owner;

    GridReloadRunnable(GridMediaStoreObserver ref) {
        owner = ref;
    } 

    @Override
    public void run( ) {
        // Runs on the UI thread, where the observer posts it.
        owner.fragment.loadContent();
    }
}
