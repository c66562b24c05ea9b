// Stand-in for an animation-factory helper (com.library.android.animation.util) that no published
// library provides. It builds the plain android.view.animation fades that OnScreenVolumeControls
// plays on its background: in when a drag starts, out when it ends. The fades are those of the
// stand-in com.c.a.a.a.a_2, the same helper under its shrunk name.
package com.library.android.animation.util;

import android.view.animation.Animation;

import com.c.a.a.a.a_2;

public class AnimationFactory {

	/** Fades the view in over duration ms, starting after delay ms. */
	public static Animation createInAnimation(long duration, long delay) {
		return a_2.a(duration, delay);
	}

	/** Fades the view out over duration ms, starting after delay ms; it stays hidden when done. */
	public static Animation createOutAnimation(long duration, long delay) {
		return a_2.b(duration, delay);
	}
}
