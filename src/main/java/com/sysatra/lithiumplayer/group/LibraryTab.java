/*
 * Library tabs that a PreservedFragment can be asked to show through showTab.
 */
package com.sysatra.lithiumplayer.group;

public enum LibraryTab {
    PLAYLISTS,
    TRACKS,
    ALBUMS,
    ARTISTS,
    GENRES
}
