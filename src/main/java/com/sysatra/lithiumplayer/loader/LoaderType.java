/*
 * Names the lists that LoaderFactory.create switches on to choose a loader and its query.
 */
package com.sysatra.lithiumplayer.loader;

public enum LoaderType {
    ALL_TRACKS,
    ALL_ARTISTS,
    ALL_GENRES,
    ALL_ALBUMS,
    ALL_PLAYLISTS,

    SINGLE_ALBUM,
    SINGLE_ARTIST,
    SINGLE_GENRE,
    SINGLE_PLAYLIST,

    SEARCH_QUERY,
    FOLDER,
    FAVOURITE_TRACKS,
}
