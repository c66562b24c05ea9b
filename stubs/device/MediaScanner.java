// Stand-in for the device's media scanner: fills the MediaStore stand-in (MediaStoreProvider) from a
// folder of .mp3 files, reading their ID3 tags and length with mp3agic.
package device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Genres;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Scans a folder and its subfolders for .mp3 files, in name order, and adds each to the MediaStore
 * (or updates its row when the path is known): title, artist, album, track number, year and genre
 * from the ID3v2 tag, else the ID3v1 tag; a missing title becomes the file name without extension, a
 * missing artist "&lt;unknown&gt;", a missing album the folder's name. While scanning, the scanner
 * URI reports the volume "external".
 */
public class MediaScanner {

    private final ContentResolver resolver;

    public MediaScanner(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /** Scans dir; returns the content URIs of the tracks added or updated. */
    public List<Uri> scan(File dir) {
        List<Uri> result = new ArrayList<>();
        ContentValues volume = new ContentValues();
        volume.put(MediaStore.MEDIA_SCANNER_VOLUME, "external");
        resolver.insert(MediaStore.getMediaScannerUri(), volume);
        try {
            scanFolder(dir, result);
        } finally {
            resolver.delete(MediaStore.getMediaScannerUri(), null, null);
        }
        return result;
    }

    private void scanFolder(File dir, List<Uri> result) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                scanFolder(file, result);
            } else if (file.getName().toLowerCase().endsWith(".mp3")) {
                Uri uri = scanFile(file);
                if (uri != null) {
                    result.add(uri);
                }
            }
        }
    }

    /** Adds or updates one file's row; null when mp3agic cannot read it. */
    public Uri scanFile(File file) {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file.getPath());
        } catch (IOException | UnsupportedTagException | InvalidDataException e) {
            return null;
        }
        String title = null;
        String artist = null;
        String album = null;
        String track = null;
        String year = null;
        String genre = null;
        if (mp3.hasId3v2Tag()) {
            title = mp3.getId3v2Tag().getTitle();
            artist = mp3.getId3v2Tag().getArtist();
            album = mp3.getId3v2Tag().getAlbum();
            track = mp3.getId3v2Tag().getTrack();
            year = mp3.getId3v2Tag().getYear();
            genre = mp3.getId3v2Tag().getGenreDescription();
        }
        if (mp3.hasId3v1Tag()) {
            ID3v1 v1 = mp3.getId3v1Tag();
            title = TextUtils.isEmpty(title) ? v1.getTitle() : title;
            artist = TextUtils.isEmpty(artist) ? v1.getArtist() : artist;
            album = TextUtils.isEmpty(album) ? v1.getAlbum() : album;
            track = TextUtils.isEmpty(track) ? v1.getTrack() : track;
            year = TextUtils.isEmpty(year) ? v1.getYear() : year;
            if (TextUtils.isEmpty(genre) && v1.getGenre() >= 0 && v1.getGenre() < ID3v1Genres.GENRES.length) {
                genre = v1.getGenreDescription();
            }
        }
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.TITLE, TextUtils.isEmpty(title) ? name.substring(0, name.lastIndexOf('.')) : title);
        values.put(MediaStore.Audio.Media.ARTIST, TextUtils.isEmpty(artist) ? MediaStore.UNKNOWN_STRING : artist);
        values.put(MediaStore.Audio.Media.ALBUM, TextUtils.isEmpty(album) ? file.getAbsoluteFile().getParentFile().getName() : album);
        values.put(MediaStore.Audio.Media.DURATION, mp3.getLengthInMilliseconds());
        // Only the leading track number is kept; the device's scanner also adds the disc number
        // times 1000.
        values.put(MediaStore.Audio.Media.TRACK, leadingNumber(track));
        values.put(MediaStore.Audio.Media.YEAR, leadingNumber(year));
        // Every file is marked as music; the device's scanner instead marks files in ringtone,
        // notification and alarm folders as those kinds.
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);

        Uri uri;
        long id = findByPath(file.getAbsolutePath());
        if (id >= 0) {
            uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            resolver.update(uri, values, null, null);
        } else {
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            id = ContentUris.parseId(uri);
        }
        if (!TextUtils.isEmpty(genre)) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, id);
            resolver.insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId(genre)), member);
        }
        return uri;
    }

    private long findByPath(String path) {
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
                MediaStore.MediaColumns.DATA + " = ?", new String[] { path }, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** The id of the genre of this name, made when there is none. */
    private long genreId(String name) {
        Cursor cursor = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Genres._ID },
                MediaStore.Audio.Genres.NAME + " = ?", new String[] { name }, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Genres.NAME, name);
        return ContentUris.parseId(resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
    }

    /** "3/12" gives 3; no number gives 0. */
    private static int leadingNumber(String text) {
        int n = 0;
        if (text != null) {
            for (char c : text.trim().toCharArray()) {
                if (c < '0' || c > '9') {
                    break;
                }
                n = n * 10 + (c - '0');
            }
        }
        return n;
    }
}
