/*
 * Makes the sidebar, album view and the three buttons' backgrounds ready the moment the reveal
 * animation starts, so they are visible while it runs. It reaches the fragment through the
 * CoverRecedeAnimationListener that created it, and its end and repeat callbacks do nothing.
 */
package com.sysatra.lithiumplayer.fragments;

import android.view.View;
import android.view.animation.Animation;

import com.sysatra.lithiumplayerlite.R;

/**
 * Shows the cover views again when the reveal animation starts.
 */
class CoverRevealAnimationListener implements Animation.AnimationListener {
	final CoverRecedeAnimationListener parent;
	
	CoverRevealAnimationListener(CoverRecedeAnimationListener parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		parent.fragment.sidebar.setVisibility(View.VISIBLE);
		// Uses the same boundless ripple background that the recede listener sets when hiding the
		// views.
		parent.fragment.tracklistButton.setBackgroundResource(R.drawable.selector_ripple_boundless);
		parent.fragment.insertNextButton.setBackgroundResource(R.drawable.selector_ripple_boundless);
		parent.fragment.insertEndButton.setBackgroundResource(R.drawable.selector_ripple_boundless);
		parent.fragment.albumView.setVisibility(View.VISIBLE);
	}
	
}
