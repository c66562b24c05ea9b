package com.sysatra.lithiumplayer.views;

/**
 * Callbacks of the player wheel (PlayerInterface): taps, swipes and seeks on the ring.
 */
public interface PlayerInterfaceListener {
	/** A seek to the given position in milliseconds, from a touch on the ring or a scrub. */
	void onSeek(int positionMs);

	/** All touch state went back to idle (every ACTION_UP). */
	void onReset();

	/** The centre icon was tapped while a crossfade runs. */
	void onTapWhileFading();

	/** The centre icon was tapped. */
	void onPlayPauseTap();

	/** The centre icon was swiped to the right far enough. */
	void onSwipeRight();

	/** The centre icon was swiped to the left far enough. */
	void onSwipeLeft();

	/** The centre icon is being dragged sideways. */
	void onHorizontalDrag();
}
