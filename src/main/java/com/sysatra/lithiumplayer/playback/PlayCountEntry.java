/*
 * Pairs an audio id with its play count so FavouritesManager can sort entries.
 */
package com.sysatra.lithiumplayer.playback;

class PlayCountEntry {

	public int id;
	public int count;
	final FavouritesManager owner;

	public PlayCountEntry(final FavouritesManager owner, final int id, final int count) {
		this.owner = owner;
		this.count = count;
		this.id = id;
	}

}
