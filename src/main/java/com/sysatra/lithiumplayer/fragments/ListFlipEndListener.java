package com.sysatra.lithiumplayer.fragments;

import android.view.animation.Animation;

import com.sysatra.lithiumplayer.group.PreservedFragment;

/**
 * End of the flip back from details to the list face: the new list child gets action mode, as in
 * LibraryFragment.showLibraryTab's path without animation.
 */
class ListFlipEndListener implements Animation.AnimationListener {
	final LibraryFragment fragment;
	final PreservedFragment child;

	ListFlipEndListener(LibraryFragment fragment, PreservedFragment child) {
		this.fragment = fragment;
		this.child = child;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A null child is skipped. The flag is read when the flip back ends, so turning action
		// mode off during the flip leaves the child untouched.
		if (fragment.actionModeEnabled && child != null) {
			child.enableActionMode();
			child.requestRestore();
		}
	}
}
