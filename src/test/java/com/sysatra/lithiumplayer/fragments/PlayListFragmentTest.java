/*
 * Drives the queue page through Robolectric as a user would. setUp resets the app's static player
 * state and fills a fresh PlaybackQueue with the tracks the media provider returns, ordered by
 * file path. Each test then calls openQueuePage and taps, drags or picks menu items. After every
 * action, frames advances the shadow clock in 16 ms steps, runs the main looper's due tasks and
 * draws the window, so animations and posted work finish. Assertions compare the shown rows with
 * the queue's order, and also check the action bar's title and subtitle, the intents sent to the
 * music service, toasts and the playlist rows written to the provider.
 */
package com.sysatra.lithiumplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mobeta.android.dslv.DragSortListView;
import com.sysatra.lithiumplayer.LaunchApp;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import device.Device;

/** The queue page: the third page of the main screen, on a screen tall enough for the whole queue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h900dp")
public class PlayListFragmentTest {

    /**
     * Prefix of the service's intent actions; tests append PLAY or TOGGLE to it and compare the
     * result with getAction().
     */
    private static final String ACTION = "com.sysatra.lithiumplayerlite.";

    private Application app;
    /**
     * Set anew by each openQueuePage call; bar(), the touch helpers and the view lookups all go
     * through it.
     */
    private Activity screen;
    /**
     * Found under R.id.playlistFragment once the queue tab has been tapped; its listView becomes
     * list.
     */
    private BasePlayListFragment page;
    /**
     * row(i) turns a queue position into a child of this list, so only rows on screen can be
     * reached.
     */
    private DragSortListView list;
    /** The scanned tracks in file order. */
    private List<Track> tracks;

    /**
     * Runs before each test, so every test starts from the full scanned queue with its first track
     * current.
     */
    @Before
    public void setUp() {
        // The app's singletons start afresh, as in a new process.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        // The queue position is static as well; left as it was, the previous test's value would
        // mark a different row as playing.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "position", 0);
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "instance", null);
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "playing", false);
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "fading", false);
        // Reset so a list position kept by an earlier test does not carry into this one.
        ReflectionHelpers.setStaticField(BasePlayListFragment.class, "savedPosition", 0);
        // These two are public, so they are assigned directly rather than through reflection.
        LithiumMusicService.currentTrack = null;
        LithiumMusicService.position = 0;
        Device.install();
        app = RuntimeEnvironment.getApplication();
        tracks = new ArrayList<>();
        // Sorting by the DATA column (the file path) gives the file order that every expected
        // title list depends on; a null projection returns all columns for Track.fromCursor.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Audio.Media.DATA);
        while (c.moveToNext()) {
            tracks.add(Track.fromCursor(c));
        }
        c.close();
        // The queue now holds every scanned track in file order, with position 0 current.
        PlaybackQueue.getInstance().replaceWith(tracks, true);
    }

    // --- jobs ---

    @Test
    public void listShowsTheQueueWithThePlayingTrackMarkedAndCountAndTimeInTheBar() {
        // Set before the page opens, so the first load already marks Harbour Road as playing.
        PlaybackQueue.getInstance().playAt(1);
        openQueuePage();

        assertEquals(Arrays.asList("Morning Light", "Harbour Road", "Night Train", "Blue Step", "05-untitled-sketch"),
                rowTitles());
        assertEquals("The Quiet Hours", ((TextView) row(0).findViewById(R.id.textViewArtist)).getText().toString());
        // The playing row has no remove control and a full cover; the others are dimmed.
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.delete_icon).getVisibility());
        // A delta of 0 demands the exact alpha, so the playing cover must be fully opaque and the
        // others exactly half.
        assertEquals(1f, row(1).findViewById(R.id.coverImageView).getAlpha(), 0f);
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.delete_icon).getVisibility());
        assertEquals(0.5f, row(2).findViewById(R.id.coverImageView).getAlpha(), 0f);
        assertEquals("5 tracks", bar().getTitle());
        // 1583 + 2159 + 1439 + 1871 ms from the playing track on.
        assertEquals("00:07 remaining", bar().getSubtitle());
    }

    @Test
    public void tapPlaysTheRowOrTogglesThePlayingOne() {
        openQueuePage();
        // Row 3 is not the service's current track, since currentTrack is null, so the tap starts
        // a new PLAY.
        tap(row(3));
        assertEquals(3, PlaybackQueue.getPosition());
        // openQueuePage cleared the earlier intents, so this is the one the tap sent.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(ACTION + "PLAY", play.getAction());
        assertEquals("Blue Step", ((Track) play.getSerializableExtra(LithiumMusicService.EXTRA_TRACK)).getDisplayName());
        // The mark moves to the tapped row.
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.delete_icon).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.delete_icon).getVisibility());

        // Once the service reports the tapped track as current, a second tap on the same row
        // toggles it instead of starting it again.
        LithiumMusicService.currentTrack = tracks.get(3);
        tap(row(3));
        assertEquals(ACTION + "TOGGLE", shadowOf(app).getNextStartedService().getAction());
        assertEquals(3, PlaybackQueue.getPosition());
    }

    @Test
    public void dragMovesARowAndTheRemoveControlDropsOne() {
        openQueuePage();
        // Dragging Blue Step from position 3 onto position 1 inserts it there and shifts Harbour
        // Road and Night Train down by one.
        drag(row(3), row(1));
        assertEquals(Arrays.asList("Morning Light", "Blue Step", "Harbour Road", "Night Train", "05-untitled-sketch"),
                rowTitles());
        // Equal lists show the drop was written back to the queue, not only to the adapter.
        assertEquals(rowTitles(), queueTitles());

        // After the drag, row 2 is Harbour Road, so that is the track removed.
        tap(row(2).findViewById(R.id.delete_icon));
        // The remove animation runs over several frames; rows are counted only once it has ended.
        frames(500);
        assertEquals(Arrays.asList("Morning Light", "Blue Step", "Night Train", "05-untitled-sketch"), rowTitles());
        assertEquals(rowTitles(), queueTitles());
        assertEquals("4 tracks", bar().getTitle());
    }

    @Test
    public void sortByArtistTitleDurationReverseAndRandom() {
        openQueuePage();
        // Sorting by artist moves Morning Light, the playing track, from position 0 to 2.
        menu(R.id.menu_item_sort_byartist);
        assertEquals(Arrays.asList("Blue Step", "05-untitled-sketch", "Morning Light", "Harbour Road", "Night Train"),
                rowTitles());
        assertEquals(rowTitles(), queueTitles());
        // The playing track is followed to its new place.
        assertEquals("Morning Light", PlaybackQueue.getInstance().getCurrent().getDisplayName());
        assertEquals(2, PlaybackQueue.getPosition());

        menu(R.id.menu_item_sort_bytitle);
        assertEquals(Arrays.asList("05-untitled-sketch", "Blue Step", "Harbour Road", "Morning Light", "Night Train"),
                rowTitles());
        assertEquals(rowTitles(), queueTitles());

        // 1151, 1439, 1583, 1871, 2159 ms: the durations, not their "00:01"/"00:02" texts.
        menu(R.id.menu_item_sort_byduration);
        assertEquals(Arrays.asList("Morning Light", "Blue Step", "Harbour Road", "05-untitled-sketch", "Night Train"),
                rowTitles());
        assertEquals(rowTitles(), queueTitles());

        menu(R.id.menu_item_sort_byreverse);
        assertEquals(Arrays.asList("Night Train", "05-untitled-sketch", "Harbour Road", "Blue Step", "Morning Light"),
                rowTitles());
        assertEquals(rowTitles(), queueTitles());

        // A random order cannot be predicted, so only its length, its match with the queue and the
        // playing track are checked.
        menu(R.id.menu_item_sort_byrandom);
        assertEquals(rowTitles(), queueTitles());
        assertEquals(5, rowTitles().size());
        assertEquals("Morning Light", PlaybackQueue.getInstance().getCurrent().getDisplayName());
    }

    @Test
    public void saveAsPlaylistStoresTheQueueUnderTheTypedName() {
        // Moving the last track to the front before the page opens proves that the playlist
        // follows the queue, not file order.
        PlaybackQueue.getInstance().moveItem(4, 0, true);
        openQueuePage();
        menu(R.id.menu_item_save);
        DialogFragment dialog = saveDialog();
        EditText name = (EditText) dialog.getDialog().findViewById(R.id.txt_your_name);
        name.setText("Road trip");
        // The keyboard's done action submits the name without a button press.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        frames(100);

        assertEquals("Playlist \"Road trip\" created", ShadowToast.getTextOfLatestToast());
        // Once the dialog is dismissed, its tag is no longer found in the child fragment manager.
        assertNull(saveDialog());
        assertEquals(Arrays.asList("05-untitled-sketch", "Morning Light", "Harbour Road", "Night Train", "Blue Step"),
                playlistTitles("Road trip"));
    }

    @Test
    public void clearKeepsOnlyThePlayingTrack() {
        PlaybackQueue.getInstance().playAt(2);
        openQueuePage();
        menu(R.id.menu_item_clear);
        assertEquals(Arrays.asList("Night Train"), rowTitles());
        assertEquals(Arrays.asList("Night Train"), queueTitles());
        // Night Train was at position 2; as the only track left, it sits at 0.
        assertEquals(0, PlaybackQueue.getPosition());
        // A count of one takes the singular "track".
        assertEquals("1 track", bar().getTitle());
    }

    @Test
    public void listReloadsWhenTheQueueChangesWhileShown() {
        openQueuePage();
        // Adds a second copy of Night Train while the page is shown, which starts a reload.
        PlaybackQueue.getInstance().addTrack(tracks.get(2));
        untilLoaded();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        // The adapter count is used here because it includes rows that are not laid out.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("6 tracks", bar().getTitle());

        // Another app opens a folder of three tracks: the queue is cleared, which starts a load,
        // and filled while that load runs
        PlaybackQueue.getInstance().clearQueue(false);
        // Half a second of wall time lets the load started by the clear begin before the append
        // lands.
        sleep(300);
        PlaybackQueue.getInstance().appendTracks(tracks.subList(0, 3), true);
        untilLoaded();
        // The list must match the final three-track queue, not the empty one the first load read.
        assertEquals(queueTitles(), rowTitles());
        assertEquals("3 tracks", bar().getTitle());
    }

    @Test
    public void adBannerSlotHoldsTheEmptyStandIn() {
        openQueuePage();
        View ad = screen.findViewById(R.id.playlistFragment).findViewById(R.id.ad);
        assertTrue(ad instanceof AdView);
        // With no child views, the banner slot is checked only by its class.
        assertEquals(0, ((AdView) ad).getChildCount());
        // Each return to the page asks for an ad again; nothing breaks.
        tap(screen.findViewById(R.id.tabPlayer));
        settle();
        tap(screen.findViewById(R.id.tabPlaylist));
        settle();
        assertEquals(5, rowTitles().size());
        assertEquals("5 tracks", bar().getTitle());
    }

    @Test
    public void subtitleCountsDownEachSecondWhilePlayingAndBlinksDuringACrossfade() {
        openQueuePage();
        // With nothing playing, every track's duration counts toward the remaining time.
        assertEquals("00:08 remaining", bar().getSubtitle());
        // The service plays the first track and reports it one second in (its state as the
        // player leaves it; a real player would start the device's visualiser threads here).
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "instance",
                Robolectric.buildService(LithiumMusicService.class).get());
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "playing", true);
        // One second into the first track; the page's timer should take this off the total.
        LithiumMusicService.setPosition(1000);
        // 8073 - 1000 ms.
        assertEquals("00:07 remaining", waitForSubtitle("00:07 remaining"));

        LithiumMusicService.setFading(true);
        Set<String> seen = new HashSet<>();
        // Polls for 2.6 s of wall time and collects every subtitle seen, so both crossfade texts
        // must appear at some point.
        long end = System.currentTimeMillis() + 2600;
        while (System.currentTimeMillis() < end) {
            runDueTasks();
            seen.add(String.valueOf(bar().getSubtitle()));
            sleep(20);
        }
        assertTrue(seen.toString(), seen.contains("Crossfader") && seen.contains("Crossfader..."));
    }

    // --- rules ---

    @Test
    public void emptyQueueShowsTheEmptyText() {
        // Emptied before the page opens, so the first load already finds no tracks.
        PlaybackQueue.getInstance().clearQueue(false);
        openQueuePage();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyText).getVisibility());
        assertEquals("The queue is empty", ((TextView) screen.findViewById(R.id.emptyText)).getText().toString());
        assertEquals("0 tracks", bar().getTitle());
    }

    @Test
    public void tapIsRefusedWhileACrossfadeRuns() {
        openQueuePage();
        // With the crossfade flag set, the tap must change neither the position nor the intents.
        LithiumMusicService.setFading(true);
        tap(row(3));
        assertEquals(0, PlaybackQueue.getPosition());
        // A null result means no service intent was recorded after openQueuePage cleared the list.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void removingKeepsThePlayingTrackAndItsMark() {
        PlaybackQueue.getInstance().playAt(2);
        openQueuePage();
        // The tap lands where the playing row's hidden remove control sits; the queue must still
        // hold all five tracks.
        tap(row(2).findViewById(R.id.delete_icon));
        frames(500);
        assertEquals(5, PlaybackQueue.getInstance().size());
        assertEquals(5, rowTitles().size());
        assertEquals(View.VISIBLE, row(2).getVisibility());

        // A row above the playing one: the mark stays on "Night Train".
        tap(row(0).findViewById(R.id.delete_icon));
        frames(500);
        assertEquals(Arrays.asList("Harbour Road", "Night Train", "Blue Step", "05-untitled-sketch"), rowTitles());
        assertEquals("Night Train", PlaybackQueue.getInstance().getCurrent().getDisplayName());
        assertEquals(View.INVISIBLE, row(1).findViewById(R.id.delete_icon).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.delete_icon).getVisibility());
    }

    @Test
    public void saveWithAnEmptyNameNamesThePlaylistByTheDate() {
        openQueuePage();
        menu(R.id.menu_item_save);
        // The date is read before and after the submit, so the name still matches if the date
        // changes between the two reads.
        String before = TextFormatter.formatDate(System.currentTimeMillis());
        ((EditText) saveDialog().getDialog().findViewById(R.id.txt_your_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        String after = TextFormatter.formatDate(System.currentTimeMillis());
        frames(100);
        // Takes whichever of the two dates the toast actually shows.
        String name = ShadowToast.getTextOfLatestToast().equals("Playlist \"" + before + "\" created") ? before : after;
        assertEquals("Playlist \"" + name + "\" created", ShadowToast.getTextOfLatestToast());
        assertEquals(queueTitles(), playlistTitles(name));
    }

    // --- helpers ---

    /** The bar's subtitle once it reads expected, or after 4 s of waiting for the page's timer. */
    private String waitForSubtitle(String expected) {
        long end = System.currentTimeMillis() + 4000;
        // String.valueOf turns a null subtitle into text, so the compare and the return never
        // dereference null.
        while (!expected.equals(String.valueOf(bar().getSubtitle())) && System.currentTimeMillis() < end) {
            runDueTasks();
            sleep(20);
        }
        return String.valueOf(bar().getSubtitle());
    }

    /**
     * Rethrows the checked InterruptedException as unchecked, so the polling loops need no throws
     * clause.
     */
    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }


    /** Starts the app and taps the queue tab; returns once the list has loaded. */
    private void openQueuePage() {
        try {
            // Any checked exception from the launch fails the test as an unchecked one.
            screen = LaunchApp.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        tap(screen.findViewById(R.id.tabPlaylist));
        settle();
        page = (BasePlayListFragment) ((AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(R.id.playlistFragment);
        list = page.listView;
        untilLoaded();
        // Drops the intents sent at launch, so later getNextStartedService calls see only the
        // test's own.
        shadowOf(app).clearStartedServices();
    }

    private android.support.v7.app.ActionBar bar() {
        return ((AppCompatActivity) screen).getSupportActionBar();
    }

    /**
     * Lets ms of clock time pass in frames of 16 ms: each frame runs the main thread's due tasks and
     * draws the screen, so scrolls and animations run. A task that posts itself again (the list's
     * drop and remove animators) runs again in the next frame, as on a device.
     */
    private void frames(long ms) {
        // Every frame is drawn onto this off-screen 320 by 900 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 900, Bitmap.Config.ARGB_8888));
        // Rounds up to whole frames: 500 ms gives t = 0, 16, … 496, so 32 frames and 512 ms of
        // clock time.
        for (long t = 0; t < ms; t += 16) {
            // Moving the shadow clock makes delayed posts and animator steps come due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            runDueTasks();
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void runDueTasks() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 50 tasks per call, so a task that reposts itself with no delay cannot spin
        // forever.
        for (int i = 0; i < 50; i++) {
            Duration next = looper.getNextScheduledTaskTime();
            // A zero time means the queue is empty; a time past the clock means the next task is
            // not due yet.
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                break;
            }
            looper.runOneTask();
        }
    }

    private void settle() {
        // 1000 ms is 63 frames, long enough for the tab switch to finish.
        frames(1000);
    }

    /**
     * The queue is read on a loader thread: waits until the list is shown again, 20 s at most, as a
     * loaded machine can take seconds to start that thread.
     */
    private void untilLoaded() {
        long end = System.currentTimeMillis() + 20000;
        do {
            // The do-while always runs at least one 50 ms step (4 frames) before checking, so a
            // load that has just started is seen hiding the list.
            frames(50);
        } while ((list.getVisibility() != View.VISIBLE || list.getAdapter() == null
                || screen.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE)
                && System.currentTimeMillis() < end);
        // Extra frames let the rows lay out after the list reappears.
        frames(100);
    }

    /** A menu item of the screen's toolbar, chosen as a tap on it does. */
    private void menu(int id) {
        frames(50);
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.my_awesome_toolbar);
        // Asserts the item exists, since performIdentifierAction only returns false for an unknown
        // id and the test would go on silently.
        assertNotNull(toolbar.getMenu().findItem(id));
        toolbar.getMenu().performIdentifierAction(id, 0);
        // A sort or clear reloads the list, so the wait for the load follows the menu frames.
        frames(700);
        untilLoaded();
    }

    private View row(int position) {
        // Positions are offset by the first visible row; a row scrolled off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so this matches the queue only while every row fits on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
        }
        return titles;
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        // The queue is iterated as raw objects, hence the cast to Track.
        for (Object t : PlaybackQueue.getInstance()) {
            titles.add(((Track) t).getDisplayName());
        }
        return titles;
    }

    private DialogFragment saveDialog() {
        return (DialogFragment) page.getChildFragmentManager().findFragmentByTag("fragment_dialog_new_playlist");
    }

    private List<String> playlistTitles(String name) {
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
                new String[] { name }, null);
        // Fails with the name if no playlist was stored; if names repeat, the first row found is
        // used.
        assertTrue("no playlist " + name, c.moveToFirst());
        long id = c.getLong(0);
        c.close();
        List<String> titles = new ArrayList<>();
        // Members come back ordered by PLAY_ORDER, so the titles are in saved order.
        c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                new String[] { MediaStore.Audio.Media.TITLE }, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    /** A finger down and up on the middle of v. */
    private void tap(View v) {
        float[] p = centre(v);
        // Both events share this down time, so the view treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Only 50 ms pass between down and up, well short of a long press.
        frames(50);
        touch(down, MotionEvent.ACTION_UP, p[0], p[1]);
        // Gives click handlers and the work they post time to run.
        frames(500);
    }

    /** A finger down on the drag handle of from, moved over to, then lifted. */
    private void drag(View from, View to) {
        float[] p = centre(from.findViewById(R.id.delete_handle));
        float[] q = centre(to.findViewById(R.id.delete_handle));
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, p[0], p[1]);
        frames(50);
        // Ten moves, each a tenth of the vertical distance with x held, e.g. i = 5 is halfway; 10
        // × 32 ms = 320 ms of dragging.
        for (int i = 1; i <= 10; i++) {
            touch(down, MotionEvent.ACTION_MOVE, p[0], p[1] + (q[1] - p[1]) * i / 10);
            frames(32);
        }
        touch(down, MotionEvent.ACTION_UP, q[0], q[1]);
        frames(500);
    }

    private float[] centre(View v) {
        int[] loc = new int[2];
        // Window coordinates are used because the events are dispatched to the activity's whole
        // window.
        v.getLocationInWindow(loc);
        return new float[] { loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f };
    }

    private void touch(long downTime, int action, float x, float y) {
        // One pointer with meta state 0, timed at the current uptime.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        screen.dispatchTouchEvent(e);
        // Returned to the pool once dispatch has finished with it.
        e.recycle();
    }
}
