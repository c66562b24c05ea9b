/*
 * Checked exception for too-short gestures; its message quotes the minimum length at the time it
 * is built, and it keeps the manager that threw it.
 */
package com.sysatra.lithiumplayer.util;

public class GestureTooShortException extends Exception {

	final GestureManager manager;
	
	public GestureTooShortException(GestureManager manager) {
		super("Gesture is too short. Minimum is " + GestureManager.minLength);
		this.manager = manager;
	}
}
