/*
 * Runs when the fade-out of the track and artist lines ends. It writes the current track's title
 * and artist, then fades both back to full opacity over animationDuration, each with a reset
 * listener that holds the view's animator. Unlike CoverSwapAnimationListener, it leaves the album
 * line and the cover untouched.
 */
package com.sysatra.lithiumplayer.fragments;

import android.animation.Animator;
import android.view.ViewPropertyAnimator;

class TextSwapAnimatorListener implements Animator.AnimatorListener {
    final PlayerFragment playerFragment;

    TextSwapAnimatorListener(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        playerFragment.trackView.setText(playerFragment.currentTrack.getDisplayName());
        playerFragment.artistView.setText(playerFragment.currentTrack.getArtist());
        ViewPropertyAnimator trackViewAnimator = playerFragment.trackView.animate();
        ViewPropertyAnimator artistViewAnimator = playerFragment.artistView.animate();
        // cancel stops any fade still running before the new one starts. A listener still attached
        // from an earlier fade receives onAnimationCancel.
        playerFragment.trackView.animate().cancel();
        playerFragment.artistView.animate().cancel();

        playerFragment.trackView.animate().setListener(new TextSwapTrackResetListener(this, trackViewAnimator))
                .setDuration(playerFragment.animationDuration).alpha(1.0f);

        playerFragment.artistView.animate().setListener(new TextSwapArtistResetListener(this, artistViewAnimator))
                .setDuration(playerFragment.animationDuration).alpha(1.0f);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
