/*
 * Exercises the main pager on a phone-sized configuration. The checks cover switching pages with
 * tab buttons and swipes, storing the settled page in pref_key_last_tab and reopening it, and the
 * notification's page extra. They also cover the tablet split layout, the back key's order of
 * closing, and drawn gestures. MainScreen.start creates a PagerActivity that the screen field
 * holds; tearDown closes it. tearDown also resets MainApp.deviceType, because the detected device
 * type is a static that would otherwise carry into the next test's configuration.
 */
package com.sysatra.lithiumplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.sysatra.lithiumplayer.DeviceType;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.MainScreen;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.util.GestureManager;
import com.sysatra.lithiumplayer.util.GestureType;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryCategory;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The main screen's pages, tabs, back key and drawn gestures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class MainScreenTest {

    /**
     * Set by each test; left null if a test fails before starting the screen, which tearDown
     * allows for.
     */
    private MainScreen screen;

    @After
    public void tearDown() {
        if (screen != null) {
            screen.close();
        }
        MainApp.deviceType = DeviceType.UNDEF;
    }

    @Test
    public void tabButtonsAndSwipesSwitchPagesAndTheSettledPageIsStored() throws Exception {
        screen = MainScreen.start();
        PagerActivity activity = screen.activity;

        activity.findViewById(R.id.tabPlayer).performClick();
        screen.frames(800);
        assertEquals(1, activity.pager.getCurrentItem());
        // A scroll offset of exactly one pager width shows the scroll has settled on page 1, not
        // merely that the current item changed.
        assertEquals(activity.pager.getWidth(), activity.pager.getScrollX());
        // Reading -1 as the default makes a missing write fail, since 1 is only present if the
        // page was stored.
        assertEquals(1, MainApp.getDefaultPreferences().getInt("pref_key_last_tab", -1));

        // a swipe to the left over the cover brings in the queue
        screen.swipe(MainScreen.at(activity.pager, 0.9f, 0.2f), MainScreen.at(activity.pager, 0.1f, 0.2f), 8);
        screen.frames(800);
        assertEquals(2, activity.pager.getCurrentItem());

        // Jumps two pages back to the library, which is stored as 0.
        activity.findViewById(R.id.tabLibrary).performClick();
        screen.frames(800);
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(0, MainApp.getDefaultPreferences().getInt("pref_key_last_tab", -1));
    }

    @Test
    public void theNotificationsPageExtraOpensThePlayerFromWhichASwipeReachesTheQueue() throws Exception {
        // the extra the notification's tap carries (CustomNotificationView)
        Intent tap = new Intent(MainApp.getInstance(), PagerActivity.class).putExtra(PagerActivity.EXTRA_PAGE, 1);
        screen = MainScreen.startWith(tap);
        PagerActivity activity = screen.activity;
        // Only a short run is needed, since the extra selects the page when the activity is
        // created.
        screen.frames(100);
        assertEquals(1, activity.pager.getCurrentItem());

        screen.swipe(MainScreen.at(activity.pager, 0.9f, 0.2f), MainScreen.at(activity.pager, 0.1f, 0.2f), 8);
        screen.frames(800);
        assertEquals(2, activity.pager.getCurrentItem());

        // tapped again while the screen exists (singleTask): the intent arrives as a new one
        activity.onNewIntent(tap);
        screen.frames(800);
        assertEquals(1, activity.pager.getCurrentItem());
    }

    @Test
    public void theStoredPageIsWhereTheNextStartOpens() throws Exception {
        // Stored before the start, so the pager has to open straight onto page 2.
        MainApp.getDefaultPreferences().edit().putInt("pref_key_last_tab", 2).commit();
        screen = MainScreen.start();
        assertEquals(2, screen.activity.pager.getCurrentItem());
    }

    @Test
    public void aRepeatTapOnTheQueueTabScrollsToThePlayingTrack() throws Exception {
        screen = MainScreen.start();
        PagerActivity activity = screen.activity;
        ArrayList<Track> queue = new ArrayList<Track>();
        ListView library = (ListView) activity.findViewById(R.id.libraryFragment).findViewById(R.id.list);
        // Repeats the library's tracks eight times so the queue is longer than the list can show
        // and the entry three from the end starts off screen.
        for (int round = 0; round < 8; round++) {
            for (int i = 0; i < library.getCount(); i++) {
                if (library.getItemAtPosition(i) instanceof Track) {
                    queue.add((Track) library.getItemAtPosition(i));
                }
            }
        }
        PlaybackQueue.getInstance().replaceWith(queue, true);
        PlaybackQueue.getInstance().playAt(queue.size() - 3);

        activity.findViewById(R.id.tabPlaylist).performClick();
        screen.frames(800);
        ListView list = (ListView) activity.findViewById(R.id.playlistFragment).findViewById(android.R.id.list);
        // The queue list fills asynchronously; waits up to 100 rounds of 20 ms plus a short frame
        // run until it holds the whole queue.
        for (int i = 0; i < 100 && list.getCount() < queue.size(); i++) {
            Thread.sleep(20);
            screen.frames(16);
        }
        assertEquals(queue.size(), list.getCount());
        // The first tap only switches to the queue page; it must not scroll.
        assertEquals(0, list.getFirstVisiblePosition());

        // A second tap on the tab of the page already shown scrolls to the playing entry, which is
        // expected to come into view.
        activity.findViewById(R.id.tabPlaylist).performClick();
        screen.frames(1500);
        assertEquals(2, activity.pager.getCurrentItem());
        assertTrue(list.getLastVisiblePosition() >= queue.size() - 3);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
    public void aLargeTabletShowsThePlayerBesideTheLibrary() throws Exception {
        // Cleared before start so the type is detected under this test's xlarge landscape
        // configuration.
        MainApp.deviceType = DeviceType.UNDEF;
        screen = MainScreen.start();
        PagerActivity activity = screen.activity;

        assertEquals(DeviceType.TABLET, MainApp.deviceType);
        assertEquals(View.GONE, activity.findViewById(R.id.tabPlayer).getVisibility());
        View player = activity.findViewById(R.id.playerFragment);
        int[] at = new int[2];
        player.getLocationOnScreen(at);
        // The player fragment fills the right half: half the pager's width, starting at its
        // midpoint.
        assertEquals(activity.pager.getWidth() / 2, player.getWidth());
        assertEquals(activity.pager.getWidth() / 2, at[0]);
    }

    @Test
    public void backClosesTheMultiSelectThenTheDetailsThenTheApp() throws Exception {
        screen = MainScreen.start();
        PagerActivity activity = screen.activity;
        View library = activity.findViewById(R.id.libraryFragment);
        ListView tracks = (ListView) library.findViewById(R.id.list);
        // A long click on row 1 starts the multi-select action mode.
        tracks.getOnItemLongClickListener().onItemLongClick(tracks, tracks.getChildAt(1), 1, tracks.getItemIdAtPosition(1));
        screen.frames(100);
        assertTrue(AbstractPagerActivity.inActionMode);

        // The first back only ends action mode; the activity must keep running.
        activity.onBackPressed();
        screen.frames(100);
        assertFalse(AbstractPagerActivity.inActionMode);
        assertFalse(activity.isFinishing());

        activity.onLibraryCategorySelected(LibraryCategory.ARTISTS);
        screen.frames(500);
        GridView artists = (GridView) library.findViewById(R.id.gridView1);
        // Waits until the grid holds more items than a single row of columns, so at least one
        // artist sits past the header row.
        for (int i = 0; i < 100 && artists.getCount() <= artists.getNumColumns(); i++) {
            Thread.sleep(20);
            screen.frames(16);
        }
        // In a HeaderGridView each header takes a full row, so the first artist's position is
        // header count times columns; for example 1 header and 3 columns give position 3.
        int first = ((com.sysatra.lithiumplayer.views.HeaderGridView) artists).getHeaderViewCount() * artists.getNumColumns();
        artists.performItemClick(artists.getChildAt(first), first, artists.getItemIdAtPosition(first));
        screen.frames(1000);
        // Clicking an artist opens its details, which the library reports as back state true.
        assertTrue(LibraryFragment.getBackState());

        activity.onBackPressed();
        screen.frames(1000);
        assertFalse(LibraryFragment.getBackState());
        assertFalse(activity.isFinishing());

        // With nothing left to close, the third back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLearnedGestureDrawnOnThePagerSkipsWhenGesturesAreOn() throws Exception {
        MainApp.getDefaultPreferences().edit()
                .putBoolean(MainApp.getInstance().getString(R.string.pref_key_gestures_enabled), true).commit();
        ThemedSettings.initialize(MainApp.getInstance(), MainApp.getDefaultPreferences());
        screen = MainScreen.start();
        float[] from = MainScreen.at(screen.activity.pager, 0.15f, 0.5f);
        float[] to = MainScreen.at(screen.activity.pager, 0.85f, 0.5f);
        // The learned gesture runs along the same line the swipe draws below, so the two should
        // match.
        GestureManager.getInstance().addGesture(GestureType.NEXT, line(from, to));
        screen.sent();

        screen.swipe(from, to, 12);
        screen.frames(1000);
        assertTrue(screen.sentActions().contains("SKIPNEXT"));
    }

    @Test
    public void gesturesStayIdleWhenTheSettingIsOff() throws Exception {
        screen = MainScreen.start();
        float[] from = MainScreen.at(screen.activity.pager, 0.15f, 0.5f);
        float[] to = MainScreen.at(screen.activity.pager, 0.85f, 0.5f);
        GestureManager.getInstance().addGesture(GestureType.NEXT, line(from, to));
        screen.sent();

        screen.swipe(from, to, 12);
        screen.frames(1000);
        // Same learned gesture and same swipe as the previous test, but without the preference
        // set, so no skip may be sent.
        assertFalse(screen.sentActions().contains("SKIPNEXT"));
    }

    /** A learned stroke along the line from, to, a little off it as a finger draws. */
    private static Gesture line(float[] from, float[] to) {
        // Thirteen points at twelfths of the way from from to to, with y alternating 3 above and 3
        // below the line and times 10 ms apart; from (0, 0) to (120, 0) gives (0, 3), (10, -3),
        // (20, 3) and so on.
        ArrayList<GesturePoint> points = new ArrayList<GesturePoint>();
        for (int i = 0; i <= 12; i++) {
            points.add(new GesturePoint(from[0] + (to[0] - from[0]) * i / 12,
                    from[1] + (to[1] - from[1]) * i / 12 + (i % 2 == 0 ? 3 : -3), i * 10L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }
}
