package com.sysatra.lithiumplayer.model;

import java.util.Comparator;

/**
 * Compares tracks by getDurationText as plain strings.
 */
public class PathComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByPath((Track) lhs, (Track) rhs);
	}
	
	/**
	 * Returns 0 when t1 has no duration text.
	 */
	public int compareByPath(Track t1, Track t2){
		int result = 0;
		if (t1.getDurationText()!=null){
			result = t1.getDurationText().compareTo(t2.getDurationText());
		}
		return result;
	}

}
