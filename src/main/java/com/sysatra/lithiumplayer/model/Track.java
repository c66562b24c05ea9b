/*
 * Holds one audio track's metadata, built by fromCursor from a MediaStore cursor or copied from
 * another Track. The Uri is kept both in a transient field and in uriString, so a deserialized
 * track can rebuild it: getUri and isOnline parse uriString again on each call when it is set. A
 * track whose Uri uses http, https or ftp counts as online, and then the artist, album, duration
 * text and display name getters return stream values instead of the stored fields.
 */
package com.sysatra.lithiumplayer.model;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.sysatra.lithiumplayer.util.TextFormatter;

import java.io.Serializable;
import java.util.Locale;

public class Track extends MediaItem implements Serializable, Comparable {
	
	protected String artist;
	protected String album;
	protected String durationText;
	protected long duration;
	protected int playOrder;
	protected long audioId;
	protected long albumId;
	protected int trackNumber;
	protected String uriString;
	
	private long mediaId;
	
	/**
	 * Transient, so it is not serialized; uriString carries its value.
	 */
	protected transient Uri uri;
	
	// data constructors
	
	public Track() {
		super(MediaType.TRACK);
		mediaId = -1L;
	}
	
	/**
	 * A null source leaves an empty track; the Uri is copied through getUri, so it is parsed again
	 * from the source's uriString.
	 */
	public Track(Track other) {
		this();
		if (other != null) {
			artist = other.getArtist();
			album = other.getAlbum();
			durationText = other.getDurationText();
			duration = other.getDuration();
			playOrder = other.getPlayOrder();
			audioId = other.getAudioId();
			albumId = other.getAlbumId();
			trackNumber = other.getTrackNumber();
			name = other.getDisplayName();
			uriString = other.uriString;
			uri = other.getUri();
		}
	}
	
	/**
	 * A null cursor gives null. Title, artist and duration columns must be present; a missing
	 * album gives "", a missing audio_id falls back to _ID, a missing play_order gives 0, and
	 * missing album_id and track columns give -1. A null title becomes "", and double quotes are
	 * removed from titles.
	 */
	public static Track fromCursor(Cursor c) {
		if (c != null) {
			final Track t = new Track();
			t.name = c.getString(c.getColumnIndex(Media.TITLE));
			t.name = t.name == null ? "" : t.name.replace("\"", "");
			t.album = c.getColumnIndex(Media.ALBUM) < 0 ? "" : c.getString(c.getColumnIndex(Media.ALBUM));
			t.artist = c.getString(c.getColumnIndex(Media.ARTIST));
			t.audioId = c.getColumnIndex("audio_id") < 0 ? c.getLong(c.getColumnIndex(Media._ID)) : c.getLong(c.getColumnIndex("audio_id"));
			t.playOrder = c.getColumnIndex("play_order") < 0 ? 0 : c.getInt(c.getColumnIndex("play_order"));
			t.albumId = c.getColumnIndex("album_id") < 0 ? -1 : c.getLong(c.getColumnIndex("album_id"));
			t.duration = c.getLong(c.getColumnIndex(Media.DURATION));
			t.durationText = TextFormatter.formatTimeLong(t.duration);
			t.trackNumber = c.getColumnIndex(Media.TRACK) < 0 ? -1 : c.getInt(c.getColumnIndex(Media.TRACK));
			// strip the disc number kept in the thousands
			t.trackNumber -= (t.trackNumber / 1000) * 1000;
			t.uri = null;
			return t;
		} else
			return null;
	}
	
	// misc
	
	public int compareToTrack(Track other) {
		// Orders tracks by the difference of their audio ids cast to int, so ids 10 and 7 give 3;
		// a null other gives -1.
		return (int) (other == null ? -1 : audioId - other.audioId);
	}

	public String getArtist() {
		return isOnline() ? "Online Stream" : artist;
	}

	public void setAudioId(long audioId) {
		this.audioId = audioId;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
		// The Uri must not be null, since toString is called on it.
		this.uriString = this.uri.toString();
	}

	@Override
	public void setSelected(boolean selected) {
		// Section headers never become selected.
		super.setSelected(selected && !getType().equals(MediaType.SECTION_HEADER));
	}
	
	// getters/setters

	public String getAlbum() {
		return isOnline() ? "" : album == null ? "" : album;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getDurationText() {
		return isOnline() ? "--:--" : durationText;
	}

	public long getAudioId() {
		return audioId;
	}

	@Override
	public String getDisplayName() {
		// An online track shows its full Uri text as its name.
		return isOnline() ? uri.toString() : super.getDisplayName();
	}

	public long getAlbumId() {
		return albumId;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	public int getPlayOrder() {
		return playOrder;
	}

	public long getDuration() {
		return duration;
	}
	
	public boolean isOnline() {
		if (uriString != null) {
			try {
				uri = Uri.parse(uriString);
			} catch (Exception e) {
				return false;
			}
		}
		if (uri == null)
			return false;
		
		String scheme = uri.getScheme();
		if (scheme == null)
			scheme = "";
		// Upper-casing in Locale.ENGLISH lets "https" match in any default locale; an unparseable
		// uriString or no Uri at all counts as not online.
		scheme = scheme.toUpperCase(Locale.ENGLISH);
		return  "HTTP".equals(scheme) || "HTTPS".equals(scheme) || "FTP".equals(scheme);
	}
	
	public Uri getUri() {
		if (uriString != null) {
			try {
				uri = Uri.parse(uriString);
			} catch (Exception e) {}
		}
		return uri;
	}

	@Override
	public int compareTo(Object o1) {
		return compareToTrack((Track) o1);
	}

}
