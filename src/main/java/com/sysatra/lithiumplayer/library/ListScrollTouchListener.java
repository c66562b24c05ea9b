/*
 * Touch listener for the details list that scrolls the activity toolbar with the finger once the
 * list has moved past its first row. It never consumes the event, so the list keeps scrolling and
 * clicks still register.
 */
package com.sysatra.lithiumplayer.library;

import android.view.MotionEvent;
import android.view.View;

import com.sysatra.lithiumplayer.activities.BaseMenuActivity;

class ListScrollTouchListener implements View.OnTouchListener
{
	final DetailsFragment fragment;
	private float lastY = 0;

	ListScrollTouchListener(DetailsFragment fragment)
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
				if (fragment.listView.getFirstVisiblePosition() > 0)
					((BaseMenuActivity) fragment.getActivity()).scrollToolbarBy(lastY - event.getY());
				lastY = event.getY();
				break;

			default:
				break;
		}

		return false;
	}
}
