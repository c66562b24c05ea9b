package com.sysatra.lithiumplayer.views;

import android.os.Handler;
import android.os.Message;

/**
 * 
 * Marks the player as scrubbing when message 0 arrives
 * 
 */
class ScrubStartHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// Only what 0 does anything, and other messages are ignored.
		switch (msg.what) {
			case 0:
				PlayerInterface.scrubbing = true;
				// Drops any other queued 0 messages; scrubbing is already set.
				removeMessages(0);
				break;
			default:
				break;
		}
	}

}
