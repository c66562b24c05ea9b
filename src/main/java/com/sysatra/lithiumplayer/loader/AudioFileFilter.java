/*
 * Directory filter used by FolderLoader with File.listFiles: it keeps every subfolder so browsing
 * can go deeper, and keeps only files whose lowercased name ends in one of a fixed set of audio or
 * container extensions.
 */
package com.sysatra.lithiumplayer.loader;

import java.io.File;
import java.io.FileFilter;

public class AudioFileFilter implements FileFilter {
    @Override
    public boolean accept(File item) {
        // A null entry is rejected outright.
        if (item == null) {
            return false;
        }

        if (item.isDirectory()) {
            return true;
        }
        // Lowercasing makes the match ignore case, so SONG.MP3 passes just like song.mp3.
        String name = item.getName().toLowerCase();
        return name.endsWith(".mp3") || name.endsWith(".mp4") || name.endsWith(".aac") ||
                name.endsWith(".wav") || name.endsWith(".3gp") || name.endsWith(".m4a") ||
                name.endsWith(".ts") || name.endsWith(".mid") || name.endsWith(".xmf") ||
                name.endsWith(".mxmf") || name.endsWith(".rttl") || name.endsWith(".rtx") ||
                name.endsWith(".ota") || name.endsWith(".imy") || name.endsWith(".ogg") ||
                name.endsWith(".mkv") || name.endsWith(".flac");
    }
}
