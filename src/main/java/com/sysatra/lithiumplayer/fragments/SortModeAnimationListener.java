/*
 * When the animation it is attached to ends, reorders the shared playback queue by the chosen
 * SortOrder (artist, duration, title, random or reverse). It then makes the fragment reload its
 * playlist, refreshes the action bar title and remaining time while action mode is on, and starts
 * a new animation on the list. Any other sort order leaves the queue unchanged but still reloads.
 */
package com.sysatra.lithiumplayer.fragments;

import android.support.v7.app.ActionBarActivity;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.c.a.a.a.a_2;
import com.sysatra.lithiumplayer.model.ArtistComparator;
import com.sysatra.lithiumplayer.model.DurationComparator;
import com.sysatra.lithiumplayer.model.TitleComparator;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.ui.dialogs.SortOrder;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

class SortModeAnimationListener implements Animation.AnimationListener {
	final SortOrder sortMode;
	final BasePlayListFragment fragment;
	
	SortModeAnimationListener(BasePlayListFragment fragment, SortOrder sortMode) {
		this.fragment = fragment;
		this.sortMode = sortMode;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Every queue operation is passed true, and the default case changes nothing.
		switch (sortMode) {
		case BY_ARTIST:
			PlaybackQueue.getInstance().sortBy(new ArtistComparator(), true);
			break;
		case BY_DURATION:
			PlaybackQueue.getInstance().sortBy(new DurationComparator(), true);
			break;
		case BY_TRACK:
			PlaybackQueue.getInstance().sortBy(new TitleComparator(), true);
			break;
		case RANDOM:
			PlaybackQueue.getInstance().shuffleQueue(true);
			break;
		case REVERSE:
			PlaybackQueue.getInstance().reverse(true);
			break;
		default:
			break;
		}
		fragment.needsLoad = true;
		fragment.loadPlaylist();
		// isAdded guards getActivity and getString, which need an attached fragment. Example: 12
		// tracks totalling 2700000 ms at position 300000 ms give a title built with 12 and a
		// subtitle with 2400000 ms remaining.
		if (fragment.isAdded() && fragment.actionModeEnabled) {
			((ActionBarActivity)fragment.getActivity()).getSupportActionBar()
			.setTitle(fragment.getString(R.string.genre_ntracks, PlaybackQueue.getInstance().size()));
			((ActionBarActivity)fragment.getActivity()).getSupportActionBar()
			.setSubtitle(fragment.getString(R.string.playback_time_remaining,
					TextFormatter.formatTimeLong(
							PlaybackQueue.getInstance().getTotalDuration() - LithiumMusicService.getPosition())));
		}
		// Started only after the reorder and reload, with a 300 ms duration and a decelerating
		// interpolator.
		fragment.listView.startAnimation(a_2.c(300L, new DecelerateInterpolator()));
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
