/*
 * Tests what happens when another app sends an ACTION_VIEW intent: for an audio file, a folder and
 * a stream URL, the intent must resolve to LauncherActivity. The open helper runs the launcher
 * until it finishes and hands the service intents it produced to one LithiumMusicService
 * controller. It then builds the PagerActivity the launcher started. Playback state lives in
 * static fields of PlaybackQueue and LithiumMusicService, so stopped() clears them both before and
 * after each test.
 */
package com.sysatra.lithiumplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.LithiumMediaPlayer;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Holds the folder copied for the folder test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created by deliverServiceIntents on the first intent and reused for later ones; tearDown
     * destroys it only if it exists and the service still reports running.
     */
    private ServiceController<LithiumMusicService> service;

    @Before
    public void setUp() {
        stopped();
        // the test tracks last 1-2 s: with the default 5 s crossfade each would end as it starts
        MainApp.getDefaultPreferences().edit().putInt("pref_key_crossfade_duration", 0).commit();
        ThemedSettings.initialize(RuntimeEnvironment.getApplication(), MainApp.getDefaultPreferences());
    }

    @After
    public void tearDown() {
        if (service != null && LithiumMusicService.isRunning()) {
            service.destroy();
        }
        // Device.settle runs before the players are released, and the static state is reset last
        // so the next test starts from a stopped queue.
        Device.settle();
        LithiumMediaPlayer.releaseAll();
        stopped();
    }

    /** The queue and the player's state are static: an empty queue, stopped, as in a new process. */
    private static void stopped() {
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "position", 0);
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "playing", false);
        LithiumMusicService.currentTrack = null;
    }

    @Test
    public void anAudioFileFromAnotherAppIsInsertedAtTheCurrentEntryAndPlaysOnThePlayerPage() throws Exception {
        Device.install();
        // Queue of tracks 1 and 3, with the second entry current, so the opened file is expected
        // to be inserted at index 1, pushing Night Train to index 2.
        PlaybackQueue.getInstance().replaceWith(Arrays.asList(track("01-morning-light.mp3"), track("03-night-train.mp3")), true);
        PlaybackQueue.getInstance().playAt(1);

        Activity screen = open(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(Device.musicDir(), "02-harbour-road.mp3")), "audio/mpeg"));

        assertEquals("[Morning Light, Harbour Road, Night Train]", queueTitles().toString());
        assertEquals("Harbour Road", PlaybackQueue.getInstance().getCurrent().getDisplayName());
        assertEquals("Harbour Road", LithiumMusicService.currentTrack.getDisplayName());
        assertTrue(LithiumMusicService.isPlaying());
        // Pager item 1 is the player page the opened track should land on.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aFolderFromAnotherAppBecomesTheQueueAndItsFirstTrackPlays() throws Exception {
        // a folder whose name has a space, as its file URI encodes it
        File folder = tmp.newFolder("Small Rooms");
        // Copied in non-alphabetical order; the test then sorts the queue titles, so it does not
        // depend on the order the launcher queues them in.
        for (String name : new String[] { "04-blue-step.mp3", "01-morning-light.mp3" }) {
            Files.copy(new File(Device.musicDir(), name).toPath(), new File(folder, name).toPath());
        }
        // The device is installed with this folder so its two files can be found.
        Device.install(folder);

        Activity screen = open(new Intent(Intent.ACTION_VIEW, Uri.fromFile(folder)));

        List<String> queue = queueTitles();
        // Whichever track ended up first in the queue must be the one playing.
        assertEquals(queue.get(0), LithiumMusicService.currentTrack.getDisplayName());
        Collections.sort(queue);
        assertEquals("[Blue Step, Morning Light]", queue.toString());
        assertTrue(LithiumMusicService.isPlaying());
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void aStreamUrlFromAnotherAppIsQueuedAndPlayedByItsUrl() throws Exception {
        Device.install();
        String url = "http://radio.example.org/live";
        // Registers the URL with ShadowMediaPlayer, with a 60000 ms duration, so the shadow player
        // can prepare it; an unregistered data source would fail to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));

        open(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "audio/mpeg"));

        // A stream has no tag title, so its display name is expected to be the URL itself.
        assertEquals("[" + url + "]", queueTitles().toString());
        assertEquals(url, LithiumMusicService.currentTrack.getUri().toString());
        assertTrue(LithiumMusicService.isPlaying());
    }

    /**
     * Sends the VIEW intent to the activity that the manifest resolves it to (the launcher), waits
     * for its load to finish, delivers the service's intents, and starts the screen it opened.
     */
    private Activity open(Intent intent) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // Checks that the manifest routes the intent to LauncherActivity before building that
        // activity directly.
        assertEquals(LauncherActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, for the launcher's
        // background load to finish and call finish.
        for (int i = 0; i < 500 && !launcher.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        deliverServiceIntents();
        // The launcher must have started PagerActivity; that intent, extras included, is used to
        // build the screen.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(PagerActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static Track track(String file) {
        // Builds the Track the way the app reads a file URI, so queue entries match those the
        // launcher creates.
        return MediaStoreQueries.getTrackFromUri(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(Device.musicDir(), file)));
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        // Iterates the queue singleton itself, casting each entry to Track.
        for (Object track : PlaybackQueue.getInstance()) {
            titles.add(((Track) track).getDisplayName());
        }
        return titles;
    }

    /** Delivers the intents the app started the service with, as Android does, to one service. */
    private void deliverServiceIntents() {
        Intent intent;
        // Drains every queued startService intent in order; all of them go to one service
        // instance, as Android keeps a single running service.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(LithiumMusicService.class, intent).create();
            }
            // Each intent is delivered through onStartCommand with start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        // Runs the main-looper work the service posted while handling the intents.
        ShadowLooper.idleMainLooper();
    }
}
