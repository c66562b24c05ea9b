// Stand-in for an animation-factory helper that the app calls under the shrunk name
// com.c.a.a.a.a_2 and that no published library provides under that name. Each method builds a
// plain android.view.animation object the way its callers use it: a slide out of the view's
// parent followed by a slide back in from the same side, and a fade in or out after a delay.
package com.c.a.a.a;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public class a_2 {

	/** Slides the view in from the left edge of its parent. */
	public static Animation a(long duration, Interpolator interpolator) {
		return slide(-1.0f, 0.0f, duration, interpolator);
	}

	/** Slides the view out past the right edge of its parent; it stays out when done. */
	public static Animation b(long duration, Interpolator interpolator) {
		Animation animation = slide(0.0f, 1.0f, duration, interpolator);
		animation.setFillAfter(true);
		return animation;
	}

	/** Slides the view in from the right edge of its parent. */
	public static Animation c(long duration, Interpolator interpolator) {
		return slide(1.0f, 0.0f, duration, interpolator);
	}

	/** Slides the view out past the left edge of its parent; it stays out when done. */
	public static Animation d(long duration, Interpolator interpolator) {
		Animation animation = slide(0.0f, -1.0f, duration, interpolator);
		animation.setFillAfter(true);
		return animation;
	}

	/** Fades the view in over duration ms, starting after delay ms. */
	public static Animation a(long duration, long delay) {
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		return animation;
	}

	/** Fades the view out over duration ms, starting after delay ms; it stays hidden when done. */
	public static Animation b(long duration, long delay) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		animation.setFillAfter(true);
		return animation;
	}

	private static Animation slide(float fromX, float toX, long duration, Interpolator interpolator) {
		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator);
		return animation;
	}
}
