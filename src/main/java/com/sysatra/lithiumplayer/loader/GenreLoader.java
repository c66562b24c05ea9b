/*
 * Loads only the genres that hold at least one music track, sorted by name ignoring case. It first
 * queries every genre, then queries each genre's members URI filtered to music. It gathers the ids
 * of non-empty genres into a parenthesised list and runs one last genre query restricted to those
 * ids. The work runs in loadInBackground, and each start forces a fresh load.
 */
package com.sysatra.lithiumplayer.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

class GenreLoader extends android.support.v4.content.AsyncTaskLoader {

    public GenreLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return queryGenres();
    }

    public Cursor queryGenres() {
        String[] genre_projection = {
                MediaStore.Audio.Genres.NAME,
                MediaStore.Audio.Genres._ID,
        };

        ContentResolver resolver = getContext().getContentResolver();
        Cursor genres =
                resolver.query(
                        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                        genre_projection,
                        null,
                        null,
                        null);

        // When the first query returns null or no rows, that cursor is returned as it is, with no
        // member checks.
        if (genres != null && genres.moveToFirst()) {
            StringBuilder selection_builder = new StringBuilder();
            selection_builder.append("(");

            int id_index = genres.getColumnIndex(MediaStore.Audio.Genres._ID);
            try {
                do {
                    long genre_id = genres.getLong(id_index);
                    // Each genre costs one extra query; only the row count is used, so the member
                    // cursor is closed at once.
                    Cursor qc = resolver.query(
                            Uri.parse("content://media/external/audio/genres/" + genre_id + "/members"),
                            null,
                            MediaStore.Audio.Media.IS_MUSIC+"=1",
                            null,
                            null
                    );
                    if (qc != null) {
                        if (qc.getCount() > 0) {
                            // Each id is followed by a comma, and the trailing one is stripped
                            // after the loop.
                            selection_builder.append(genre_id + ",");
                        }
                        qc.close();
                    }
                }
                while (genres.moveToNext());
            } catch (Exception e) {
                // Ignored: the genres collected so far are still used
            } finally {
                if (genres != null && !genres.isClosed()) {
                    // The first cursor is closed here because genres is reassigned to the filtered
                    // query below.
                    genres.close();
                }
            }
            selection_builder.append(")");
            // Turns "(3,8,)" into "(3,8)"; if no genre had music members, the list stays "()".
            String selection = selection_builder.toString().replace(",)", ")");
            genres = getContext().getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genre_projection,
                    MediaStore.Audio.Genres._ID + " IN " + selection, null,
                    "UPPER(name) ASC");
        }
        return genres;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
