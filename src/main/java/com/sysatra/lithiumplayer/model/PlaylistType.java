/*
 * Lists playlist kinds, each paired with a drawable resource id that getResourceId returns; COMMON
 * carries 0 rather than a drawable.
 */
package com.sysatra.lithiumplayer.model;

import com.sysatra.lithiumplayerlite.R;

public enum PlaylistType {
	COMMON(0), 
	SPECIAL_LAST_ADDED(R.drawable.ic_action_lastadded), 
	SPECIAL_STREAMS(R.drawable.ic_action_streams), 
	SPECIAL_FAVOURITES(R.drawable.ic_action_favorite);
	
	private int resourceId = 0;

	private PlaylistType(int resourceId){
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
