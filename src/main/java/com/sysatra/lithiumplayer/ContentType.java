/*
 * Kinds of library content: track, album, artist, or INVALID.
 */
package com.sysatra.lithiumplayer;

enum ContentType {
    INVALID,
    TRACK,
    ALBUM,
    ARTIST;
}
