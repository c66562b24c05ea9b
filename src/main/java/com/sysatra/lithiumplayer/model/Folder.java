/*
 * Represents a file-system entry read from a cursor with filename, abspath and isdirectory
 * columns. Folders sort by path string, and directories show a trailing slash in their display
 * name.
 */
package com.sysatra.lithiumplayer.model;

import android.database.Cursor;

import java.io.Serializable;

public class Folder extends MediaItem implements Serializable, Comparable {

	protected boolean	directory;
	protected String	path;

	public Folder() {
		super(MediaType.FOLDER);
	}

	public static Folder fromCursor(Cursor c) {
		Folder item = null;
		if (c != null) {
			item = new Folder();
			item.name = c.getString(c.getColumnIndex("filename"));
			item.path = c.getString(c.getColumnIndex("abspath"));
			// Any positive isdirectory value marks a directory.
			item.directory = c.getInt(c.getColumnIndex("isdirectory")) > 0;
		}
		return item;
	}

	public int compareByPath(Folder folder2) {
		// A null other folder sorts after this one.
		return folder2 == null ? -1 : this.path.compareTo(folder2.path);
	}

	/**
	 * @return the directory
	 */
	public boolean isDirectory() {
		return directory;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(Object another) {
		return compareByPath((Folder) another);
	}

	@Override
	public String getDisplayName() {
		// Example: a directory named "Music" displays as "Music/".
		return isDirectory() ? super.getDisplayName() + "/" : super.getDisplayName();
	}

}
