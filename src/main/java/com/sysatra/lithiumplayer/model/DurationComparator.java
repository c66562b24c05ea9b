/*
 * Orders tracks by their numeric duration.
 */
package com.sysatra.lithiumplayer.model;

import java.util.Comparator;

/**
 * Compares tracks by their durations.
 */
public class DurationComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByDuration((Track) lhs, (Track) rhs);
	}
	
	public int compareByDuration(Track t1, Track t2){
		int result = 0;
		// Only the first track's duration text is checked. When it is null the pair counts as
		// equal; otherwise Long.compare of the durations decides.
		if (t1.getDurationText()!=null){
			result = Long.compare(t1.getDuration(), t2.getDuration());
		}
		return result;
	}

}
