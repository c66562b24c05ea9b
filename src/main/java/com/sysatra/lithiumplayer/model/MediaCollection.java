/*
 * Turns a cursor of MediaStore or folder rows into an ordered set of MediaItems of one type, keyed
 * by each item's hashCode. fromCursor dispatches on the type to a reader. The reader walks every
 * row through that type's fromCursor and closes the cursor. add calls merge on the stored item
 * when a key is already present, which is how Album and Artist rows with equal keys combine.
 * addAll replaces the stored item instead.
 */
package com.sysatra.lithiumplayer.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaCollection {

	/**
	 * Keys are Integer hash codes. LinkedHashMap keeps first-insertion order for getItem and
	 * getItems.
	 */
	private LinkedHashMap	items;
	private MediaType		type;

	public MediaCollection(MediaType type) {
		// Creates the map at construction, so items is non-null from the start.
		addAll(new ArrayList());
		this.type = type;
	}

	private static MediaCollection tracksFromCursor(Cursor c) {
		MediaCollection list = new MediaCollection(MediaType.TRACK);
		// If moveToFirst returns false the cursor is empty, and an empty collection comes back.
		if (c != null && c.moveToFirst()) {
			try {
				do {
					list.add(Track.fromCursor(c));
				} while (c.moveToNext());
			} finally {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;

	}

	public static MediaCollection fromCursor(Cursor cursor, MediaType type) {
		MediaCollection list = null;
		switch (type) {
			case ALBUM:
				list = albumsFromCursor(cursor);
			break;
			case ARTIST:
				list = artistsFromCursor(cursor);
			break;
			case PLAYLIST:
				list = playlistsFromCursor(cursor);
			break;
			case TRACK:
				list = tracksFromCursor(cursor);
			break;
			case GENRE:
				list = genresFromCursor(cursor);
			break;
			case FOLDER:
				list = foldersFromCursor(cursor);
			break;
			// UNDEF, SECTION_HEADER and STREAM leave list null, so callers get null for those
			// types.
			default:
			break;
		}
		// The readers close the cursor in their finally blocks only when it had rows. This closes
		// it for empty cursors and for the types that have no reader.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	private static MediaCollection genresFromCursor(Cursor c) {
		MediaCollection list = new MediaCollection(MediaType.GENRE);
		if (c != null && c.moveToFirst()) {
			try {
				do {
					list.add(Genre.fromCursor(c));
				} while (c.moveToNext());
			} finally {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}

	private static MediaCollection artistsFromCursor(Cursor c) {
		MediaCollection list = new MediaCollection(MediaType.ARTIST);
		if (c != null && c.moveToFirst()) {
			try {
				do {
					list.add(Artist.fromCursor(c));
				} while (c.moveToNext());
			} finally {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}

	private static MediaCollection albumsFromCursor(Cursor c) {
		MediaCollection list = new MediaCollection(MediaType.ALBUM);
		if (c != null && c.moveToFirst()) {
			try {
				do {
					list.add(Album.fromCursor(c));
				} while (c.moveToNext());
			} finally {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}

	private static MediaCollection playlistsFromCursor(Cursor c) {
		MediaCollection list = new MediaCollection(MediaType.PLAYLIST);
		if (c != null && c.moveToFirst()) {
			try {
				do {
					list.add(Playlist.fromCursor(c));
				} while (c.moveToNext());
			} finally {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}

	private static MediaCollection foldersFromCursor(Cursor c) {
		MediaCollection list = new MediaCollection(MediaType.FOLDER);
		if (c != null && c.moveToFirst()) {
			try {
				do {
					list.add(Folder.fromCursor(c));
				} while (c.moveToNext());
			} finally {
				if (!c.isClosed()) {
					c.close();
				}
			}
		}
		return list;
	}

	public MediaItem getItem(int index) {
		// Walks the values in insertion order, so the cost grows with the index; an index at or
		// past the size returns null.
		if (items != null && items.size() > index) {
			Iterator iterator = items.values().iterator();
			for (int i = 0; i < index; i++) {
				iterator.next();
			}
			MediaItem item = (MediaItem) iterator.next();
			return item;
		} else {
			return null;
		}
	}

	public List getItems() {
		// Returns a new list, so callers that change it leave the collection as it is.
		ArrayList itemsList = new ArrayList();
		if (items != null) {
			itemsList.addAll(items.values());
		}
		return itemsList;
	}

	public void add(MediaItem item) {
		if (items == null) {
			items = new LinkedHashMap();
		}
		// Example: a second Album row with the same artist and name hashes to the same key, so its
		// id is appended to the stored album.
		Object found = items.get(item.hashCode());
		if (null == found) {
			items.put(item.hashCode(), item);
		} else {
			MediaItem mediaItem = (MediaItem) found;
			mediaItem.merge(item);
		}
	}

	public void addAll(List mediaItems) {
		if (items == null) {
			items = new LinkedHashMap();
		}
		for (Object object : mediaItems) {
			MediaItem item = (MediaItem) object;
			// A matching key overwrites the stored item without calling merge. The LinkedHashMap
			// keeps that key in its original position.
			items.put(item.hashCode(), item);
		}
	}

}
