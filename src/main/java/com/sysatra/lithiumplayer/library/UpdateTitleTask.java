package com.sysatra.lithiumplayer.library;

/**
 * Refreshes the action bar through the owning observer's fragment, for example when posted as a
 * Runnable.
 */
class UpdateTitleTask implements Runnable {
    
    final MediaStoreObserver owner;

    UpdateTitleTask(MediaStoreObserver ref) {
        owner = ref;
    } 

    @Override
    public void run( ) {
        owner.fragment.updateTitle();
    }
}
