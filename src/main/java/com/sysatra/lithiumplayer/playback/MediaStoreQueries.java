/*
 * Static helpers that read and write Android's MediaStore audio tables through the context's
 * ContentResolver. The cursor-returning queries give the music rows (is_music=1) of a genre,
 * album, artist, playlist or id list, and the caller must close the cursor. The other readers
 * consume their cursors themselves and return plain values. Writers rename genres and artists and
 * store album art, writing the bitmap to a cache file first. getPlaylistTracks reads favourites
 * from FavouritesManager for its special id -2.
 */
package com.sysatra.lithiumplayer.playback;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sysatra.lithiumplayer.model.Track;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Simple class with static utility methods
 */
public class MediaStoreQueries {

    /**
     * Reads one genre's members through its members URI, music only, sorted by title key;
     * ContentResolver.query may return null.
     */
    public static Cursor getGenreTracks(final Context context, final long genreId) {
        final String[] cols = new String[] { MediaStore.Audio.Genres.Members.TITLE,
                MediaStore.Audio.Genres.Members.TITLE_KEY, MediaStore.Audio.Genres.Members.DATA,
                MediaStore.Audio.Genres.Members.ARTIST, MediaStore.Audio.Genres.Members._ID,
                MediaStore.Audio.Genres.Members.DURATION, MediaStore.Audio.Genres.Members.IS_MUSIC,
                MediaStore.Audio.Genres.Members.ALBUM_ID, MediaStore.Audio.Genres.Members.ALBUM };
        final Cursor cur = context.getContentResolver().query(
                Uri.parse("content://media/external/audio/genres/" + genreId + "/members"), cols,
                MediaStore.Audio.Genres.Members.IS_MUSIC + "=1", null,
                MediaStore.Audio.Genres.Members.TITLE_KEY + " ASC");
        return cur;
    }

    /**
     * ids must be a comma-separated list of audio ids without parentheses: "3,8" gives "_id IN
     * (3,8) AND is_music=1". No sort order is passed, so rows come in the provider's default
     * order.
     */
    public static Cursor getTracksByIds (final Context context, final String ids){
        final String query = "_id IN ("+ids+")";
        final String[] cols = new String[] {
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.TITLE_KEY,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.ALBUM_ID};

        final String whereClause = query + " AND " + MediaStore.Audio.Media.IS_MUSIC + "=1";
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, whereClause, null,
                null);
        return cursor;
    }

    /**
     * Accepts either a content URI ending in an audio id or a URI whose path is a file path.
     * Returns null for a null URI, a failed query, no matching row or any error while building the
     * Track.
     */
    public static Track getTrackFromUri(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }

        Track audio = null;
        String selection = null;
        long audioId = -1;
        try {
            // When the last segment is not a number, parseId throws NumberFormatException, a kind
            // of IllegalArgumentException, and the file path is matched instead. For example,
            // .../audio/media/42 gives "_id IN (42)".
            audioId = ContentUris.parseId(uri);
            selection = "_id IN (" + String.valueOf(audioId) + ")";
        } catch (final IllegalArgumentException ex) {
            final String path = uri.getPath();
            if (path == null) {
                return null;
            } else {
                // Single quotes are doubled so the SQL string literal stays closed: the path
                // /Music/It's.mp3 becomes the literal '/Music/It''s.mp3'.
                selection = "_data LIKE '" + path.replace("'", "''") + "'";
            }
        }

        final String[] mCursorCols = new String[] { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.ALBUM_ID };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    mCursorCols, selection, null, null);
        } catch (final SQLiteException e) {
            return null;
        }

        try {
            // Only the first matching row becomes the Track.
            if (cursor != null && cursor.moveToFirst()) {
                audio = Track.fromCursor(cursor);
            }
        } catch (final Exception e) {
            audio = null;
        } finally {
            // Runs on every exit after the query, so the cursor is closed even when fromCursor
            // throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return audio;
    }



    /**
     * Creates externalCacheDir/subDir if needed and returns a file there named by the current time
     * in milliseconds plus ext. A failed createNewFile is ignored, so the file may not exist on
     * return. Two calls within the same millisecond get the same path.
     */
    private static File createCacheFile(final Context context, final String ext, final String subDir) {
        final File file;
        final String aid = String.valueOf(System.currentTimeMillis());
        File dirFile = new File(context.getApplicationContext().getExternalCacheDir()+"/"+subDir);
        dirFile.mkdirs();
        file = new File(context.getApplicationContext().getExternalCacheDir() + "/"+subDir+"/"+aid + ext);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (final IOException caught) {
            }
        }
        return file;
    }

    /**
     * Does nothing for an empty name or null context; otherwise updates the genre row by id and
     * notifies observers of that row's URI.
     */
    public static void renameGenre(final Context context, final long genreId, final String newName) {
        if (TextUtils.isEmpty(newName) || context == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, newName);
        final Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreId);
        context.getContentResolver().update(uri, values, null, null);
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Checks whether the media scanner reports the 'external' volume
     *
     * @param context
     *            Application context
     * @return True if the reported volume is 'external', false otherwise
     */
    public static boolean isExternalMediaScanned(final Context context) {
        // Zero or several rows, a null cursor or any exception all give false, and the cursor is
        // closed on every path.
        final Cursor cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
                new String[] { MediaStore.MEDIA_SCANNER_VOLUME }, null, null, null);
        boolean result = false;
        try {
            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
        } catch (final Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns true only when the art row was written. It returns false for a null context, null
     * bitmap or negative albumId, and when getting the path or writing the file fails.
     */
    public static boolean saveAlbumArt(final Context context, final Bitmap bitmap, final long albumId) {
        if (context == null) {
            return false;
        }

        boolean result = false;
        if (bitmap != null && albumId >= 0) {
            final ContentValues values = new ContentValues();

            // The JPEG goes to a new file under albumthumbs in the cache, and that file's
            // canonical path is what the provider stores in _data.
            final File file = createCacheFile(context, "", "albumthumbs");
            try {
                values.put(MediaStore.MediaColumns.DATA, file.getCanonicalPath());
            } catch (final IOException ignorable) {
                return result;
            }

            //write to cached file
            try {
                final FileOutputStream f = new FileOutputStream(file);
                if (f != null) {
                    // JPEG quality 75 on the 0 to 100 scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, f);
                    f.flush();
                    f.close();
                }
            } catch (final Exception e) {
                return result;
            }
            values.put(MediaStore.Audio.Albums.ALBUM_ID, albumId);

            InputStream inputStream = null;
            final Uri uri = Uri.parse("content://media/external/audio/albumart/");
            final Uri artUri = ContentUris.withAppendedId(uri, albumId);
            boolean exists = true;

            try {
                inputStream = context.getContentResolver().openInputStream(artUri);
                if (inputStream == null) {
                    exists = false;
                }
            } catch (final FileNotFoundException exc) {
                exists = false;
            } catch (final IllegalStateException e) {
                exists = false;
            }
            // An existing row is updated in place after the test stream is closed. Otherwise a new
            // row is inserted at the albumart base URI, with the album id carried in the values.
            if (exists) {
                try {
                    inputStream.close();
                } catch (final IOException ignorable) {
                }
                result = context.getContentResolver().update(artUri, values, null, null) > 0;
            } else {
                result = context.getContentResolver().insert(uri, values) != null;
            }

        }
        return result;
    }

    /**
     * Returns the name of the genre with that id, or null when no row matches or the query returns
     * null; the cursor is closed in both branches.
     */
    public static String getGenreName(final Context context, final long genreId) {
        String name = null;
        final String[] mCursorCols = new String[] { MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME };
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, mCursorCols,
                MediaStore.Audio.Genres._ID + "=" + genreId, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Genres.NAME));
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    public static void setArtistName(final Context context, final long artistId,
                                     final String newName) {
        // Renames the artist on every media row carrying this artist id. Observers of the artists
        // URI are notified only when at least one row changed.
        if (TextUtils.isEmpty(newName) || context == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.ARTIST, newName);
        final int rowsAffected = context.getContentResolver().update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                values,
                MediaStore.Audio.Media.ARTIST_ID + " = " + artistId, null);
        if (rowsAffected > 0) {
            context.getContentResolver().notifyChange(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null);
        }
    }

    /**
     * All music rows of one artist across albums, sorted by title key; the caller closes the
     * cursor.
     */
    public static Cursor getArtistTracks(final Context context, final long artistId) {
        final String[] mCols = new String[] { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.IS_MUSIC };

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mCols,
                MediaStore.Audio.Media.ARTIST_ID + " = " + artistId + " AND "
                        + MediaStore.Audio.Media.IS_MUSIC + "=1", null,
                MediaStore.Audio.Media.TITLE_KEY + " ASC");
        return cursor;
    }

    /**
     * Collects the distinct positive album ids of the artist's tracks: album ids 5, 5, 9 and 0
     * give 5 and 9. A HashMap removes the duplicates, so the list follows hash order, not track
     * order. A missing column reads as -1 and is skipped. With no rows the list is empty.
     */
    public static List getArtistAlbumIds(final Context context, final long artistId) {
        final Cursor cursor = getArtistTracks(context, artistId);
        final ArrayList<Long> result = new ArrayList<Long>();
        if (cursor != null && cursor.moveToFirst()) {
            final HashMap<Long, Boolean> map = new HashMap<Long, Boolean>();
            do {
                final long id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) >= 0 ? cursor
                        .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)) : -1;
                if (id > 0) {
                    map.put(id, true);
                }
            } while (cursor.moveToNext());
            cursor.close();
            result.addAll(map.keySet());
        }
        return result;

    }

    /**
     * Sorted by track number, then by upper-cased title key for tracks that share a number.
     */
    public static Cursor getAlbumTracks(final Context context, final long albumId) {
        final String[] mCols = new String[] { MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.IS_MUSIC };

        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                mCols,
                MediaStore.Audio.Media.ALBUM_ID + " = " + albumId + " AND "
                        + MediaStore.Audio.Media.IS_MUSIC + "=1", null,
                MediaStore.Audio.Media.TRACK + " ASC, "
                        + "UPPER(" + MediaStore.Audio.Media.TITLE_KEY + ") ASC");
        return cursor;
    }

    public static Cursor getPlaylistTracks(final Context context, final long playlistId) {

        final Cursor cursor;

        // Non-negative ids are real playlists, read from their members URI. -1 is every music
        // track, newest first by date added. -2 is the favourites. Any other negative id returns
        // null, which callers must handle.
        if (playlistId >= 0) {
            final String[] mCols = new String[] { MediaStore.Audio.Playlists.Members.TITLE,
                    MediaStore.Audio.Playlists.Members.TITLE_KEY, MediaStore.Audio.Playlists.Members.ALBUM,
                    MediaStore.Audio.Playlists.Members.DATA, MediaStore.Audio.Playlists.Members.ARTIST,
                    MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Playlists.Members._ID,
                    MediaStore.Audio.Playlists.Members.DURATION, MediaStore.Audio.Playlists.Members.IS_MUSIC,
                    MediaStore.Audio.Playlists.Members.ALBUM_ID };
            cursor = context.getContentResolver().query(
                    Uri.parse("content://media/external/audio/playlists/" + playlistId + "/members"),
                    mCols, MediaStore.Audio.Playlists.Members.IS_MUSIC + "=1", null,
                    MediaStore.Audio.Playlists.Members.TITLE_KEY + " ASC");
        } else if (playlistId == -1) {
            final String[] mCols = new String[] { MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.IS_MUSIC };
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCols,
                    MediaStore.Audio.Media.IS_MUSIC + "=1", null,
                    MediaStore.Audio.Media.DATE_ADDED + " DESC");
        } else if (playlistId == -2) {
            final String[] mCols = new String[] { MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.IS_MUSIC };
            final FavouritesManager manager = FavouritesManager.getInstance();
            // The favourites list already carries its parentheses, for example "(12,7)". An empty
            // map yields "IN ()", which SQLite treats as matching no rows. Rows come back sorted
            // by title key, not by play count.
            final String sqlIn = manager.toSqlIdList();
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCols,
                    MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media._ID + " IN " + sqlIn,
                    null, MediaStore.Audio.Media.TITLE_KEY + " ASC");
        } else {
            cursor = null;
        }
        return cursor;
    }

    /**
     * Same de-duplication as getArtistAlbumIds, but over genre members. Genres.Members shares the
     * album_id column name with Media, so the Media constant finds the column.
     */
    public static List getGenreAlbumIds(final Context context, final long genreId) {
        final Cursor cursor = getGenreTracks(context, genreId);
        final ArrayList<Long> result = new ArrayList<Long>();
        if (cursor != null && cursor.moveToFirst()) {
            final HashMap<Long, Boolean> map = new HashMap<Long, Boolean>();
            do {
                final long id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) >= 0 ? cursor
                        .getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)) : -1;
                if (id > 0) {
                    map.put(id, true);
                }
            } while (cursor.moveToNext());
            cursor.close();
            result.addAll(map.keySet());
        }
        return result;
    }

}
