package com.sysatra.lithiumplayer.util;

/**
 * Enum to define gesture actions
 * 
 */
public enum GestureType {
	/**
	 * The names are stored as gesture entry names, so renaming a constant orphans the gestures
	 * already saved under it.
	 */
	UNKNOWN, 
	PLAYPAUSE, 
	NEXT, 
	PREV, 
	RANDOM
}
