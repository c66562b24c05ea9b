/*
 * Drives the player page of the running app on a fixed 360x740dp screen and checks it after each
 * step. Each test starts the main screen through MainScreen, then acts on it with broadcasts,
 * clicks, touch events and frame advances. It then checks the page's views, the PlaybackQueue
 * singleton and the default preferences. The helpers search only inside the player fragment, read
 * which drawable resource an image was made from, and send a new-track broadcast before draining
 * the main looper. Tests that depend on a setting commit the preference and call
 * ThemedSettings.initialize before the screen starts, so the page is created with that setting.
 */
package com.sysatra.lithiumplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.MainScreen;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.RepeatMode;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.ui.dialogs.TrackPickerDialog;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The player page: the track shown, shuffle and repeat, the receded cover, volume and colours. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PlayerPageTest {

    /**
     * Shared by each test and tearDown; it stays null when a test fails before MainScreen returns
     * a screen.
     */
    private MainScreen screen;

    @After
    public void tearDown() {
        // The null check keeps tearDown from throwing a second exception that would hide the
        // failure of a test that never started a screen.
        if (screen != null) {
            screen.close();
        }
    }

    /**
     * Searches only the player fragment's subtree, so an id that also appears on another page of
     * the pager cannot match first.
     */
    private View view(int id) {
        return screen.activity.findViewById(R.id.playerFragment).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable was inflated from, so tests
     * can compare icons by id instead of by pixels.
     */
    private static int resourceOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void newTrack(Track track) {
        // Sends the same action and extra key that the page listens for, carrying the given track.
        screen.activity.sendBroadcast(new Intent("com.sysatra.lithiumplayerlite.brdcst.newtrack")
                .putExtra(LithiumMusicService.EXTRA_TRACK, track));
        // Draining the main looper delivers the queued broadcast and runs any work it posts before
        // the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Whether the cover's way out (the set of animations that swaps it) is running. */
    private static boolean coverLeaving(ImageView cover) {
        // Only an unfinished AnimationSet counts; no animation, another animation type, or an
        // ended set all give false.
        return cover.getAnimation() instanceof android.view.animation.AnimationSet && !cover.getAnimation().hasEnded();
    }

    /**
     * Takes the Track objects the library list already holds, so the broadcast carries the album
     * and artist the page compares. Rows that are not Track instances are skipped. An
     * IllegalArgumentException naming the title is thrown if no row matches.
     */
    private Track libraryTrack(String title) {
        android.widget.ListView list = (android.widget.ListView) screen.activity.findViewById(R.id.libraryFragment)
                .findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Track && title.equals(((Track) item).getDisplayName())) {
                return (Track) item;
            }
        }
        throw new IllegalArgumentException(title);
    }

    @Test
    public void thePageFollowsTheTrackSwappingTextWithinAnAlbumAndTheCoverBetweenAlbums() throws Exception {
        screen = MainScreen.start();
        // After the track starts, 800 ms of frames let the first display animation finish before
        // the text is read.
        screen.playAndPause("Morning Light");
        screen.frames(800);
        assertEquals("Morning Light", text(R.id.textViewTrack));
        assertEquals("The Quiet Hours", text(R.id.textViewArtist));

        // same album: the cover stays, the text fades to the new title
        ImageView cover = (ImageView) view(R.id.quadraticImageView1);
        // Harbour Road shares the First Light album with Morning Light, so only the text should
        // change.
        newTrack(libraryTrack("Harbour Road"));
        // Checked right after the broadcast with no frames advanced: a same-album change must not
        // start the cover's way out.
        assertFalse(coverLeaving(cover));
        screen.frames(800);
        assertEquals("Harbour Road", text(R.id.textViewTrack));

        // another album: the cover goes out and comes back with the new text
        newTrack(libraryTrack("Blue Step"));
        // Blue Step belongs to Small Rooms, so the cover's animation set must already be running
        // before any frame is drawn.
        assertTrue(coverLeaving(cover));
        // The 800 ms cover both the cover's exit and its return, so the texts read next are the
        // new album's.
        screen.frames(800);
        assertEquals("Blue Step", text(R.id.textViewTrack));
        assertEquals("Ada Marsh", text(R.id.textViewArtist));
        assertEquals("Small Rooms", text(R.id.textViewAlbum));

        // This track has only a URI and audio id -1, with no title or album. The page must show
        // the URI as the title and use the stream cover drawable.
        Track stream = new Track();
        stream.setUri(Uri.parse("http://radio.example/live"));
        stream.setAudioId(-1L);
        newTrack(stream);
        screen.frames(800);
        assertEquals("http://radio.example/live", text(R.id.textViewTrack));
        assertEquals(R.drawable.ic_cover_stream, resourceOf(cover));
    }

    @Test
    public void shuffleTogglesAndRepeatCyclesOffAllOneAndTheQueueFollows() throws Exception {
        // EXTRA_PAGE 1 opens the pager directly on the player page, without playing anything
        // first.
        screen = MainScreen.startWith(new Intent(MainApp.getInstance(), PagerActivity.class)
                .putExtra(PagerActivity.EXTRA_PAGE, 1));
        ImageView shuffle = (ImageView) view(R.id.imageButton1);
        ImageView repeat = (ImageView) view(R.id.triToggleButton1);
        // Both controls start from the defaults, shuffle off and repeat OFF, so every click below
        // moves the state one known step.
        assertFalse(PlaybackQueue.getInstance().isShuffle());
        assertEquals(R.drawable.ic_repeat_off, resourceOf(repeat));

        // Each shuffle click flips the queue's flag and swaps the icon, so two clicks return to
        // off.
        shuffle.performClick();
        assertTrue(PlaybackQueue.getInstance().isShuffle());
        assertEquals(R.drawable.ic_shuffle_on, resourceOf(shuffle));
        shuffle.performClick();
        assertFalse(PlaybackQueue.getInstance().isShuffle());
        assertEquals(R.drawable.ic_shuffle_off, resourceOf(shuffle));

        // Repeat cycles OFF, ALL, ONE, then OFF again. Each click sets the queue mode and its
        // matching icon, so three clicks come back to the start.
        repeat.performClick();
        assertEquals(RepeatMode.ALL, PlaybackQueue.getInstance().getRepeat());
        assertEquals(R.drawable.ic_repeat_on, resourceOf(repeat));
        repeat.performClick();
        assertEquals(RepeatMode.ONE, PlaybackQueue.getInstance().getRepeat());
        assertEquals(R.drawable.ic_repeat_on_single, resourceOf(repeat));
        repeat.performClick();
        assertEquals(RepeatMode.OFF, PlaybackQueue.getInstance().getRepeat());
        assertEquals(R.drawable.ic_repeat_off, resourceOf(repeat));
        // The mode is stored by its enum name under this key, so the last click's OFF is what the
        // next start reads.
        assertEquals(RepeatMode.OFF.name(),
                MainApp.getDefaultPreferences().getString("pref_key_playback_queue_repeat", null));
    }

    @Test
    public void aTapOnTheCoverRecedesItAndTheSideBarAddsTheAlbum() throws Exception {
        screen = MainScreen.start();
        screen.playAndPause("Morning Light");
        screen.frames(800);
        View sidebar = view(R.id.sidebar);
        // While the cover is at full size, the sidebar is not shown.
        assertFalse(sidebar.isShown());

        view(R.id.quadraticImageView1).performClick();
        // 1500 ms lets the recede animation finish. Alpha exactly 1 proves the sidebar's fade-in
        // has ended, not just begun.
        screen.frames(1500);
        assertTrue(sidebar.isShown());
        assertEquals(1f, sidebar.getAlpha(), 0f);
        // A default of false makes this assertion pass only if the receded state was actually
        // written as true.
        assertTrue(MainApp.getDefaultPreferences().getBoolean("pref_key_player_fragment_cover_receded", false));

        // The album is added away from the main thread, so the loop polls up to 100 times at 20
        // ms. Each round sleeps in real time, then idles the looper to apply posted results, and
        // it stops as soon as the queue size changes.
        int before = PlaybackQueue.getInstance().size();
        view(R.id.imageButtonInsertEnd).performClick();
        for (int i = 0; i < 100 && PlaybackQueue.getInstance().size() == before; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the album First Light has two tracks
        assertEquals(before + 2, PlaybackQueue.getInstance().size());
        // The toast reports the same count that the queue grew by.
        assertEquals("2 tracks added", ShadowToast.getTextOfLatestToast());
        screen.frames(1500);
        // After adding, the cover comes back: the sidebar hides and the stored flag turns false.
        // The default of true proves the key was written, not merely absent.
        assertFalse(sidebar.isShown());
        assertFalse(MainApp.getDefaultPreferences().getBoolean("pref_key_player_fragment_cover_receded", true));

        // Recede the cover again so the tracklist button is reachable. The picker dialog appears
        // asynchronously, so it is polled the same way as the queue above.
        view(R.id.quadraticImageView1).performClick();
        screen.frames(1500);
        view(R.id.imageButtonTracklist).performClick();
        for (int i = 0; i < 100 && picker() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(picker());
        // The picker receives the album's two tracks as a serializable list under the "tracks"
        // argument.
        assertEquals(2, ((List) picker().getArguments().getSerializable("tracks")).size());
    }

    /**
     * Looks the dialog up by tag in the player fragment's child fragment manager; it returns null
     * until the dialog has been added.
     */
    private TrackPickerDialog picker() {
        return (TrackPickerDialog) screen.activity.getSupportFragmentManager().findFragmentById(R.id.playerFragment)
                .getChildFragmentManager().findFragmentByTag("fragment_dialog_pick_album_track");
    }

    @Test
    public void theRecededCoverIsRememberedOnTheNextStart() throws Exception {
        // commit writes synchronously, so the stored receded state is in place before the page
        // reads it at start.
        MainApp.getDefaultPreferences().edit().putBoolean("pref_key_player_fragment_cover_receded", true).commit();
        screen = MainScreen.startWith(new Intent(MainApp.getInstance(), PagerActivity.class)
                .putExtra(PagerActivity.EXTRA_PAGE, 1));
        assertTrue(view(R.id.sidebar).isShown());
        // No frames are advanced, so the 0.8 scale and the visible sidebar must be applied
        // directly on start rather than reached by animation.
        assertEquals(0.8f, view(R.id.quadraticImageView1).getScaleX(), 0f);
    }

    @Test
    public void anEdgeSwipeSetsTheVolumeWhenTheSettingIsOn() throws Exception {
        // The key comes from a string resource. Re-initializing ThemedSettings makes its singleton
        // pick up the setting before the screen starts.
        MainApp.getDefaultPreferences().edit()
                .putBoolean(MainApp.getInstance().getString(R.string.pref_key_onscreen_volume_enabled), true).commit();
        ThemedSettings.initialize(MainApp.getInstance(), MainApp.getDefaultPreferences());
        screen = MainScreen.startWith(new Intent(MainApp.getInstance(), PagerActivity.class)
                .putExtra(PagerActivity.EXTRA_PAGE, 1));
        View volume = view(R.id.volumeControls);
        assertEquals(View.VISIBLE, volume.getVisibility());
        screen.frames(100);
        // The result is discarded; only intents sent after this point are read from the next call.
        screen.sent();

        // the thumb sits at the top for the full volume; the finger takes it down the right edge
        screen.swipe(MainScreen.at(volume, 0.98f, 0.02f), MainScreen.at(volume, 0.98f, 0.6f), 10);
        List<Intent> sent = screen.sent();
        // A drag can send several volume intents; only the last carries the final value.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("com.sysatra.lithiumplayerlite.VOLUME", last.getAction());
        int shown = Integer.parseInt(((TextView) volume.findViewById(R.id.textView1)).getText().toString());
        // Only a band is asserted: a finger that ends at 60% of the height must land the shown
        // volume strictly between 20 and 70.
        assertTrue(shown > 20 && shown < 70);
        // The shown number, the stored preference and the volume extra sent to the service must
        // agree that the volume dropped.
        assertEquals(shown, MainApp.getDefaultPreferences().getInt("pref_key_player_fragment_onscreen_vol", -1));
        assertTrue(last.getIntExtra(LithiumMusicService.EXTRA_VOLUME, -1) < 100);

        // a drag the system cancels keeps the volume it reached
        screen.down(MainScreen.at(volume, 0.98f, 0.6f));
        // Moving up from 60% to 30% of the height raises the volume above the earlier value before
        // any finger-up.
        screen.move(MainScreen.at(volume, 0.98f, 0.3f));
        int reached = Integer.parseInt(((TextView) volume.findViewById(R.id.textView1)).getText().toString());
        assertTrue(reached > shown);
        float[] p = MainScreen.at(volume, 0.98f, 0.3f);
        // An ACTION_CANCEL is sent at the last point through the activity, as the system would.
        // The stored volume must stay at the value reached instead of reverting to the earlier
        // one.
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, p[0], p[1], 0);
        screen.activity.dispatchTouchEvent(cancel);
        assertEquals(reached, MainApp.getDefaultPreferences().getInt("pref_key_player_fragment_onscreen_vol", -1));
    }

    @Test
    public void withTheSettingOffThereIsNoOnScreenVolume() throws Exception {
        screen = MainScreen.startWith(new Intent(MainApp.getInstance(), PagerActivity.class)
                .putExtra(PagerActivity.EXTRA_PAGE, 1));
        View volume = view(R.id.volumeControls);
        // With the setting at its default, the controls are GONE.
        assertEquals(View.GONE, volume.getVisibility());
        screen.sent();
        // The same edge swipe as the enabled test must send no volume intent at all.
        screen.swipe(MainScreen.at(volume, 0.98f, 0.02f), MainScreen.at(volume, 0.98f, 0.6f), 10);
        for (Intent intent : screen.sent()) {
            assertFalse("com.sysatra.lithiumplayerlite.VOLUME".equals(intent.getAction()));
        }
    }

    @Test
    public void coverColoursStayOffInLiteAndTheControlsWearTheThemeColour() throws Exception {
        MainApp.getDefaultPreferences().edit()
                .putBoolean(MainApp.getInstance().getString(R.string.pref_key_dynamic_colors), true)
                .putInt(MainApp.getInstance().getString(R.string.pref_key_theme_color), 0xFFFF0000).commit();
        ThemedSettings.initialize(MainApp.getInstance(), MainApp.getDefaultPreferences());
        assertFalse(ThemedSettings.getInstance().dynamicColors);

        screen = MainScreen.start();
        screen.playAndPause("Blue Step");
        screen.frames(800);
        // The active colour is the default theme colour resource, not the stored red.
        int theme = MainApp.getInstance().getResources().getColor(R.color.default_theme_color);
        assertEquals(theme, ThemedSettings.getInstance().getActiveColor());
        // Shuffle and repeat are both tinted with this colour in SRC_ATOP mode; equality is
        // checked against a filter built the same way.
        PorterDuffColorFilter tint = new PorterDuffColorFilter(theme, PorterDuff.Mode.SRC_ATOP);
        assertEquals(tint, ((ImageView) view(R.id.imageButton1)).getColorFilter());
        assertEquals(tint, ((ImageView) view(R.id.triToggleButton1)).getColorFilter());
    }
}
