/*
 * Completes a fade-out started by BottomBarFragment.hide: whether the animation ends or is
 * cancelled, the container becomes GONE so it no longer takes layout space, and on a normal end
 * alpha is also pinned at 0.
 */
package com.sysatra.lithiumplayer.ui.bottombar;

import android.animation.Animator;
import android.view.View;

class BottomBarHideListener implements Animator.AnimatorListener {
    final BottomBarFragment fragment;

    BottomBarHideListener(BottomBarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        this.fragment.container.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.fragment.container.setAlpha(0.0F);
        this.fragment.container.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
