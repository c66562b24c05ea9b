/*
 * Serializable description of a group of tracks: its id, track ids, kind, title and playlist type.
 * ActionModeFragment.newInstance copies these fields into fragment arguments. Constructors that
 * take no playlist type default it to COMMON.
 */
package com.sysatra.lithiumplayer.group;

import com.sysatra.lithiumplayer.model.PlaylistType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaGroup implements Serializable {
    public long id;
    public ArrayList trackIds;
    public GroupType type;
    public String title;
    public PlaylistType playlistType;

    public MediaGroup(long id, GroupType type, String title) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.playlistType = PlaylistType.COMMON;
    }

    public MediaGroup(long id, ArrayList tracks, GroupType type, PlaylistType pType, String title) {
        this.id = id;
        this.trackIds = tracks;
        this.type = type;
        this.title = title;
        this.playlistType = pType;
    }

    /**
     * The list is cast to ArrayList, so passing any other List type throws ClassCastException.
     */
    public MediaGroup(long id, List tracks, GroupType type, String title) {
        this.id = id;
        this.trackIds = (ArrayList) tracks;
        this.type = type;
        this.title = title;
        this.playlistType = PlaylistType.COMMON;
    }

    /**
     * Leaves id at its default of 0, so this form suits groups identified by their track list.
     */
    public MediaGroup(List tracks, GroupType type, String title) {
        this.trackIds = (ArrayList) tracks;
        this.type = type;
        this.title = title;
        this.playlistType = PlaylistType.COMMON;
    }

    /**
     * Only SPECIAL_STREAMS maps to PLAYLIST_STREAMS. Any other type, null included, gives
     * PLAYLIST. Track ids stay null, and newInstance does not pass them for playlists.
     */
    public static MediaGroup ofPlaylist(long id, PlaylistType pType, String title) {
        return new MediaGroup(id, null, PlaylistType.SPECIAL_STREAMS.equals(pType) ?
                GroupType.PLAYLIST_STREAMS : GroupType.PLAYLIST, pType, title);
    }

    public static MediaGroup ofGenre(long id, String title) {
        return new MediaGroup(id, GroupType.GENRE, title);
    }

    public static MediaGroup ofAlbum(List tracks, String title) {
        return new MediaGroup(tracks, GroupType.ALBUM, title);
    }

    public static MediaGroup ofArtist(List tracks, String title) {
        return new MediaGroup(tracks, GroupType.ARTIST, title);
    }
}
