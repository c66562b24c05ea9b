package com.sysatra.lithiumplayer.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.FavouritesManager;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import device.Device;

/**
 * The device and the playback service for the tests of the widgets, the notification and the remote
 * controls: the manifest's receivers get the broadcasts, and each intent the app starts for the
 * service is delivered to one LithiumMusicService, created with the first, as Android does.
 */
public final class RemoteControlRig {

    /**
     * One service for the whole test, created on the first delivered intent.
     */
    private ServiceController<LithiumMusicService> controller;
    /**
     * Start ids grow by one with each start, as Android hands them out.
     */
    private int startId;

    /**
     * Installs the device with the test music, in the state of a newly started process (no queue
     * restored yet, no playback). The manifest's receivers are registered with their intent filters,
     * and the crossfade is set off as on the settings screen: the test tracks are shorter than the
     * default crossfade, which would skip through them at once.
     */
    public RemoteControlRig() {
        // Static playback state carries over between tests in one JVM, so it is cleared before
        // each.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "playing", false);
        LithiumMusicService.currentTrack = null;
        LithiumMusicService.paused = false;
        Device.install();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // Without GET_RECEIVERS, info.receivers is left empty.
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS);
            for (ActivityInfo receiver : info.receivers) {
                ComponentName name = new ComponentName(receiver.packageName, receiver.name);
                for (IntentFilter filter : shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(name)) {
                    // Each filter gets its own receiver instance, made through the no-argument
                    // constructor; any failure fails the rig.
                    app.registerReceiver((BroadcastReceiver) Class.forName(receiver.name).newInstance(), filter);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        SharedPreferences prefs = MainApp.getDefaultPreferences();
        // commit() writes at once, and ThemedSettings reads the preferences only when it is
        // initialized below.
        prefs.edit().putInt(app.getString(R.string.pref_key_crossfade_duration), 0).commit();
        ThemedSettings.initialize(app, prefs);
    }

    /** The scanned tracks, in MediaStore order. */
    public static List<Track> tracks() {
        List<Track> tracks = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media._ID);
        try {
            while (c.moveToNext()) {
                tracks.add(Track.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return tracks;
    }

    /** Puts the scanned tracks in the queue and plays entry index, as a tap in the library does. */
    public LithiumMusicService play(int index) {
        PlaybackQueue.getInstance().replaceWith(tracks(), true);
        PlaybackQueue.getInstance().playAt(index);
        return deliver();
    }

    /** Delivers each intent the app started for a service, and runs what it posted. */
    public LithiumMusicService deliver() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Runs until no start is left, since handling one intent may start the service again.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (controller == null) {
                controller = Robolectric.buildService(LithiumMusicService.class, intent).create();
            } else {
                // Later intents go to the same instance, not a new service.
                controller.withIntent(intent);
            }
            controller.startCommand(0, ++startId);
            // Work the service posted runs before the next intent is delivered.
            ShadowLooper.idleMainLooper();
        }
        // Null if no intent was ever delivered.
        return service();
    }

    public LithiumMusicService service() {
        return controller == null ? null : controller.get();
    }

    /**
     * Stops playback and destroys the service, as Android does when it is stopped, and leaves no
     * queue or play counts behind for the next test.
     */
    public void finish() {
        // Nothing to stop if the service was never created.
        if (controller != null) {
            Application app = RuntimeEnvironment.getApplication();
            // STOP is delivered before destroy so playback ends first.
            app.startService(new Intent(app, LithiumMusicService.class).setAction("com.sysatra.lithiumplayerlite.STOP"));
            deliver();
            controller.destroy();
        }
        Device.settle();
        // The singletons are cleared only after Device.settle(), once playback work has stopped.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(FavouritesManager.class, "instance", null);
    }
}
