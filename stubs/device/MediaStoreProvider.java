// Stand-in for the device's MediaStore (authority "media"): the start and the tests register it with
// Robolectric; it is not in the app's manifest. MediaScanner fills it from a folder of audio files.
package device;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves content://media/external/audio/... from an in-memory SQLite database: media, albums, artists,
 * genres and their members, playlists and their members, album art, and the scanner's state at
 * content://media/none/media_scanner. Albums and artists are views over the media rows; selections,
 * their arguments and sort orders go to SQLite as given.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 1;
    private static final int MEDIA_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUMS_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTISTS_ID = 6;
    private static final int GENRES = 7;
    private static final int GENRES_ID = 8;
    private static final int GENRE_MEMBERS = 9;
    private static final int PLAYLISTS = 10;
    private static final int PLAYLISTS_ID = 11;
    private static final int PLAYLIST_MEMBERS = 12;
    private static final int PLAYLIST_MEMBERS_ID = 13;
    private static final int ALBUMART = 14;
    private static final int ALBUMART_ID = 15;
    private static final int MEDIA_SCANNER = 16;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", MEDIA);
        MATCHER.addURI("media", "external/audio/media/#", MEDIA_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUMS_ID);
        MATCHER.addURI("media", "external/audio/artists", ARTISTS);
        MATCHER.addURI("media", "external/audio/artists/#", ARTISTS_ID);
        MATCHER.addURI("media", "external/audio/genres", GENRES);
        MATCHER.addURI("media", "external/audio/genres/#", GENRES_ID);
        MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLISTS_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "external/audio/playlists/#/members/#", PLAYLIST_MEMBERS_ID);
        MATCHER.addURI("media", "external/audio/albumart", ALBUMART);
        MATCHER.addURI("media", "external/audio/albumart/#", ALBUMART_ID);
        MATCHER.addURI("media", "none/media_scanner", MEDIA_SCANNER);
    }

    /** The columns of a media row besides _id, as the audio view shows them. */
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key,"
            + " duration, track, year, is_music, date_added, date_modified,"
            + " artist_id, artist, artist_key, album_id, album, album_key";

    private static final String[] SCHEMA = {
            "CREATE TABLE artists (artist_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT, artist_key TEXT UNIQUE)",
            "CREATE TABLE albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_key TEXT UNIQUE)",
            "CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, duration INTEGER, track INTEGER,"
                    + " year INTEGER, is_music INTEGER DEFAULT 1, date_added INTEGER, date_modified INTEGER,"
                    + " artist_id INTEGER, album_id INTEGER)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
                    + " genre_id INTEGER, UNIQUE (audio_id, genre_id))",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE VIEW audio AS SELECT audio_meta._id AS _id, " + AUDIO_COLUMNS
                    + " FROM audio_meta LEFT JOIN artists USING (artist_id) LEFT JOIN albums USING (album_id)",
            "CREATE VIEW album_info AS SELECT audio.album_id AS _id, audio.album_id AS album_id, album, album_key,"
                    + " artist, artist_id, artist_key, COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear,"
                    + " album_art._data AS album_art"
                    + " FROM audio LEFT JOIN album_art ON audio.album_id = album_art.album_id"
                    + " WHERE is_music = 1 GROUP BY audio.album_id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio WHERE is_music = 1 GROUP BY artist_id",
            "CREATE VIEW genre_members AS SELECT audio._id AS _id, audio._id AS audio_id, genre_id, " + AUDIO_COLUMNS
                    + " FROM audio JOIN audio_genres_map ON audio._id = audio_genres_map.audio_id",
            "CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id, playlist_id, audio_id, play_order, "
                    + AUDIO_COLUMNS + " FROM audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id",
    };

    private SQLiteOpenHelper helper;

    /** The volume being scanned, as content://media/none/media_scanner reports it; null when idle. */
    private volatile String scanningVolume;

    @Override
    public boolean onCreate() {
        // no name: the database lives in memory, one for each provider
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : SCHEMA) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case MEDIA:
            case GENRE_MEMBERS:
            case PLAYLIST_MEMBERS:
                return "vnd.android.cursor.dir/audio";
            case MEDIA_ID:
            case PLAYLIST_MEMBERS_ID:
                return "vnd.android.cursor.item/audio";
            case ALBUMS:
                return "vnd.android.cursor.dir/albums";
            case ALBUMS_ID:
                return "vnd.android.cursor.item/album";
            case ARTISTS:
                return "vnd.android.cursor.dir/artists";
            case ARTISTS_ID:
                return "vnd.android.cursor.item/artist";
            case GENRES:
                return "vnd.android.cursor.dir/genre";
            case GENRES_ID:
                return "vnd.android.cursor.item/genre";
            case PLAYLISTS:
                return "vnd.android.cursor.dir/playlist";
            case PLAYLISTS_ID:
                return "vnd.android.cursor.item/playlist";
            case ALBUMART_ID:
                return "image/jpeg";
            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String own = null;
        String[] ownArgs = {};
        switch (MATCHER.match(uri)) {
            case MEDIA:
                table = "audio";
                break;
            case MEDIA_ID:
                table = "audio";
                own = "_id = ?";
                ownArgs = new String[] { uri.getLastPathSegment() };
                break;
            case ALBUMS:
                table = "album_info";
                break;
            case ALBUMS_ID:
                table = "album_info";
                own = "_id = ?";
                ownArgs = new String[] { uri.getLastPathSegment() };
                break;
            case ARTISTS:
                table = "artist_info";
                break;
            case ARTISTS_ID:
                table = "artist_info";
                own = "_id = ?";
                ownArgs = new String[] { uri.getLastPathSegment() };
                break;
            case GENRES:
                table = "genres";
                break;
            case GENRES_ID:
                table = "genres";
                own = "_id = ?";
                ownArgs = new String[] { uri.getLastPathSegment() };
                break;
            case GENRE_MEMBERS:
                table = "genre_members";
                own = "genre_id = ?";
                ownArgs = new String[] { uri.getPathSegments().get(3) };
                break;
            case PLAYLISTS:
                table = "playlists";
                break;
            case PLAYLISTS_ID:
                table = "playlists";
                own = "_id = ?";
                ownArgs = new String[] { uri.getLastPathSegment() };
                break;
            case PLAYLIST_MEMBERS:
                table = "playlist_members";
                own = "playlist_id = ?";
                ownArgs = new String[] { uri.getPathSegments().get(3) };
                break;
            case PLAYLIST_MEMBERS_ID:
                table = "playlist_members";
                own = "playlist_id = ? AND _id = ?";
                ownArgs = new String[] { uri.getPathSegments().get(3), uri.getLastPathSegment() };
                break;
            case ALBUMART:
                table = "album_art";
                break;
            case ALBUMART_ID:
                table = "album_art";
                own = "album_id = ?";
                ownArgs = new String[] { uri.getLastPathSegment() };
                break;
            case MEDIA_SCANNER:
                MatrixCursor scanner = new MatrixCursor(new String[] { MediaStore.MEDIA_SCANNER_VOLUME });
                if (scanningVolume != null) {
                    scanner.addRow(new Object[] { scanningVolume });
                }
                return scanner;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, and(own, selection),
                join(ownArgs, selectionArgs), null, null, sortOrder);
        // On a device a change anywhere under content://media reaches every cursor below it.
        cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://media"));
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values = initialValues == null ? new ContentValues() : new ContentValues(initialValues);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                resolveNames(db, values);
                id = db.insert("audio_meta", null, values);
                break;
            case GENRES:
                id = db.insert("genres", null, values);
                break;
            case GENRE_MEMBERS:
                values.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
                // a track is a member of a genre once
                id = db.insertWithOnConflict("audio_genres_map", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                break;
            case PLAYLISTS:
                id = db.insert("playlists", null, values);
                break;
            case PLAYLIST_MEMBERS:
                values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("audio_playlists_map", null, values);
                break;
            case ALBUMART:
                // one picture an album: a new one replaces the old
                id = db.insertWithOnConflict("album_art", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case MEDIA_SCANNER:
                scanningVolume = values.getAsString(MediaStore.MEDIA_SCANNER_VOLUME);
                notifyChange(uri);
                return uri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues(initialValues);
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                resolveNames(db, values);
                count = db.update("audio_meta", values, mediaRows(selection), selectionArgs);
                break;
            case MEDIA_ID:
                resolveNames(db, values);
                count = db.update("audio_meta", values, mediaRows(and("_id = ?", selection)),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            case GENRES:
                count = db.update("genres", values, selection, selectionArgs);
                break;
            case GENRES_ID:
                count = db.update("genres", values, and("_id = ?", selection),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            case PLAYLISTS:
                count = db.update("playlists", values, selection, selectionArgs);
                break;
            case PLAYLISTS_ID:
                count = db.update("playlists", values, and("_id = ?", selection),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            case PLAYLIST_MEMBERS:
                count = db.update("audio_playlists_map", values, and("playlist_id = ?", selection),
                        join(new String[] { uri.getPathSegments().get(3) }, selectionArgs));
                break;
            case PLAYLIST_MEMBERS_ID:
                // a member moves by a new play_order
                count = db.update("audio_playlists_map", values, and("playlist_id = ? AND _id = ?", selection),
                        join(new String[] { uri.getPathSegments().get(3), uri.getLastPathSegment() }, selectionArgs));
                break;
            case ALBUMART_ID:
                count = db.update("album_art", values, and("album_id = ?", selection),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown or read-only URI " + uri);
        }
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case MEDIA:
                count = db.delete("audio_meta", mediaRows(selection), selectionArgs);
                break;
            case MEDIA_ID:
                count = db.delete("audio_meta", mediaRows(and("_id = ?", selection)),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            case GENRES:
                count = db.delete("genres", selection, selectionArgs);
                break;
            case GENRES_ID:
                count = db.delete("genres", and("_id = ?", selection),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            case GENRE_MEMBERS:
                count = db.delete("audio_genres_map", and("genre_id = ?", selection),
                        join(new String[] { uri.getPathSegments().get(3) }, selectionArgs));
                break;
            case PLAYLISTS:
                count = db.delete("playlists", selection, selectionArgs);
                break;
            case PLAYLISTS_ID:
                count = db.delete("playlists", and("_id = ?", selection),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            case PLAYLIST_MEMBERS:
                count = db.delete("audio_playlists_map", and("playlist_id = ?", selection),
                        join(new String[] { uri.getPathSegments().get(3) }, selectionArgs));
                break;
            case PLAYLIST_MEMBERS_ID:
                count = db.delete("audio_playlists_map", and("playlist_id = ? AND _id = ?", selection),
                        join(new String[] { uri.getPathSegments().get(3), uri.getLastPathSegment() }, selectionArgs));
                break;
            case ALBUMART_ID:
                count = db.delete("album_art", and("album_id = ?", selection),
                        join(new String[] { uri.getLastPathSegment() }, selectionArgs));
                break;
            case MEDIA_SCANNER:
                scanningVolume = null;
                notifyChange(uri);
                return 1;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // members of deleted media, genres and playlists go with them
        db.delete("audio_genres_map", "audio_id NOT IN (SELECT _id FROM audio_meta)"
                + " OR genre_id NOT IN (SELECT _id FROM genres)", null);
        db.delete("audio_playlists_map", "audio_id NOT IN (SELECT _id FROM audio_meta)"
                + " OR playlist_id NOT IN (SELECT _id FROM playlists)", null);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    /** Opens the file of a media row (media/ID) or of an album's picture (albumart/ID), read as given by mode. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String sql;
        switch (MATCHER.match(uri)) {
            case MEDIA_ID:
                sql = "SELECT _data FROM audio_meta WHERE _id = ?";
                break;
            case ALBUMART_ID:
                sql = "SELECT _data FROM album_art WHERE album_id = ?";
                break;
            default:
                throw new FileNotFoundException("No files at " + uri);
        }
        String path = null;
        Cursor cursor = helper.getReadableDatabase().rawQuery(sql, new String[] { uri.getLastPathSegment() });
        try {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // No album_art row means FileNotFoundException in this stub, where the device's MediaStore
        // can instead take the picture from the artwork embedded in the album's audio files.
        if (path == null) {
            throw new FileNotFoundException("No entry for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Turns the artist and album names of a media row into the ids of their artist and album rows
     * (made when new), and adds the title's key, as the device's MediaStore does.
     */
    private static void resolveNames(SQLiteDatabase db, ContentValues values) {
        if (values.containsKey(MediaStore.Audio.Media.TITLE)) {
            values.put(MediaStore.Audio.Media.TITLE_KEY, MediaStore.Audio.keyFor(values.getAsString(MediaStore.Audio.Media.TITLE)));
        }
        if (values.containsKey(MediaStore.Audio.Media.ARTIST)) {
            values.put(MediaStore.Audio.Media.ARTIST_ID, nameId(db, "artists", "artist", values.getAsString(MediaStore.Audio.Media.ARTIST)));
            values.remove(MediaStore.Audio.Media.ARTIST);
        }
        if (values.containsKey(MediaStore.Audio.Media.ALBUM)) {
            values.put(MediaStore.Audio.Media.ALBUM_ID, nameId(db, "albums", "album", values.getAsString(MediaStore.Audio.Media.ALBUM)));
            values.remove(MediaStore.Audio.Media.ALBUM);
        }
        values.remove(MediaStore.Audio.Media.ARTIST_KEY);
        values.remove(MediaStore.Audio.Media.ALBUM_KEY);
    }

    /** The id of the artist or album row of this name (compared by key), made when there is none. */
    private static long nameId(SQLiteDatabase db, String table, String column, String name) {
        if (TextUtils.isEmpty(name)) {
            name = MediaStore.UNKNOWN_STRING;
        }
        String key = MediaStore.Audio.keyFor(name);
        Cursor cursor = db.query(table, new String[] { column + "_id" }, column + "_key = ?", new String[] { key },
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues row = new ContentValues();
        row.put(column, name);
        row.put(column + "_key", key);
        return db.insert(table, null, row);
    }

    /** A selection on the media rows that may name any column of the audio view (artist, album...). */
    private static String mediaRows(String selection) {
        return "_id IN (SELECT _id FROM audio" + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")";
    }

    private static String and(String own, String selection) {
        if (TextUtils.isEmpty(own)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? own : own + " AND (" + selection + ")";
    }

    private static String[] join(String[] own, String[] args) {
        if (args == null || args.length == 0) {
            return own.length == 0 ? args : own;
        }
        String[] all = new String[own.length + args.length];
        System.arraycopy(own, 0, all, 0, own.length);
        System.arraycopy(args, 0, all, own.length, args.length);
        return all;
    }

    /**
     * Tells observers of the URI, of its collection (and for media, of the albums and artists made
     * from them) and of content://media.
     */
    private void notifyChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 3 && "audio".equals(segments.get(1))) {
            resolver.notifyChange(collection(segments.get(2)), null);
        }
        if (segments.size() > 2 && ("media".equals(segments.get(2)) || "albumart".equals(segments.get(2)))) {
            resolver.notifyChange(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null);
            resolver.notifyChange(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, null);
        }
        resolver.notifyChange(Uri.parse("content://media"), null);
    }

    private static Uri collection(String name) {
        return Uri.parse("content://media/external/audio/" + name);
    }
}
