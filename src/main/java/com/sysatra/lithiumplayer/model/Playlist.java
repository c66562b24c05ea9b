/*
 * Models a playlist, either read from a MediaStore row by fromCursor or made special through
 * setType. For special types, setType also assigns a localized name. getEffectiveId maps the
 * last-added and favourites types to fixed negative ids. Selection changes are ignored for any
 * type other than COMMON.
 */
package com.sysatra.lithiumplayer.model;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class Playlist extends MediaItem {

	private PlaylistType			playlistType	= PlaylistType.COMMON;
	private ArrayList				items	= new ArrayList();
	private long					id;
	private long					dateModified;
	private long					dateAdded;
	private String					dateLabel;

	public Playlist() {
		super(MediaType.PLAYLIST);
	}

	public static Playlist fromCursor(Cursor c) {
		Playlist item = null;
		if (c != null) {
			item = new Playlist();
			item.setType(PlaylistType.COMMON);
			item.name = c.getString(c.getColumnIndex(MediaStore.Audio.PlaylistsColumns.NAME));
			item.dateModified = c.getLong(c.getColumnIndex(MediaStore.Audio.PlaylistsColumns.DATE_MODIFIED));
			item.dateAdded = c.getLong(c.getColumnIndex(MediaStore.Audio.PlaylistsColumns.DATE_ADDED));
			item.id = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
			if (TextUtils.isEmpty(item.name)) {
				item.name = MainApp.getInstance().getString(R.string.no_name);
			}
			// DATE_ADDED is in seconds, so it is multiplied by 1000 to give milliseconds for
			// formatDate.
			item.dateLabel = TextFormatter.formatDate(item.dateAdded*1000);
		}
		return item;
	}

	public long getEffectiveId() {
		long effectiveId = -1;
		// Java matches cases regardless of their order, so default covers COMMON and
		// SPECIAL_STREAMS. For example, a streams playlist with id 7 returns 7, while last-added
		// returns -1.
		switch (playlistType) {
			default:
				effectiveId = id;
			break;
			case SPECIAL_LAST_ADDED:
				effectiveId = -1;
			break;
			case SPECIAL_FAVOURITES:
				effectiveId = -2;
			break;
		}
		return effectiveId;
	}

	public void setType(PlaylistType type) {
		this.playlistType = type;
		switch (type) {
			case COMMON:
			break;
			case SPECIAL_LAST_ADDED:
				// setName overwrites any existing name, so giving a read row a special type
				// replaces its cursor name.
				setName(MainApp.getInstance().getString(R.string.playlist_last_added));
			break;
			case SPECIAL_FAVOURITES:
				setName(MainApp.getInstance().getString(R.string.playlist_favourites));
			break;
			case SPECIAL_STREAMS:
				setName(MainApp.getInstance().getString(R.string.playlist_streams));
			break;
		}

	}

	@Override
	public void setSelected(boolean isSelected) {
		// Special playlists ignore the call, so they stay unselected.
		if (!PlaylistType.COMMON.equals(playlistType))
			return;
		super.setSelected(isSelected);
	}

	public CharSequence getDateLabel() {
		return dateLabel;
	}

	public PlaylistType getPlaylistType() {
		return playlistType;
	}
}
