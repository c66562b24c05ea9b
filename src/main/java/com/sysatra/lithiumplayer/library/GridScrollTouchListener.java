/*
 * Touch listener for the library grid that scrolls the activity toolbar by each finger movement
 * once the grid has moved past its first item. It returns false so the grid still gets every event
 * and scrolls normally.
 */
package com.sysatra.lithiumplayer.library;

import android.view.MotionEvent;
import android.view.View;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;

class GridScrollTouchListener implements View.OnTouchListener
{
	final LibraryGridFragment fragment;
	private float lastY = 0;

	GridScrollTouchListener(LibraryGridFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				if (fragment.gridView.getFirstVisiblePosition() > 0)
					((BaseMenuActivity) fragment.getActivity()).scrollToolbarBy(lastY - event.getY());
				// Updated on every move, even while at the top, so the next delta never includes
				// older motion.
				lastY = event.getY();
				break;

			default:
				break;
		}

		return false;
	}
}
