// Stand-in for an animation-factory helper (com.library.android.animation.util) that no published
// library provides. It builds the plain android.view.animation fades that OnScreenVolumeControls
// plays on its background: in when a drag starts, out when it ends.
package com.library.android.animation.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class AnimationFactory {

	/** Fades the view in over duration ms, starting after delay ms. */
	public static Animation createInAnimation(long duration, long delay) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		return animation;
	}

	/** Fades the view out over duration ms, starting after delay ms; it stays hidden when done. */
	public static Animation createOutAnimation(long duration, long delay) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		animation.setFillAfter(true);
		return animation;
	}
}
