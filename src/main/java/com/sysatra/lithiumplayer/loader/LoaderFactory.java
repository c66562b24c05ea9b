/*
 * Maps a LoaderType plus optional Bundle arguments to a loader for one list of the device's audio
 * library. Most types become a BlockingCursorLoader over a MediaStore content URI, each with a
 * fixed projection and sort order; track lists also keep only rows flagged as music. Genre and
 * folder lists get GenreLoader and FolderLoader instead. Arguments are read once at the top: a
 * single id under KEY_MEDIA_ID, an optional id list under KEY_MEDIA_IDS, and a search string under
 * KEY_SEARCH_QUERY.
 */
package com.sysatra.lithiumplayer.loader;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AlbumColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.sysatra.lithiumplayer.model.BlockingCursorLoader;
import com.sysatra.lithiumplayer.playback.FavouritesManager;

import java.util.ArrayList;

public class LoaderFactory {

    /**
     * Bundle keys read by create. The same Bundle is passed whole to FolderLoader, which reads its
     * own KEY_PATH from it.
     */
    public static final String KEY_MEDIA_ID = LoaderFactory.class.getSimpleName()+".key_media_id";
    public static final String KEY_MEDIA_IDS = LoaderFactory.class.getSimpleName()+".key_media_ids";
    public static final String KEY_SEARCH_QUERY = LoaderFactory.class.getSimpleName()+".key_dearch_query";

    /**
     * Returns null in these cases: SEARCH_QUERY with an empty query, SINGLE_PLAYLIST with a
     * negative id other than -1 or -2, and any type without a case, which includes
     * FAVOURITE_TRACKS. Callers must check for null.
     */
    public static android.support.v4.content.AsyncTaskLoader create(Context context, LoaderType type, Bundle args) {

        // A missing Bundle or key gives 0, so id-based queries then target id 0.
        long mediaId = args == null ? 0 : args.getLong(KEY_MEDIA_ID);
        // The list is optional; when present, the album and artist cases use it instead of
        // mediaId. The cast is unchecked, so the Bundle must hold a serializable list of Long.
        ArrayList<Long> mediaIds = (ArrayList<Long>) (args == null ? null : args.getSerializable(KEY_MEDIA_IDS));

        Uri uri;
        String[] projections;
        String selection;
        String[] selArgs;
        String sortOrder;

        switch (type) {
            case ALL_TRACKS:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projections = new String[] {
                        AudioColumns.TITLE,
                        AudioColumns.TITLE_KEY,
                        AudioColumns.ARTIST,
                        BaseColumns._ID,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.IS_MUSIC,
                };
                // IS_MUSIC=1 keeps only MediaStore rows flagged as music, a filter every track
                // query below repeats.
                selection = MediaStore.Audio.Media.IS_MUSIC+"=1";
                selArgs = null;
                // UPPER is applied first, then every "THE ", double quote and "A " is removed
                // before comparing, and LTRIM drops leading spaces. So "The Beatles" sorts as
                // BEATLES and "A Day in the Life" sorts as DAY IN LIFE.
                sortOrder = "LTRIM (REPLACE (REPLACE (REPLACE (UPPER (title), 'THE ', ''), '\"', ''), 'A ', '')) ASC";
                return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);

            case ALL_ARTISTS:
                uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
                projections = new String[] {
                        MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.ARTIST_KEY,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                        MediaStore.Audio.Artists._ID,
                };
                selection = null;
                selArgs = null;
                // Same article-stripping sort as for tracks, applied to the artist name.
                sortOrder = "LTRIM (REPLACE (REPLACE (REPLACE (UPPER (artist), 'THE ', ''), '\"', ''), 'A ', '')) ASC";
                return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);

            case ALL_ALBUMS:
                uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
                projections = new String[] {
                        AlbumColumns.ALBUM,
                        AlbumColumns.ALBUM_KEY,
                        AlbumColumns.ARTIST,
                        AlbumColumns.NUMBER_OF_SONGS,
                        BaseColumns._ID,
                        MediaStore.Audio.Albums.ALBUM_ART,
                };
                selection = null;
                selArgs = null;
                // Same article-stripping sort, applied to the album title.
                sortOrder = "LTRIM (REPLACE (REPLACE (REPLACE (UPPER (album), 'THE ', ''), '\"', ''), 'A ', '')) ASC";
                return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);

            case ALL_PLAYLISTS:
                uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                projections = new String[] {
                        MediaStore.Audio.Playlists.NAME,
                        MediaStore.Audio.Playlists.DATE_MODIFIED,
                        MediaStore.Audio.Playlists.DATE_ADDED,
                        BaseColumns._ID,
                };
                selection = null;
                selArgs = null;
                // Playlists sort by name ignoring case, with no article stripping.
                sortOrder = "UPPER(name) ASC";
                return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);

            case ALL_GENRES:
                // Genres need a member check per genre, so they use GenreLoader rather than a
                // single query.
                return new GenreLoader(context);

            case SEARCH_QUERY:
                String query = args == null ? null : args.getString(KEY_SEARCH_QUERY);
                // Only a non-empty query builds a loader; null or an empty string falls to the
                // break, and create returns null.
                if (!TextUtils.isEmpty(query)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    projections = new String[] {
                            AudioColumns.TITLE,
                            AudioColumns.TITLE_KEY,
                            AudioColumns.ARTIST,
                            BaseColumns._ID,
                            AudioColumns.DURATION,
                            AudioColumns.ALBUM,
                            AudioColumns.ALBUM_ID,
                            AudioColumns.IS_MUSIC,
                    };

                    // Escaped so that quotes in the query cannot break the statement
                    String pattern = DatabaseUtils.sqlEscapeString("%" + query + "%");
                    // Matches the text anywhere in title, artist or album. For example, the query
                    // rock becomes LIKE '%rock%' on each of the three columns, and only music rows
                    // are kept.
                    selection = "(" + AudioColumns.TITLE + " LIKE " + pattern + " OR "
                            + AudioColumns.ARTIST + " LIKE " + pattern + " OR "
                            + AudioColumns.ALBUM + " LIKE " + pattern + ") AND "
                            + AudioColumns.IS_MUSIC + "=1";
                    selArgs = null;
                    sortOrder = AudioColumns.TITLE_KEY + " ASC";
                    return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);
                }
                break;

            case FOLDER:
                return new FolderLoader(context, args);

            case SINGLE_ALBUM:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projections = new String[] {
                        MediaStore.Audio.Media.TITLE,
                        AudioColumns.TITLE_KEY,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DURATION,
                        AudioColumns.TRACK,
                        MediaStore.Audio.Media.IS_MUSIC,
                };

                // mediaIds [3, 7] gives "(3,7,)" and then "(3,7)". Without a list, the single
                // mediaId is used, for example "(12)". An empty list leaves "()".
                StringBuilder builder;
                if (mediaIds != null) {
                    builder = new StringBuilder();
                    builder.append("(");
                    for (long id : mediaIds) {
                        builder.append(id).append(",");
                    }
                    builder.append(")");
                    selection = builder.toString().replace(",)", ")");
                }
                else {
                    selection = "("+mediaId+")";
                }

                // The IN list lets one loader cover several albums at once. Rows sort by track
                // number, then by title key ignoring case.
                selection = "ALBUM_ID IN "+selection+" AND "+AudioColumns.IS_MUSIC+"=1";
                selArgs = null;
                sortOrder = AudioColumns.TRACK+" ASC, UPPER("+AudioColumns.TITLE_KEY+") ASC";
                return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);

            case SINGLE_ARTIST:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                projections = new String[] {
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.TITLE_KEY,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.ALBUM_KEY,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DURATION,
                        AudioColumns.TRACK,
                        MediaStore.Audio.Media.IS_MUSIC,
                };

                // builder was declared in the SINGLE_ALBUM case. It is still in scope here because
                // a switch body is one block, and it is assigned again before use.
                if (mediaIds != null) {
                    builder = new StringBuilder();
                    builder.append("(");
                    for (long id : mediaIds) {
                        builder.append(id).append(",");
                    }
                    builder.append(")");
                    selection = builder.toString().replace(",)", ")");
                }
                else {
                    selection = "("+mediaId+")";
                }

                selection = "ARTIST_ID IN "+selection+" AND "+AudioColumns.IS_MUSIC+"=1";
                selArgs = null;
                // ASC binds only to title_key, but album_key and track also sort ascending by
                // default. This gives album order, then track order within each album.
                sortOrder = "album_key,track,title_key ASC";
                return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);

            case SINGLE_GENRE:
                projections = new String[] {
                        MediaStore.Audio.Media.TITLE,
                        AudioColumns.TITLE_KEY,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.IS_MUSIC,
                };

                // Genre members are read from the genre's own members URI, built from mediaId;
                // with no id given, this is genre 0.
                uri = Uri.parse("content://media/external/audio/genres/" + mediaId + "/members");
                selection = MediaStore.Audio.Media.IS_MUSIC+"=1";
                selArgs = null;
                sortOrder = AudioColumns.TITLE_KEY + " ASC";
                return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);

            case SINGLE_PLAYLIST:

                // mediaId picks the source: 0 or more is a real playlist, -2 is the favourites,
                // and -1 is every music track, newest first. Any other value falls to the break
                // and returns null.
                if (mediaId >= 0) {
                    projections = new String[]{
                            AudioColumns.TITLE,
                            AudioColumns.TITLE_KEY,
                            "play_order",
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media._ID,
                            "audio_id",     /* Audio ID */
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.IS_MUSIC,
                    };
                    uri = Uri.parse("content://media/external/audio/playlists/" + mediaId + "/members");
                    selection = MediaStore.Audio.Media.IS_MUSIC+"=1";
                    selArgs = null;
                    // play_order is the playlist-members column holding each entry's position, so
                    // rows come back in playlist order.
                    sortOrder = "play_order" + " ASC";
                    return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);
                }
                else if (mediaId == -2) {
                    // Favourite tracks
                    projections = new String[] {
                            AudioColumns.TITLE,
                            AudioColumns.TITLE_KEY,
                            AudioColumns.ARTIST,
                            BaseColumns._ID,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.IS_MUSIC,
                    };
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    FavouritesManager favouritesManager = FavouritesManager.getInstance();

                    // The result is pasted straight after IN, so toSqlIdList must yield a
                    // parenthesised id list such as (4,9).
                    selection = favouritesManager.toSqlIdList();
                    selection = MediaStore.Audio.Media.IS_MUSIC+"=1 AND "+BaseColumns._ID+" IN "+selection;
                    selArgs = null;
                    sortOrder = AudioColumns.TITLE_KEY + " ASC";
                    return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);
                }
                else if (mediaId == -1) {
                    // All tracks, newest first
                    projections = new String[] {
                            AudioColumns.TITLE,
                            AudioColumns.TITLE_KEY,
                            AudioColumns.ARTIST,
                            BaseColumns._ID,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.DATE_ADDED,
                            MediaStore.Audio.Media.IS_MUSIC,
                    };
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    selection = AudioColumns.IS_MUSIC+"=1";
                    selArgs = null;
                    // DATE_ADDED DESC puts the most recently added tracks first.
                    sortOrder = MediaStore.Audio.Media.DATE_ADDED+" DESC";
                    return new BlockingCursorLoader(type, context, uri, projections, selection, selArgs, sortOrder);
                }
                break;

            default:
                break;
        }
        // Reached only through the break paths and the default case, when no loader fits the type
        // and arguments.
        return null;
    }
}
