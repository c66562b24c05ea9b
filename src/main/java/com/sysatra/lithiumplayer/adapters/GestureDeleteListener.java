/*
 * Removes one gesture when its row's delete button is tapped: first from the GestureAdapter, then
 * from the GestureManager store by target and gesture.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;

import com.sysatra.lithiumplayer.ui.gestures.GestureItem;
import com.sysatra.lithiumplayer.util.GestureManager;

class GestureDeleteListener implements View.OnClickListener {
	final GestureAdapter adapter;
	final GestureItem gesture;
	
	GestureDeleteListener(GestureAdapter adapter, GestureItem gesture) {
		this.adapter = adapter;
		this.gesture = gesture;
	}
	
	@Override
	public void onClick(View v) {
		adapter.remove(gesture);
		
		GestureManager.getInstance().removeGesture(gesture.target, gesture.gesture);
	}
}
