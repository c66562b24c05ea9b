/*
 * Enumerates media kinds; UNDEF is MediaItem's default, and copy tags header items SECTION_HEADER.
 */
package com.sysatra.lithiumplayer.model;

public enum MediaType {
	UNDEF, SECTION_HEADER, TRACK, ARTIST, ALBUM, PLAYLIST, GENRE, FOLDER, STREAM;
}
