/*
 * Defines a class with no fields or behaviour beyond its no-argument constructor.
 */
package com.sysatra.lithiumplayer.model;

public class EmptyMarker {

	public EmptyMarker() {
	}
}
