/*
 * Covers learning gestures from the settings, listing them, deleting them and refusing short ones.
 * GesturesActivity stores learned gestures in gestures.dat under the external cache directory, and
 * the pager recognises them. The draw helper simulates a finger stroke on a GestureOverlayView.
 * savedLibrary reloads the file independently of the app so each test can check what was actually
 * written. Each test starts from a fresh device and a cleared GestureManager singleton, so
 * gestures from one test never reach another.
 */
package com.sysatra.lithiumplayer.activities;

import static com.sysatra.lithiumplayer.fragments.SettingsPages.click;
import static com.sysatra.lithiumplayer.fragments.SettingsPages.openPage;
import static com.sysatra.lithiumplayer.fragments.SettingsPages.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.sysatra.lithiumplayer.LaunchApp;
import com.sysatra.lithiumplayer.fragments.SettingsPages;
import com.sysatra.lithiumplayer.util.GestureManager;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class GesturesActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // A fresh device per test also gives a fresh external cache folder, so gestures.dat starts
        // absent.
        Device.install();
        app = RuntimeEnvironment.getApplication();
        // The gesture library is the app's singleton; each test's device has its own cache folder.
        ReflectionHelpers.setStaticField(GestureManager.class, "instance", null);
    }

    @Test
    public void learnedGestureIsListedSavedAndRecognisedOnThePager() throws Exception {
        // Reaches the learning screen the way a user does, through Controls, then Gesture
        // commands, then Learn gestures; the intent that last click started is used to build
        // GesturesActivity.
        SettingsActivity settings = SettingsPages.start(new Intent(app, SettingsActivity.class));
        PreferenceFragment controls = openPage(settings, "Controls");
        click(controls, "Gesture commands");
        click(controls, "Learn gestures");
        GesturesActivity gestures = Robolectric.buildActivity(GesturesActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        ((Spinner) gestures.findViewById(R.id.spinner_gesture_target)).setSelection(1);
        // A 300-pixel stroke is long enough for the activity to accept and store as a gesture, as
        // the following asserts expect.
        draw(gestures.findViewById(R.id.gestureOverlayView1), 300);

        // Selection 1 of the target spinner is expected to map to the NEXT gesture, shown in the
        // list as "Next track".
        assertTrue(texts(gestures.findViewById(R.id.listView1)).contains("Next track"));
        assertEquals(1, savedLibrary().getGestures("NEXT").size());
        // The pager is started after saving, so it has to load the learned gesture from the file.
        Activity pager = LaunchApp.start();
        // Drains every service start the pager issued while launching, so the next
        // getNextStartedService returns only what the drawn gesture caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // the service requests of the pager's start
        }
        draw(pager.findViewById(R.id.gestureOverlayView1), 300);
        // Recognition on the pager is observed as a started service whose action is SKIPNEXT.
        assertEquals("com.sysatra.lithiumplayerlite.SKIPNEXT", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void deletingAGestureTakesItOffTheListAndTheFile() {
        // Built without an intent, since the test only needs the activity itself, not the settings
        // path.
        GesturesActivity gestures = Robolectric.buildActivity(GesturesActivity.class).setup().get();
        draw(gestures.findViewById(R.id.gestureOverlayView1), 300);
        ListView list = (ListView) gestures.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());

        // The row view is created fresh from the adapter and its delete button clicked, so the
        // test does not depend on the list having been laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton1).performClick();

        assertEquals(0, list.getAdapter().getCount());
        // With the list empty, the empty-state text must become visible.
        assertEquals(View.VISIBLE, gestures.findViewById(R.id.emptyText).getVisibility());
        assertTrue(savedLibrary().getGestureEntries().isEmpty());
    }

    @Test
    public void tooShortAGestureIsRefusedWithAToast() {
        GesturesActivity gestures = Robolectric.buildActivity(GesturesActivity.class).setup().get();
        // An 80-pixel stroke is the case the activity must refuse with the too-short toast.
        draw(gestures.findViewById(R.id.gestureOverlayView1), 80);

        assertEquals(app.getString(R.string.toast_gesture_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) gestures.findViewById(R.id.listView1)).getAdapter().getCount());
        // A refused gesture must not create the file at all, not even an empty library.
        assertFalse(new File(app.getExternalCacheDir(), "gestures/gestures.dat").exists());
    }

    /** What gestures.dat holds. */
    private GestureLibrary savedLibrary() {
        File file = new File(app.getExternalCacheDir(), "gestures/gestures.dat");
        // Fails the test at once if the activity never wrote the file, rather than loading an
        // empty library.
        assertTrue(file.exists());
        GestureLibrary library = GestureLibraries.fromFile(file);
        library.load();
        return library;
    }

    /** A finger stroke across the overlay, of that length in pixels; then the overlay's fade-out. */
    private static void draw(View overlay, int length) {
        // Every event shares the down time t; event times step 10 ms per move, and the up arrives
        // at t + 220.
        long t = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 20; i++) {
            // x advances length/20 per step and y alternates between 100 and 101, like a slightly
            // shaky finger; for length 300, move 1 is at (25, 101) and move 20 at (310, 100).
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10 + length * i / 20f, 100 + i % 2, 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10 + length, 100, 0));
        // Advances the main looper two seconds so delayed callbacks on the overlay run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
