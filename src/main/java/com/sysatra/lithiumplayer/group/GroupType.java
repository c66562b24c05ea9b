/*
 * Kinds of media group. ActionModeFragment.newInstance chooses its detail fragment by this value.
 */
package com.sysatra.lithiumplayer.group;

public enum GroupType {
    GENRE,
    ARTIST,
    ALBUM,
    PLAYLIST,
    PLAYLIST_STREAMS,
}
