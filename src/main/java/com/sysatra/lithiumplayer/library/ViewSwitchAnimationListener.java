/*
 * Middle step of the artist view switch. When the first list animation ends, it flips the
 * LibraryAdapter between grouped and ungrouped rows, stores the new state in ThemedSettings and
 * starts a second animation whose end rebuilds the menu.
 */
package com.sysatra.lithiumplayer.library;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.c.a.a.a.a_2;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.adapters.LibraryAdapter;

class ViewSwitchAnimationListener implements Animation.AnimationListener
{
	final ViewSwitchMenuListener menuListener;


    ViewSwitchAnimationListener(ViewSwitchMenuListener menuListener)
    {
		this.menuListener = menuListener;
	}


	@Override
	public void onAnimationEnd(Animation animation)
	{
		// The cast holds because the switch item exists only for artist details, where
		// populateList builds a LibraryAdapter.
		boolean isDisplayed = !((LibraryAdapter) menuListener.fragment.adapter).isGrouped();
		// Stored before the adapter changes, so the rebuilt menu reads the new state.
		ThemedSettings.getInstance().setSingleArtistCollapse(isDisplayed);
		((LibraryAdapter) menuListener.fragment.adapter).setGrouped(isDisplayed);

		Animation loadInAnimation = a_2.a(300L, new DecelerateInterpolator());
		loadInAnimation.setAnimationListener(new InvalidateMenuAnimationListener(this));
		menuListener.fragment.listView.startAnimation(loadInAnimation);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
