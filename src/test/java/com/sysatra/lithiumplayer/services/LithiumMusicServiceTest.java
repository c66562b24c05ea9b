/*
 * Robolectric tests that drive LithiumMusicService with the same start intents the app sends, then
 * check player states, queue positions, broadcasts and what is saved and read back. Each test
 * builds a queue from the media-store tracks read in setUp and moves playback through
 * PlaybackQueue calls or the service's send methods; deliver() then hands every started-service
 * intent to the service and idles the main looper, so effects are in place before the asserts.
 * restart() and newProcess() null the static singletons, so later reads must come from preferences
 * or files. Track ends and fades are reached by advancing the main looper clock. Work on other
 * threads is awaited by polling with 20 ms sleeps, at most 500 tries.
 */
package com.sysatra.lithiumplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.StreamItem;
import com.sysatra.lithiumplayer.model.TitleComparator;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.FavouritesManager;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.RepeatMode;
import com.sysatra.lithiumplayer.playback.StreamHistory;
import com.sysatra.lithiumplayer.playback.UriLoadTask;
import com.sysatra.lithiumplayer.util.LithiumMediaPlayer;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class LithiumMusicServiceTest {

    /**
     * Prefix for every action name in this test. Intents built from it carry no component, so
     * deliver checks that the manifest filter resolves them to the service.
     */
    private static final String ACTION = "com.sysatra.lithiumplayerlite.";

    private Application app;
    private SharedPreferences prefs;
    /**
     * Controller of the current service instance. deliver builds a new one when this is null or
     * the service has stopped, and restart sets it to null.
     */
    private ServiceController<LithiumMusicService> service;
    /**
     * Raised before each startCommand, so every delivered intent gets a new start id.
     */
    private int startId;
    /** The scanned tracks in file order: 01-morning-light ... 05-untitled-sketch. */
    private List<Track> tracks;

    @Before
    public void setUp() {
        // Clears statics that another test may have left set, before anything below reads them.
        newProcess();
        // The device's players throw for a call in the wrong state, as a device's do.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        Device.install();
        app = RuntimeEnvironment.getApplication();
        prefs = MainApp.getDefaultPreferences();
        tracks = new ArrayList<>();
        // Sorting by the DATA column (the file path) gives the file order that the tracks field
        // relies on, so tracks.get(n) names the same file in every test.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.DATA);
        while (c.moveToNext()) {
            tracks.add(Track.fromCursor(c));
        }
        c.close();
        // Every test starts with no crossfade. The crossfade tests raise it to 1 s through
        // playFirstOfTwoWithCrossfade.
        crossfadeSeconds(0);
    }

    @After
    public void tearDown() {
        // The service may already be gone, for example after a test calls service.destroy()
        // itself. So it is destroyed only while it still runs.
        if (service != null && LithiumMusicService.isRunning()) {
            service.destroy();
        }
        Device.settle();
        // Players are released before the statics are reset, so none carry over to the next test.
        LithiumMediaPlayer.releaseAll();
        newProcess();
    }

    /** The app's singletons and the player's static state start afresh, as in a new process. */
    private static void newProcess() {
        // With the instance fields null, the next getInstance() builds new objects that must load
        // their saved state. restart and the tests that read back saved data depend on this.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(FavouritesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LithiumMediaPlayer.class, "playingCount", 0);
        // The static flags read by isPlaying() and isFading() are reset, so that a test starts
        // neither playing nor fading.
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "playing", false);
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "fading", false);
        LithiumMusicService.position = 0;
        LithiumMusicService.currentTrack = null;
    }

    // --- jobs ---

    @Test
    public void startupRestoresLastQueueTrackPositionShuffleAndRepeatPaused() {
        // Saved state is built up first: five entries, shuffle, repeat one, entry 2 playing,
        // position 700 ms, then paused.
        queue(tracks);
        PlaybackQueue.getInstance().setShuffle(true);
        PlaybackQueue.getInstance().setRepeatMode(RepeatMode.ONE);
        PlaybackQueue.getInstance().playAt(2);
        deliver();
        LithiumMusicService.sendSeek(700);
        deliver();
        deliver(new Intent(ACTION + "PAUSE"));

        restart();
        // restart left service null, so the startup intent queued here makes deliver() build a
        // fresh service.
        LithiumMusicService.sendStartup();
        deliver();

        assertEquals(5, PlaybackQueue.getInstance().size());
        assertTrue(PlaybackQueue.getInstance().isShuffle());
        assertEquals(RepeatMode.ONE, PlaybackQueue.getInstance().getRepeat());
        assertEquals(tracks.get(2).getAudioId(), LithiumMusicService.currentTrack.getAudioId());
        assertEquals(700, LithiumMusicService.getPosition());
        assertFalse(LithiumMusicService.isPlaying());
        // PREPARED rather than STARTED: startup loads the restored track at its position but does
        // not start it.
        assertEquals(State.PREPARED, state(LithiumMediaPlayer.getCurrent()));
    }

    @Test
    public void playResumeToggleSeekVolumeStopAndPlayUri() {
        queue(tracks);
        PlaybackQueue.getInstance().playAt(1);
        deliver();
        // This same player object is checked through the pause, play and toggle steps below, so
        // none of them may replace it.
        LithiumMediaPlayer player = LithiumMediaPlayer.getCurrent();
        assertEquals(tracks.get(1).getAudioId(), player.getTrack().getAudioId());
        assertEquals(State.STARTED, state(player));
        assertTrue(LithiumMusicService.isPlaying());

        LithiumMusicService.sendToggle();
        deliver();
        assertEquals(State.PAUSED, state(player));
        assertFalse(LithiumMusicService.isPlaying());
        deliver(new Intent(ACTION + "PLAY"));
        assertEquals(State.STARTED, state(player));
        deliver(new Intent(ACTION + "PAUSE"));
        assertEquals(State.PAUSED, state(player));
        LithiumMusicService.sendToggle();
        deliver();
        assertEquals(State.STARTED, state(player));
        assertTrue(LithiumMusicService.isPlaying());

        LithiumMusicService.sendSeek(600);
        deliver();
        assertEquals(600, player.getCurrentPosition());
        assertEquals(600, LithiumMusicService.getPosition());
        LithiumMusicService.sendVolume(40);
        deliver();
        // Volume 40 shows up as a left volume of 0.4 on the player, i.e. 40 / 100.
        assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0.001f);

        deliver(new Intent(ACTION + "STOP"));
        assertFalse(LithiumMusicService.isPlaying());
        // STOP releases the player, which the shadow reports as END rather than PAUSED or STOPPED.
        assertEquals(State.END, state(player));

        // A file given by its URI; the device plays it as it plays the file of track 4.
        Uri file = Uri.fromFile(new File(Device.musicDir(), "04-blue-step.mp3"));
        // Registers an 1800 ms duration with no preparation delay for this file's data source, so
        // the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.toString()), new MediaInfo(1800, 0));
        deliver(new Intent(ACTION + "PLAY").putExtra(LithiumMusicService.EXTRA_URI, file));
        assertEquals(file, LithiumMediaPlayer.getCurrent().getTrack().getUri());
        assertEquals(State.STARTED, state(LithiumMediaPlayer.getCurrent()));
        assertTrue(LithiumMusicService.isPlaying());
    }

    @Test
    public void nextPreviousRestartPastFiveSecondsAndRandom() {
        // Track 2 is 8 s long on this device, so "back" can be pressed past 5 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(contentUri(tracks.get(1))), new MediaInfo(8000, 0));
        queue(tracks);
        PlaybackQueue.getInstance().playAt(0);
        deliver();

        LithiumMusicService.sendSkipNext();
        deliver();
        assertEquals(1, PlaybackQueue.getPosition());
        assertPlaying(tracks.get(1));

        LithiumMusicService.sendSeek(6000);
        deliver();
        LithiumMediaPlayer player = LithiumMediaPlayer.getCurrent();
        // At 6000 ms, past 5 s, back restarts the same player at 0 and keeps queue position 1, as
        // the three asserts below check.
        LithiumMusicService.sendSkipBack();
        deliver();
        assertSame(player, LithiumMediaPlayer.getCurrent());
        assertEquals(0, player.getCurrentPosition());
        assertEquals(1, PlaybackQueue.getPosition());

        // The position is now 0 ms, under 5 s, so this back moves to the previous entry instead.
        LithiumMusicService.sendSkipBack();
        deliver();
        assertEquals(0, PlaybackQueue.getPosition());
        assertPlaying(tracks.get(0));

        // Back on the first entry goes round to the last one.
        LithiumMusicService.sendSkipBack();
        deliver();
        assertEquals(4, PlaybackQueue.getPosition());
        assertPlaying(tracks.get(4));

        // Playback is paused first, so the check below shows that a random pick also starts
        // playing. Which entry it lands on is random, so it is compared with the queue's current
        // entry.
        LithiumMusicService.sendToggle();
        deliver();
        LithiumMusicService.sendRandomTrack();
        deliver();
        assertTrue(LithiumMusicService.isPlaying());
        assertPlaying((Track) PlaybackQueue.getInstance().getCurrent());
    }

    @Test
    public void completionAdvancesByRepeatModeAndStopsAtTheEndWhenRepeatIsOff() {
        queue(tracks);
        PlaybackQueue.getInstance().playAt(3);
        deliver();
        // finishTrack plays to the end; with repeat at its default, track 3 is followed by track
        // 4.
        finishTrack();
        assertEquals(4, PlaybackQueue.getPosition());
        assertPlaying(tracks.get(4));

        // Repeat one replays entry 4 instead of advancing.
        PlaybackQueue.getInstance().setRepeatMode(RepeatMode.ONE);
        finishTrack();
        assertEquals(4, PlaybackQueue.getPosition());
        assertPlaying(tracks.get(4));

        // Repeat all wraps from the last entry (4) round to entry 0.
        PlaybackQueue.getInstance().setRepeatMode(RepeatMode.ALL);
        finishTrack();
        assertEquals(0, PlaybackQueue.getPosition());
        assertPlaying(tracks.get(0));

        // Repeat off at the last entry stops playback and leaves the position at 4.
        PlaybackQueue.getInstance().setRepeatMode(RepeatMode.OFF);
        PlaybackQueue.getInstance().playAt(4);
        deliver();
        finishTrack();
        assertFalse(LithiumMusicService.isPlaying());
        assertEquals(4, PlaybackQueue.getPosition());
    }

    @Test
    public void shufflePlaysOnPastTheLastEntry() {
        queue(tracks);
        PlaybackQueue.getInstance().setShuffle(true);
        PlaybackQueue.getInstance().playAt(4);
        deliver();
        finishTrack();
        assertTrue(LithiumMusicService.isPlaying());
        assertPlaying((Track) PlaybackQueue.getInstance().getCurrent());
    }

    @Test
    public void shuffleBackAndRandomCanReachTheLastEntry() {
        // With two entries, each set must contain index 1 at least once. If a step picked evenly
        // between the two, all 64 rounds would miss index 1 with a chance of only 1 in 2^64.
        queue(Arrays.asList(tracks.get(0), tracks.get(1)));
        PlaybackQueue queue = PlaybackQueue.getInstance();
        queue.setShuffle(true);
        Set<Integer> next = new HashSet<>(), previous = new HashSet<>(), random = new HashSet<>();
        for (int i = 0; i < 64; i++) {
            queue.next(true);
            next.add(PlaybackQueue.getPosition());
            queue.previous(true);
            previous.add(PlaybackQueue.getPosition());
            queue.pickRandom(true);
            random.add(PlaybackQueue.getPosition());
        }
        assertTrue(next.contains(1));
        assertTrue(previous.contains(1));
        assertTrue(random.contains(1));
    }

    @Test
    public void crossfadeFadesTheOldTrackOutAndTheNewOneIn() {
        // Entries 0 and 2 are queued with a 1 s crossfade, and entry 0 is playing.
        LithiumMediaPlayer old = playFirstOfTwoWithCrossfade();

        LithiumMediaPlayer next = fadeIntoNextTrack(old);
        // 500 ms is half of the 1 s fade, so both volumes should be near 0.5; the 0.1 tolerance
        // allows for the fade's timer thread.
        idleFor(500);
        assertEquals(0.5f, shadowOf(next).getLeftVolume(), 0.1f);
        assertEquals(0.5f, shadowOf(old).getLeftVolume(), 0.1f);
        assertEquals(State.STARTED, state(old));

        // 600 ms more takes it to 1.1 s, past the end of the fade: the old player is released and
        // the new one is at full volume.
        idleFor(600);
        assertFalse(LithiumMusicService.isFading());
        assertEquals(1f, shadowOf(next).getLeftVolume(), 0.001f);
        assertEquals(State.END, state(old));
        assertEquals(State.STARTED, state(next));
    }

    @Test
    public void cancelFadeEndsTheCrossfadeAtOnce() {
        LithiumMediaPlayer old = playFirstOfTwoWithCrossfade();
        LithiumMediaPlayer next = fadeIntoNextTrack(old);

        // Cancelling mid-fade ends the fade at once: the new player jumps to full volume and the
        // old one is released.
        LithiumMusicService.sendCancelFade();
        deliver();

        assertFalse(LithiumMusicService.isFading());
        assertEquals(1f, shadowOf(next).getLeftVolume(), 0.001f);
        assertEquals(State.END, state(old));
    }

    @Test
    public void pauseAndPlayDuringACrossfadeReleasesTheOldTrackAtOnce() {
        LithiumMediaPlayer old = playFirstOfTwoWithCrossfade();
        fadeIntoNextTrack(old);

        // Two toggles, pause then play, while the fade runs. The assert below checks that the old
        // player is released and not resumed.
        LithiumMusicService.sendToggle();
        deliver();
        LithiumMusicService.sendToggle();
        deliver();

        assertEquals(State.END, state(old));
    }

    @Test
    public void withoutCrossfadeTheTrackChangesStraightAway() {
        queue(tracks);
        PlaybackQueue.getInstance().playAt(0);
        deliver();
        LithiumMediaPlayer old = LithiumMediaPlayer.getCurrent();

        // setUp left the crossfade at 0, so skipping releases the old player at once and the new
        // one starts at full volume.
        LithiumMusicService.sendSkipNext();
        deliver();

        assertFalse(LithiumMusicService.isFading());
        assertEquals(State.END, state(old));
        assertEquals(1f, shadowOf(LithiumMediaPlayer.getCurrent()).getLeftVolume(), 0.001f);
        assertPlaying(tracks.get(1));
    }

    @Test
    public void queueEditsAreSavedAndRestoredAfterARestart() {
        PlaybackQueue queue = PlaybackQueue.getInstance();
        queue.replaceWith(Arrays.asList(tracks.get(0), tracks.get(1)), true);
        // The expected order 0, 2, 1, 4 below shows that addTracks placed track 2 right after
        // entry 0, ahead of tracks 1 and 4.
        queue.appendTracks(Arrays.asList(tracks.get(4)), true);
        queue.addTracks(Arrays.asList(tracks.get(2)));
        assertEquals(ids(0, 2, 1, 4), ids(queue));
        // Moving index 3 to 0 turns 0, 2, 1, 4 into 4, 0, 2, 1. The current track 0 shifts to
        // index 1 and stays current.
        queue.moveItem(3, 0, true);
        assertEquals(ids(4, 0, 2, 1), ids(queue));
        assertSame(tracks.get(0), queue.getCurrent());
        // Index 1 holds the current track 0, and the later result 4, 0, 2 shows this call left it
        // in place. removeAt(3) then drops track 1.
        queue.removeAt(1, true);
        queue.removeAt(3, true);
        assertEquals(ids(4, 0, 2), ids(queue));
        queue.sortBy(new TitleComparator(), true);
        // The title order depends on the tracks' titles, so it is recorded here and compared after
        // the restart.
        List<Long> sorted = ids(queue);
        assertSame(tracks.get(0), queue.getCurrent());

        // After the restart, getInstance() must rebuild the queue and its current entry from what
        // was saved.
        restart();
        assertEquals(sorted, ids(PlaybackQueue.getInstance()));
        assertEquals(tracks.get(0).getAudioId(), ((Track) PlaybackQueue.getInstance().getCurrent()).getAudioId());

        // Clear keeps the playing track, which the next start restores, paused
        PlaybackQueue.getInstance().playAt(2);
        deliver();
        // sorted.get(2) is playing at this point. Only it should remain after the clear and the
        // restart below.
        PlaybackQueue.getInstance().clearQueue(true);
        restart();
        LithiumMusicService.sendStartup();
        deliver();
        // sorted.subList(2, 3) is the one-element list holding the track played at index 2.
        assertEquals(sorted.subList(2, 3), ids(PlaybackQueue.getInstance()));
        assertEquals(sorted.get(2).longValue(), LithiumMusicService.currentTrack.getAudioId());
        assertFalse(LithiumMusicService.isPlaying());
        assertEquals(State.PREPARED, state(LithiumMediaPlayer.getCurrent()));
    }

    @Test
    public void insertingASectionHeaderStoresItNotAndKeepsTheCurrentTrack() {
        queue(Arrays.asList(tracks.get(0), tracks.get(1)));
        PlaybackQueue.getInstance().playAt(1);
        deliver();
        // A copy of track 2 marked as a section header. It has track 2's audio id, so ids() cannot
        // tell the two apart.
        Track header = new Track(tracks.get(2));
        header.setType(MediaType.SECTION_HEADER);

        PlaybackQueue.getInstance().insertTracks(Arrays.asList(header, tracks.get(2)));

        // Three ids, not four, so only the real track 2 was stored and the header was dropped.
        // Track 2 went in before the current track 1, and track 1 stays current.
        assertEquals(ids(0, 2, 1), ids(PlaybackQueue.getInstance()));
        assertSame(tracks.get(1), PlaybackQueue.getInstance().getCurrent());
    }

    @Test
    public void restoringAfterTracksVanishedKeepsTheLastTrackCurrent() {
        queue(tracks);
        PlaybackQueue.getInstance().playAt(4);
        deliver();
        // Deleting track 1 from the media store before the restart leaves it out of the restored
        // queue, so track 4's index changes. The assert therefore compares the current track by
        // audio id, not by position.
        app.getContentResolver().delete(Uri.parse(contentUri(tracks.get(1))), null, null);

        restart();

        assertEquals(tracks.get(4).getAudioId(), ((Track) PlaybackQueue.getInstance().getCurrent()).getAudioId());
    }

    @Test
    public void playCountsAreSavedReadBackAndOrderTheFavourites() {
        queue(tracks);
        // Track 3 is played twice and track 1 once. After each play the test waits for the
        // favourites save that other thread carries out.
        for (int index : new int[] { 3, 1, 3 }) {
            PlaybackQueue.getInstance().playAt(index);
            deliver();
            awaitFavouritesSaved();
        }
        // Destroying the service may schedule one more save, so the test waits once more before
        // reading.
        service.destroy();
        awaitFavouritesSaved();

        // A new FavouritesManager must load the counts that were just saved.
        ReflectionHelpers.setStaticField(FavouritesManager.class, "instance", null);
        List<Track> favourites = new ArrayList<>();
        Cursor c = MediaStoreQueries.getPlaylistTracks(app, -2);
        while (c.moveToNext()) {
            favourites.add(Track.fromCursor(c));
        }
        c.close();
        FavouritesManager.getInstance().sortTracks(favourites);

        // Track 3 (2 plays) comes before track 1 (1 play). Tracks 0, 2 and 4 were never played and
        // are absent.
        assertEquals(Arrays.asList(tracks.get(3).getAudioId(), tracks.get(1).getAudioId()), ids(favourites));
    }

    @Test
    public void streamPlaysAndJoinsTheSavedStreamHistory() {
        String url = "http://radio.example.net/live.mp3";
        // A one-hour (3,600,000 ms) duration is registered for the stream URL, so the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(3600000, 0));
        queue(tracks);

        // UriLoadTask runs off the main thread; finish() waits for it and then deliver() passes on
        // the intent it started.
        finish(new UriLoadTask(app, 0).execute(Uri.parse(url)));
        deliver();

        assertTrue(LithiumMusicService.isPlaying());
        assertTrue(LithiumMusicService.currentTrack.isOnline());
        assertEquals(url, LithiumMusicService.currentTrack.getUri().toString());
        assertTrue(LithiumMediaPlayer.getCurrent().isStreamed());
        assertEquals(State.STARTED, state(LithiumMediaPlayer.getCurrent()));
        assertTrue(broadcasts("brdcst.newtrack").size() > 0);

        // Stop, then Play or the toggle: the stream plays again
        for (Intent play : new Intent[] { new Intent(ACTION + "PLAY"), new Intent(ACTION + "TOGGLE") }) {
            deliver(new Intent(ACTION + "STOP"));
            deliver(play);
            assertEquals(url, LithiumMediaPlayer.getCurrent().getTrack().getUri().toString());
            assertEquals(State.STARTED, state(LithiumMediaPlayer.getCurrent()));
        }

        // Read back from streams.dat as a new process does.
        boolean readBack = false;
        // The file may be written by another thread after the test gets here. Each try nulls the
        // in-memory list and calls load again, for up to 500 tries 20 ms apart.
        for (int i = 0; i < 500 && !readBack; i++) {
            ReflectionHelpers.setField(StreamHistory.INSTANCE, "streams", null);
            ReflectionHelpers.callInstanceMethod(StreamHistory.INSTANCE, "load");
            for (Object item : StreamHistory.INSTANCE.getStreams()) {
                readBack |= url.equals(((StreamItem) item).getText());
            }
            pause(20);
        }
        assertTrue(readBack);
    }

    @Test
    public void duckingLowersTheVolumeAndRegainedFocusRestoresItAndResumesOnlyAfterALoss() {
        // the on-screen control left at 90, which it sends as 0.5 on its log scale
        ThemedSettings.getInstance().setOnscreenVolume(90);
        queue(tracks);
        PlaybackQueue.getInstance().playAt(0);
        deliver();
        LithiumMediaPlayer player = LithiumMediaPlayer.getCurrent();
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
        // The listener from the service's last focus request. Calling it directly plays the part
        // the system would.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // Ducking lowers the left volume from 0.5 to 0.1 without pausing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
        assertEquals(State.STARTED, state(player));

        // paused by the user while ducked: regained focus starts nothing
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        deliver(new Intent(ACTION + "PAUSE"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.PAUSED, state(player));
        assertFalse(LithiumMusicService.isPlaying());
        // Resumes playback, so the next case starts from a playing player.
        LithiumMusicService.sendToggle();
        deliver();

        // A transient loss with no ducking pauses. Since the pause came from the focus loss and
        // not from the user, regaining focus starts playback again.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(State.PAUSED, state(player));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(State.STARTED, state(player));
    }

    @Test
    public void newTrackAndPlaybackStateAreBroadcast() {
        queue(tracks);
        PlaybackQueue.getInstance().playAt(2);
        deliver();

        List<Intent> newTrack = broadcasts("brdcst.newtrack");
        // The last new-track broadcast carries the track as a Serializable extra under
        // EXTRA_TRACK; the earlier ones are ignored.
        Track announced = (Track) newTrack.get(newTrack.size() - 1).getSerializableExtra(LithiumMusicService.EXTRA_TRACK);
        assertEquals(tracks.get(2).getAudioId(), announced.getAudioId());
        assertTrue(lastState());

        LithiumMusicService.sendToggle();
        deliver();
        assertFalse(lastState());
    }

    @Test
    public void voiceAnnouncementStaysOffInTheLiteBuild() {
        // The preference is switched on and ThemedSettings re-read. The flag must still be false
        // and no TextToSpeech instance may be made.
        prefs.edit().putBoolean(app.getString(R.string.pref_key_voice_announce_enabled), true).commit();
        ThemedSettings.initialize(app, prefs);
        queue(tracks);
        PlaybackQueue.getInstance().playAt(0);
        deliver();

        assertFalse(ThemedSettings.getInstance().voiceAnnounceEnabled);
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(State.STARTED, state(LithiumMediaPlayer.getCurrent()));
    }

    // --- rules and error paths ---

    @Test
    public void startupWithAnUnreadableTrackLeavesTheServiceRunningAndStopped() {
        queue(tracks);
        // Setting track 0's content URI as the data source now throws SecurityException, so the
        // track that startup loads cannot be opened.
        ShadowMediaPlayer.addException(DataSource.toDataSource(contentUri(tracks.get(0))), new SecurityException("no permission"));

        LithiumMusicService.sendStartup();
        deliver();

        assertTrue(LithiumMusicService.isRunning());
        assertFalse(LithiumMusicService.isPlaying());
    }

    @Test
    public void thePlayKeyWithAnEmptyQueueLeavesTheServiceRunningAndStopped() {
        // The queue was never filled in this test, so startup and PLAY have nothing to play.
        LithiumMusicService.sendStartup();
        deliver();
        deliver(new Intent(ACTION + "PLAY"));

        assertTrue(LithiumMusicService.isRunning());
        assertFalse(LithiumMusicService.isPlaying());
    }

    @Test
    public void whenEveryEntryFailsWithRepeatOnPlaybackStopsAndNoPlayerIsLeft() {
        queue(tracks);
        PlaybackQueue.getInstance().playAt(0);
        deliver();
        // Every later play attempt fails, so this player from the first play is the one that must
        // end up released.
        LithiumMediaPlayer before = LithiumMediaPlayer.getCurrent();
        for (Track track : tracks) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(contentUri(track)), new IOException("file gone"));
        }
        // For both modes, a failure could lead straight on to another play attempt. The asserts
        // check that the attempts end with nothing playing, the old player released and the static
        // players map empty.
        for (RepeatMode mode : new RepeatMode[] { RepeatMode.ALL, RepeatMode.ONE }) {
            PlaybackQueue.getInstance().setRepeatMode(mode);
            PlaybackQueue.getInstance().playAt(1);
            deliver();
            assertFalse(LithiumMusicService.isPlaying());
            assertEquals(State.END, state(before));
            assertTrue(ReflectionHelpers.<Map<?, ?>>getStaticField(LithiumMediaPlayer.class, "players").isEmpty());
        }
    }

    @Test
    public void openingAFolderWithoutKnownTracksKeepsTheQueue() throws IOException {
        queue(tracks);
        File folder = new File(app.getCacheDir(), "unknown");
        folder.mkdirs();
        // An empty file in a folder the media store has never scanned, so no known track lies in
        // the folder.
        new FileOutputStream(new File(folder, "not-scanned.mp3")).close();

        finish(new UriLoadTask(app, 0).execute(Uri.fromFile(folder)));

        assertEquals(5, PlaybackQueue.getInstance().size());
        // The queue still has its five entries and no service start was queued.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    // --- helpers ---

    private void crossfadeSeconds(int seconds) {
        // commit() writes at once, and ThemedSettings is initialized again so it reads the new
        // duration.
        prefs.edit().putInt(app.getString(R.string.pref_key_crossfade_duration), seconds).commit();
        ThemedSettings.initialize(app, prefs);
    }

    private void queue(List<Track> list) {
        PlaybackQueue.getInstance().replaceWith(list, true);
    }

    /** Delivers the intents the app started to the service, as Android does. */
    private void deliver() {
        Intent intent;
        // Stops when the shadow application has no more started-service intents queued.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
        }
    }

    /**
     * deliver(Intent) hands one intent to the service, idles the main looper, then delivers any
     * intents started meanwhile, recursing until none are left.
     */
    private void deliver(Intent intent) {
        if (intent.getComponent() == null) {
            // An action sent without a component reaches the service through its manifest filter.
            assertEquals(LithiumMusicService.class.getName(),
                    app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        }
        // A service that stopped itself, or none at all, is built again from this intent, as
        // Android would create the service again for a start request.
        if (service == null || !LithiumMusicService.isRunning()) {
            service = Robolectric.buildService(LithiumMusicService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        idle();
        Intent more;
        while ((more = shadowOf(app).getNextStartedService()) != null) {
            deliver(more);
        }
    }

    /** The service ends and the process goes: the next queue is read back from the preferences. */
    private void restart() {
        if (service != null && LithiumMusicService.isRunning()) {
            service.destroy();
        }
        // Nulling the controller makes the next deliver build a new service, as after a new
        // process.
        service = null;
        newProcess();
    }

    /** Lets the current track play to its end. */
    private void finishTrack() {
        LithiumMediaPlayer player = LithiumMediaPlayer.getCurrent();
        // 50 ms past the duration, so the completion callback is due when the looper runs.
        idleFor(player.getDuration() + 50);
        deliver();
    }

    /** With a 1 s crossfade, queues two tracks and plays the first; returns its player. */
    private LithiumMediaPlayer playFirstOfTwoWithCrossfade() {
        crossfadeSeconds(1);
        queue(Arrays.asList(tracks.get(0), tracks.get(2)));
        PlaybackQueue.getInstance().playAt(0);
        deliver();
        return LithiumMediaPlayer.getCurrent();
    }

    /** Plays the first track into the crossfade window and waits for the next one to fade in. */
    private LithiumMediaPlayer fadeIntoNextTrack(LithiumMediaPlayer old) {
        // Idles to 900 ms before the end of the track, inside the 1 s crossfade window. The loop
        // then gives other threads up to 500 × 20 ms to switch the current player.
        idleFor(old.getDuration() - 900);
        for (int i = 0; i < 500 && LithiumMediaPlayer.getCurrent() == old; i++) {
            pause(20);
            idle();
        }
        LithiumMediaPlayer next = LithiumMediaPlayer.getCurrent();
        assertNotSame(old, next);
        assertTrue(LithiumMusicService.isFading());
        // still near the start of its fade-in (the fade runs on a timer thread of its own)
        assertTrue(shadowOf(next).getLeftVolume() < 0.5f);
        assertEquals(State.STARTED, state(next));
        return next;
    }

    private void finish(AsyncTask task) {
        // Idles between sleeps so main-thread callbacks, such as the task's completion, run before
        // the status is checked again.
        for (int i = 0; i < 500 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
            pause(20);
            idle();
        }
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
    }

    private void awaitFavouritesSaved() {
        // Polls the manager's saveScheduled field until it is false, for at most 500 × 20 ms. If
        // it is still true after that, the method returns without failing.
        for (int i = 0; i < 500 && (Boolean) ReflectionHelpers.getField(FavouritesManager.getInstance(), "saveScheduled"); i++) {
            pause(20);
        }
    }

    private void assertPlaying(Track track) {
        LithiumMediaPlayer player = LithiumMediaPlayer.getCurrent();
        assertNotNull(player);
        assertEquals(track.getAudioId(), player.getTrack().getAudioId());
        assertEquals(State.STARTED, state(player));
    }

    private boolean lastState() {
        List<Intent> states = broadcasts("brdcst.plbckstatchgd");
        // The latest playback-state broadcast decides the result. With none sent, get(-1) throws.
        return states.get(states.size() - 1).getBooleanExtra(LithiumMusicService.EXTRA_STATE, false);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> result = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Matches against the prefixed action, so callers pass only the short name.
            if ((ACTION + action).equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    private static State state(LithiumMediaPlayer player) {
        return shadowOf(player).getState();
    }

    /**
     * The string under which the tests register media info and exceptions for a track's data
     * source.
     */
    private static String contentUri(Track track) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track.getAudioId()).toString();
    }

    private List<Long> ids(int... indexes) {
        List<Long> result = new ArrayList<>();
        for (int index : indexes) {
            // Maps indexes into tracks to audio ids, so expected orders can be written as index
            // lists.
            result.add(tracks.get(index).getAudioId());
        }
        return result;
    }

    private static List<Long> ids(List<?> list) {
        List<Long> result = new ArrayList<>();
        for (Object track : list) {
            // Any entry that is not a Track throws ClassCastException here.
            result.add(((Track) track).getAudioId());
        }
        return result;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Advances the main looper clock by the given time, running each task that falls due on
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so the polling loops keep going without hiding the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
