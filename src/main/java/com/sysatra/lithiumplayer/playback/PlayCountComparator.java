/*
 * Orders tracks by play count, highest first, using the map it holds; ids not in the map count as
 * 0. With counts 3 for A and 1 for B, compare(A, B) = 1 - 3 = -2, so A sorts first.
 */
package com.sysatra.lithiumplayer.playback;

import android.util.SparseIntArray;

import com.sysatra.lithiumplayer.model.Track;

import java.util.Comparator;

class PlayCountComparator implements Comparator{

	SparseIntArray counts;
	final FavouritesManager owner;

	public PlayCountComparator(final FavouritesManager owner, final SparseIntArray counts) {
		super();
		this.owner = owner;
		this.counts = counts;
	}

	public int compareTracks(final Track track1, final Track track2) {
		final int count2 = counts.get((int) track2.getAudioId(), 0);
		final int count1 = counts.get((int) track1.getAudioId(), 0);
		return count2 - count1;
	}

	public void setCounts(final SparseIntArray counts) {
		this.counts = counts;
	}


	@Override
	public int compare(final Object lhs, final Object rhs) {
		return compareTracks((Track) lhs, (Track) rhs);
	}
}
