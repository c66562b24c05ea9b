/*
 * Returns an item background's animator to start delay 1 whenever its fade ends or is cancelled.
 * BottomNavigator reads delay 1 to mean that the background may start another fade.
 */
package com.sysatra.lithiumplayer.views.librarynavigators;

import android.animation.Animator;

class ItemAnimatorListener implements Animator.AnimatorListener {
	final BottomNavigator navigator;
	
	ItemAnimatorListener(BottomNavigator navigator){
		this.navigator = navigator;
	}
	
	@Override
	public void onAnimationStart(Animator animation){
		//DUMMY
	}
	
	@Override
	public void onAnimationEnd(Animator animation){
		// Used as a mutex for animation updates
		animation.setStartDelay(1);
	}
	
	@Override
	public void onAnimationCancel(Animator animation){
		animation.setStartDelay(1);
	}
	
	@Override
	public void onAnimationRepeat(Animator animation){
		//DUMMY
	}
}
