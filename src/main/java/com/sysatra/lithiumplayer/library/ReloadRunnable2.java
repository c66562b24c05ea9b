package com.sysatra.lithiumplayer.library;

/**
 * Posted by the content observer to reload the detail list.
 */
class ReloadRunnable2 implements Runnable
{
	final MediaStoreObserver3 observer;


    ReloadRunnable2(MediaStoreObserver3 observer)
    {
		this.observer = observer;
	}


	@Override
	public void run()
	{
		observer.fragment.loadContent2();
	}
}
