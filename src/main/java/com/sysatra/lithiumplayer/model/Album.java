/*
 * Holds an album read from a MediaStore album cursor row, keeping its artist, song count, artwork
 * path and a list of ids. Rows become albums through fromCursor. When MediaCollection meets
 * another album with the same hash code, it calls merge, which appends that album's first id to
 * this one. Equality and hashing both use the trimmed artist-plus-name string, so rows for the
 * same artist and album name collapse into one entry.
 */
package com.sysatra.lithiumplayer.model;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album extends MediaItem implements Serializable {

	/**
	 * Ids are stored as boxed Long values; addTrackId keeps them in insertion order with no
	 * duplicates.
	 */
	protected List trackIds = new ArrayList();
	protected String artist;
	protected int songCount;

	protected String artworkPath;

	public Album() {
		super(MediaType.ALBUM);
	}

	public static Album fromCursor(Cursor c) {
		Album item = null;
		if (c != null) {
			item = new Album();
			item.name = c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM));
			item.artworkPath = c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));
			item.artist = c.getString(c.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));
			item.songCount = c.getInt(c.getColumnIndex(MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS));
			// The row's album _ID becomes the first list entry, so getFirstTrackId returns it for
			// an album built from a single row.
			item.addTrackId(c.getLong(c.getColumnIndex(MediaStore.Audio.Albums._ID)));
		}
		return item;
	}

	public List getTrackIds() {
		return trackIds;
	}

	public void addTrackId(long trackId) {
		if (!trackIds.contains(trackId)) {
			this.trackIds.add(trackId);
		}
	}

	@Override
	public void merge(MediaItem otherItem) {
		if (otherItem.getType().equals(MediaType.ALBUM)) {
			Album otherAlbum = (Album) otherItem;
			this.addTrackId(((Long) otherAlbum.getTrackIds().get(0)).longValue());
		}
	}

	public long getFirstTrackId() {
		// Returns -1 when the list is empty.
		return trackIds.size() == 0 ? -1 : ((Long) trackIds.get(0)).longValue();
	}

	public String getArtist() {
		return artist;
	}

	@Override
	public boolean equals(Object another) {
		Album anotherAlbum = (Album) another;
		String one = (anotherAlbum.getArtist() + anotherAlbum.getDisplayName()).trim();
		String two = (getArtist() + getDisplayName()).trim();
		return one.equals(two);
	}

	@Override
	public int hashCode() {
		// Matches equals, so equal albums share a key. Example: artist "A" and name "B " give "AB
		// " trimmed to "AB".
		return (getArtist() + getDisplayName()).trim().hashCode();
	}

}
