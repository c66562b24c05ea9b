package device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The device for a test: the MediaStore stand-in registered with Robolectric under authority "media",
 * filled by scanning a folder of music, and ShadowMediaPlayer told each track's length under the
 * sources a player is given for it (its content URI, as the service sets it, and its path).
 */
public final class Device {

    private Device() {
    }

    /** Installs the device with the test music (src/test/resources/music). */
    public static MediaStoreProvider install() {
        return install(musicDir());
    }

    /** Installs the device with the music of musicDir; returns the registered provider. */
    public static MediaStoreProvider install(File musicDir) {
        targetSdk22Views();
        // MediaStore URIs use the authority "media", so the app's resolver queries reach this
        // provider.
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        new MediaScanner(resolver).scan(musicDir);

        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                // The track is given its MediaStore duration and is prepared with no delay.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(cursor.getInt(2), 0);
                String uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)).toString();
                // It is registered under both the content URI and the file path, because a data
                // source with no MediaInfo can't be played by ShadowMediaPlayer.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), info);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cursor.getString(1)), info);
            }
        } finally {
            cursor.close();
        }
        return provider;
    }

    /**
     * The manifest targets SDK 22, where a TextureView ignores a background drawable (the player wheel
     * sets one); Robolectric runs the app with a target of 24 at least, so its views get the SDK 22
     * compatibility flag as a device gives them.
     */
    private static void targetSdk22Views() {
        // The first View constructed sets View's compatibility statics from the target SDK once.
        // Making one here first keeps it from overwriting the flag set below.
        new View(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(View.class, "sTextureViewIgnoresDrawableSetters", true);
    }

    /**
     * Waits for the tasks queued on AsyncTask's executor (the notification, for one) and runs what they
     * posted while the test's app is still there, so that no task of one test outlives it.
     */
    public static void settle() {
        // AsyncTask's default executor is serial, so this empty task finishes only after every
        // task queued before it.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
        // Waits at most 1000 × 10 ms = 10 s.
        for (int i = 0; i < 1000 && last.getStatus() != AsyncTask.Status.FINISHED; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the wait goes on.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The folder of the test music, src/test/resources/music as the test classpath holds it. */
    public static File musicDir() {
        URL url = Device.class.getClassLoader().getResource("music");
        try {
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
