/*
 * Handles the artist view-switch menu item by starting an animation on the details list; the
 * listener chain then switches grouping and rebuilds the menu.
 */
package com.sysatra.lithiumplayer.library;

import android.view.MenuItem;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.c.a.a.a.a_2;

class ViewSwitchMenuListener implements MenuItem.OnMenuItemClickListener
{
	final DetailsFragment fragment;


    ViewSwitchMenuListener(DetailsFragment fragment)
    {
		this.fragment = fragment;
	}


	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Disabled so repeated taps cannot start overlapping switches; rebuilding the menu later
		// recreates the item.
		item.setEnabled(false);

		if (fragment.listView != null)
		{
			Animation fadeOutAnimation = a_2.d(300L, new AccelerateInterpolator());
			fadeOutAnimation.setAnimationListener(new ViewSwitchAnimationListener(this));
			fragment.listView.startAnimation(fadeOutAnimation);
			return true;
		}

		// Without a list no animation runs, and false leaves the click unhandled.
		return false;
	}
}
