package com.sysatra.lithiumplayer.fragments;

import android.view.animation.Animation;

import com.sysatra.lithiumplayer.group.ActionModeFragment;

/**
 * End of the flip to the details face: the details child is activated and gets action mode, as in
 * LibraryFragment.showDetails's path without animation.
 */
class DetailsFlipEndListener implements Animation.AnimationListener {
	final LibraryFragment fragment;
	final ActionModeFragment details;

	DetailsFlipEndListener(LibraryFragment fragment, ActionModeFragment details) {
		this.fragment = fragment;
		this.details = details;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is read when the flip ends, not when it starts. If action mode was turned off
		// during the flip, the details child stays inactive.
		if (fragment.actionModeEnabled) {
			details.setActive(true);
			details.enableActionMode();
		}
	}
}
