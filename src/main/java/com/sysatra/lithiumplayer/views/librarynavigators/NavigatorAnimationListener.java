/*
 * Keeps the navigator's list visibility in step with its layout animations. At start, a hidden
 * list is shown and faded in over 50 ms. At end, the list stays visible only while a touch session
 * is active, and the animating flag flips.
 */
package com.sysatra.lithiumplayer.views.librarynavigators;

import android.view.View;
import android.view.animation.Animation;

class NavigatorAnimationListener implements Animation.AnimationListener {
	final BottomNavigator navigator;
	
	NavigatorAnimationListener(BottomNavigator nav){
		navigator = nav;
	}
	
	@Override
    public void onAnimationStart(Animation animation) {
		if(navigator.list.getVisibility() != View.VISIBLE){
			navigator.list.setVisibility(View.VISIBLE);
			navigator.list.animate().cancel();
			navigator.list.animate().alpha(1f).setDuration(50).start();
		}
    }

	@Override
    public void onAnimationEnd(Animation animation) {
		navigator.animating = !navigator.animating;
		navigator.list.setVisibility(navigator.touchActive ? View.VISIBLE : View.GONE);
    }

	@Override
    public void onAnimationRepeat(Animation animation) {
	
    }
}
