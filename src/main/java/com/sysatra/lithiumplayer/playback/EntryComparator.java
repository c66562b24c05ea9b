/*
 * Sorts play-count entries so the highest count comes first.
 */
package com.sysatra.lithiumplayer.playback;

import java.util.Comparator;

class EntryComparator implements Comparator {

	final FavouritesManager owner;

	EntryComparator(FavouritesManager owner) {
		this.owner = owner;
	}

	public int compareDescending(PlayCountEntry lhs, PlayCountEntry rhs) {
		// lhs 7, rhs 3 gives -4, so lhs sorts before rhs.
		return rhs.count - lhs.count;
	}

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareDescending((PlayCountEntry) lhs, (PlayCountEntry) rhs);
	}

}
