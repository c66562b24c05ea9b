/*
 * Flips PlayerFragment.coverReceded when the cover animation ends, saves the new value, then shows
 * or hides the sidebar and album views. actionPending is true from the animation's start until its
 * end. When the cover has just receded, a CoverRevealAnimationListener makes the views visible as
 * the sidebar's animation begins.
 */
package com.sysatra.lithiumplayer.fragments;

import android.view.View;
import android.view.animation.Animation;

import com.c.a.a.a.a_2;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayerlite.R;

/**
 * Toggles and stores the receded state of the cover when its animation ends,
 * and animates the cover views in or out accordingly.
 */
class CoverRecedeAnimationListener implements Animation.AnimationListener {
	final PlayerFragment fragment;
	
	CoverRecedeAnimationListener(PlayerFragment parent) {
		this.fragment = parent;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flag is static, so every PlayerFragment sees it; saving it under this key lets it be
		// read back later.
		PlayerFragment.coverReceded = !PlayerFragment.coverReceded;
		MainApp.getDefaultPreferences().edit()
			.putBoolean("pref_key_player_fragment_cover_receded", PlayerFragment.coverReceded)
			.apply();
		// After the flip, true means the cover has just receded, so the sidebar and album view are
		// animated in.
		if (PlayerFragment.coverReceded) {
			Animation in = a_2.a(fragment.getResources().getInteger(R.integer.duration_cover_recede), 0L);
			in.setAnimationListener(new CoverRevealAnimationListener(this));
			
			fragment.sidebar.startAnimation(in);
			fragment.albumView.startAnimation(a_2.a(fragment.getResources().getInteger(R.integer.duration_cover_recede), 0L));
		} else {
			// When the cover returns, the sidebar and album view are hidden and the three buttons
			// get the boundless ripple background.
			fragment.sidebar.setVisibility(View.GONE);
			fragment.tracklistButton.setBackgroundResource(R.drawable.selector_ripple_boundless);
			fragment.insertNextButton.setBackgroundResource(R.drawable.selector_ripple_boundless);
			fragment.insertEndButton.setBackgroundResource(R.drawable.selector_ripple_boundless);
			fragment.albumView.setVisibility(View.GONE);
		}
		fragment.actionPending = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		fragment.actionPending = true;
		// This runs before the flip in onAnimationEnd, so true here means the cover is coming
		// back, and the sidebar and album view animate alongside it.
		if (PlayerFragment.coverReceded) {
			Animation out = a_2.b(fragment.getResources().getInteger(R.integer.duration_cover_recede), 0L);
			
			fragment.sidebar.startAnimation(out);
			fragment.albumView.startAnimation(a_2.b(fragment.getResources().getInteger(R.integer.duration_cover_recede), 0L));
		}
	}

}
