/*
 * Attached to the artist line's fade-in by CoverSwapAnimationListener. When that fade ends or is
 * cancelled, it sets the artist view's animator duration to the value that the animator captured
 * at construction reports. Start and repeat events are ignored.
 */
package com.sysatra.lithiumplayer.fragments;

import android.animation.Animator;
import android.view.ViewPropertyAnimator;

class CoverSwapArtistResetListener implements Animator.AnimatorListener {
    final ViewPropertyAnimator animator;
    final CoverSwapAnimationListener owner;

    CoverSwapArtistResetListener(CoverSwapAnimationListener listener, ViewPropertyAnimator viewPropertyAnimator) {
        owner = listener;
        animator = viewPropertyAnimator;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Cancel and end do the same work, so the duration is set whichever way the fade stops.
        owner.playerFragment.artistView.animate().setDuration(animator.getDuration());
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.playerFragment.artistView.animate().setDuration(animator.getDuration());
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }
}
