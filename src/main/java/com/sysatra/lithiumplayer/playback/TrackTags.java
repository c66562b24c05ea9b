package com.sysatra.lithiumplayer.playback;

import b.af;

/**
 * Title, artist and album of a track as the tag editor shows and edits them; being the tag
 * library's own record, it is handed to writeTags as it is.
 */
public class TrackTags extends af {

	/**
	 * Copies the three values from the given record into this one, matching the getter and setter
	 * pairs below.
	 */
	TrackTags(af tags) {
		a(tags.a());
		b(tags.b());
		c(tags.c());
	}

	public String getTitle() {
		return a();
	}

	public void setTitle(String title) {
		a(title);
	}

	public String getArtist() {
		return b();
	}

	public void setArtist(String artist) {
		b(artist);
	}

	public String getAlbum() {
		return c();
	}

	public void setAlbum(String album) {
		c(album);
	}
}
