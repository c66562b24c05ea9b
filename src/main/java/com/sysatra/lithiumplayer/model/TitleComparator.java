/*
 * Orders tracks by the MediaStore key of their display names.
 */
package com.sysatra.lithiumplayer.model;

import android.provider.MediaStore;

import java.util.Comparator;

public class TitleComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByTitle((Track) lhs, (Track) rhs);
	}
	
	public int compareByTitle(Track t1, Track t2){
		int result = 0;
		// A null track or a null display name on either side makes the pair compare as equal.
		if (t1!=null && t2!=null){
			if(t1.getDisplayName()!=null && t2.getDisplayName()!=null){
				result = MediaStore.Audio.keyFor(t1.getDisplayName()).compareTo(MediaStore.Audio.keyFor(t2.getDisplayName()));
			}
		}
		return result;
	}

}
