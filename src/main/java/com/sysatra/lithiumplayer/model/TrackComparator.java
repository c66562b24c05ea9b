package com.sysatra.lithiumplayer.model;

import android.provider.MediaStore;

import java.util.Comparator;

/**
 * Orders tracks by album, then track number, then title.
 */
public class TrackComparator implements Comparator{

	@Override
	public int compare(Object lhs, Object rhs) {
		return compareTracks((Track)lhs, (Track)rhs);
	}
	
	/**
	 * The first non-zero of the album, track number and title results decides. Example: album 0,
	 * number -2, title 5 gives -2.
	 */
	public int compareTracks(Track t1, Track t2){
		int resultByAlbum = 0;
		if (t1.getAlbum()!=null){
			if(t2.getAlbum()!=null){
				resultByAlbum = MediaStore.Audio.keyFor(t1.getAlbum()).compareTo(MediaStore.Audio.keyFor(t2.getAlbum()));
			}
		}
		
		int resultByNumber = (t1.getTrackNumber()-t2.getTrackNumber());
		int resultByTitle = 0;
		if (t1.getDisplayName()!=null && t2.getDisplayName()!=null){
			resultByTitle = MediaStore.Audio.keyFor(t1.getDisplayName()).compareTo(MediaStore.Audio.keyFor(t2.getDisplayName()));
		}
		int result = resultByAlbum != 0 ? resultByAlbum : (resultByNumber != 0 ? resultByNumber : resultByTitle);
		return result;
	}

}
