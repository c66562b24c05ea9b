package com.sysatra.lithiumplayer.model;

import android.provider.MediaStore;

import java.util.Comparator;

/**
 * Orders tracks by artist key.
 */
public class ArtistComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareByArtist((Track) lhs, (Track) rhs);
	}
	
	/**
	 * A track without an artist sorts before every track with one.
	 */
	public int compareByArtist(Track t1, Track t2){
		int result = 0;
		if (t1.getArtist()!=null && t2.getArtist()!=null){
			// keyFor ignores case and leading articles, so the order follows MediaStore artist
			// keys rather than raw strings.
			result = MediaStore.Audio.keyFor(t1.getArtist()).compareTo(MediaStore.Audio.keyFor(t2.getArtist()));
		} else {
			// Two artist-less tracks give 0 - 0 = 0. Missing against present gives -1.
			result = (t1.getArtist()!=null ? 1 : 0) - (t2.getArtist()!=null ? 1 : 0);
		}
		return result;
	}

}
