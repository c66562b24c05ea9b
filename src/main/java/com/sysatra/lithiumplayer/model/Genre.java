/*
 * Builds a genre from a MediaStore genre cursor row, keeping its name and _ID. Genre does not
 * override hashCode, so MediaCollection keys it by Object's identity hash.
 */
package com.sysatra.lithiumplayer.model;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayerlite.R;

import java.io.Serializable;

public class Genre extends MediaItem implements Serializable {

	private long id;

	public Genre() {
		super(MediaType.GENRE);
	}

	public static Genre fromCursor(Cursor c) {
		Genre item = null;
		if (c != null) {
			item = new Genre();
			item.name = c.getString(c.getColumnIndex(MediaStore.Audio.GenresColumns.NAME));
			item.id =c.getLong(c.getColumnIndex(MediaStore.Audio.Genres._ID));
			// A null or empty name is replaced with the app's no_name string, so the genre always
			// has display text.
			if (TextUtils.isEmpty(item.name)) {
				item.name = MainApp.getInstance().getString(R.string.no_name);
			}
		}
		return item;
	}

	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
}
