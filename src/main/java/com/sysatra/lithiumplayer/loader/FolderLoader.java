/*
 * Lists one folder's subfolders and audio files as a cursor with three columns: name, absolute
 * path, and a 1/0 directory flag. A leading ".." row points at the parent folder. The folder path
 * comes from the Bundle passed at construction under KEY_PATH, and loadInBackground builds the
 * cursor off the main thread.
 */
package com.sysatra.lithiumplayer.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import java.io.File;

public class FolderLoader extends android.support.v4.content.AsyncTaskLoader {

    public static final String KEY_PATH = FolderLoader.class.getSimpleName()+".key_path";

    private static final String[] COLUMNS = {
            "filename",
            "abspath",
            "isdirectory",
    };

    private File directory;

    public FolderLoader(Context context, Bundle bundle) {
        super(context);
        directory = null;
        if (bundle != null) {
            String path = bundle.getString(KEY_PATH);
            // Without a bundle or a path, directory stays null and listFolder returns null instead
            // of a cursor.
            directory = path != null ? new File(path) : null;
        }
    }

    @Override
    public Object loadInBackground() {
        return listFolder();
    }

    public Cursor listFolder() {
        if (directory != null) {
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            // A root folder has no parent, so it gets no ".." row.
            if (directory.getParent() != null) {
                cursor.addRow(new Object[]{
                    "..",
                    directory.getParent(),
                    Integer.valueOf(1),
                });
            }
            File[] files = directory.listFiles(new AudioFileFilter());

            // listFiles returns null when the path is not a readable directory; the cursor then
            // holds at most the ".." row.
            if (files != null) {
                for (File file:files) {
                    cursor.addRow(new Object[] {
                            file.getName(),
                            file.getAbsolutePath(),
                            Integer.valueOf(file.isDirectory() ? 1 : 0),
                    });
                }
            }
            return cursor;
        }
        return null;
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so each start lists the folder again.
        forceLoad();
    }
}
