/*
 * Task that reloads, with the progress bar shown, the details fragment held by the given observer.
 */
package com.sysatra.lithiumplayer.library;

class DetailsReloadRunnable implements Runnable
{
	final DetailsMediaStoreObserver observer;


    DetailsReloadRunnable(DetailsMediaStoreObserver observer)
    {
		this.observer = observer;
	}


	@Override
	public void run()
	{
		observer.fragment.reloadWithProgress();
	}
}
