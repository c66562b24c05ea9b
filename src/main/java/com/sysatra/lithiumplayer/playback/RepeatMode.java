/*
 * Queue repeat setting: off, whole queue, or current track.
 */
package com.sysatra.lithiumplayer.playback;

public enum RepeatMode {
	
	OFF,
	ALL,
	ONE;
}
