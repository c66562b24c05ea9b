package com.sysatra.lithiumplayer.library;

/**
 * Posted by the content observer to reload the detail list.
 */
class ReloadRunnable2 implements Runnable
{
	final DetailsMediaStoreObserver observer;


    ReloadRunnable2(DetailsMediaStoreObserver observer)
    {
		this.observer = observer;
	}


	@Override
	public void run()
	{
		observer.fragment.loadContent2();
	}
}
