/*
 * Last step of the artist view switch: once the second list animation ends, it rebuilds the
 * options menu so the switch item shows the new mode and is created again enabled.
 */
package com.sysatra.lithiumplayer.library;

import android.view.animation.Animation;

class InvalidateMenuAnimationListener implements Animation.AnimationListener
{
	final ViewSwitchAnimationListener animationListener;


    InvalidateMenuAnimationListener(ViewSwitchAnimationListener animationListener)
    {
		this.animationListener = animationListener;
	}


	@Override
	public void onAnimationEnd(Animation animation)
	{
		animationListener.menuListener.fragment.getActivity().invalidateOptionsMenu();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
