/*
 * Holds an artist read from a MediaStore artist cursor row: its name, album and track counts, and
 * a list of ids seeded with the row's _ID. When MediaCollection meets another artist with the same
 * hash code, it calls merge, which appends that artist's first id and adds its counts to these.
 * Example: counts of 2 albums and 10 tracks merged with 1 and 4 give 3 and 14.
 */
package com.sysatra.lithiumplayer.model;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Artist extends MediaItem implements Serializable {

	/**
	 * Holds boxed Long ids in insertion order with no duplicates; getFirstTrackId returns -1 when
	 * the list is empty.
	 */
	protected ArrayList trackIds = new ArrayList();
	protected int albumCount;
	protected int trackCount;

	public Artist() {
		super(MediaType.ARTIST);
	}

	public static Artist fromCursor(Cursor c) {
		Artist item = null;
		if (c != null) {
			item = new Artist();
			item.name = c.getString(c.getColumnIndex(MediaStore.Audio.ArtistColumns.ARTIST));
			item.albumCount = c.getInt(c.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS));
			item.trackCount = c.getInt(c.getColumnIndex(MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS));
			item.addTrackId(c.getLong(c.getColumnIndex(MediaStore.Audio.Artists._ID)));
		}
		return item;
	}

	public List getTrackIds() {
		return trackIds;
	}

	public void addTrackId(long trackId) {
		if (!trackIds.contains(trackId)) {
			trackIds.add(Long.valueOf(trackId));
		}
	}

	@Override
	public void merge(MediaItem otherItem) {
		if (otherItem.getType().equals(MediaType.ARTIST)) {
			Artist otherArtist = (Artist) otherItem;
			addTrackId(((Long) otherArtist.getTrackIds().get(0)).longValue());
			albumCount += otherArtist.getAlbumCount();
			trackCount += otherArtist.getTrackCount();
		}
	}

	public long getFirstTrackId() {
		return trackIds.size() == 0 ? -1 : ((Long) trackIds.get(0)).longValue();
	}

	public int getAlbumCount() {
		return albumCount;
	}

	public int getTrackCount() {
		return trackCount;
	}
	@Override
	public boolean equals(Object another) {
		Artist anotherArtist = (Artist) another;
		return anotherArtist.getDisplayName().trim().equals(getDisplayName().trim());
	}
	@Override
	public int hashCode() {
		// Matches equals, which also uses only the trimmed display name, so names that differ only
		// in leading or trailing spaces count as the same artist.
		return getDisplayName().trim().hashCode();
	}
	
}
