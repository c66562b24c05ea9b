/*
 * Checks the slider rows of the settings screen: what a row shows, what it stores in the default
 * preferences, and what the player setting then reads. Each test installs the device and opens
 * settings pages by header through SettingsPages, then finds rows by title. tap() turns a value
 * into a touch position on the bar, so the value passes through the bar's own touch handling. The
 * page opened last is kept in page, which the second test reads after opening two pages.
 */
package com.sysatra.lithiumplayer.util;

import static com.sysatra.lithiumplayer.fragments.SettingsPages.click;
import static com.sysatra.lithiumplayer.fragments.SettingsPages.openPage;
import static com.sysatra.lithiumplayer.fragments.SettingsPages.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.SettingsActivity;
import com.sysatra.lithiumplayer.fragments.SettingsPages;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

    /**
     * Row title used both to find the row and to reach its slider.
     */
    private static final String CROSSFADE = "Crossfade (seconds)";

    private SharedPreferences prefs;
    private PreferenceFragment page;

    @Before
    public void setUp() {
        Device.install();
        prefs = MainApp.getDefaultPreferences();
    }

    @Test
    public void crossfadeSliderStoresWhatItShowsAndLocksWhileAnnouncing() {
        PreferenceFragment playback = open("Playback");
        // Before any change the row label shows 5 s.
        assertEquals("5 s", label(playback, CROSSFADE));

        // Tapping 8 on a 0 to 12 scale must store 8 under pref_key_crossfade_duration, show 8 s,
        // and give the player 8000 milliseconds.
        tap(playback, CROSSFADE, 8, 12);
        assertEquals(8, prefs.getInt("pref_key_crossfade_duration", -1));
        assertEquals("8 s", label(playback, CROSSFADE));
        assertEquals(8000, ThemedSettings.getInstance().getCrossfadeDuration());

        // With track announcing on, the slider is disabled, so a tap at 2 leaves the stored 8
        // unchanged.
        click(playback, "Announce tracks");
        assertFalse(row(playback, CROSSFADE).findViewById(R.id.seekBar1).isEnabled());
        tap(playback, CROSSFADE, 2, 12);
        assertEquals(8, prefs.getInt("pref_key_crossfade_duration", -1));
    }

    @Test
    public void firstVisitStoresTheDefaultsThePlayerAlreadyUses() {
        // Read before any page opens, so the stored defaults can be compared with values the
        // player already used.
        int crossfade = ThemedSettings.getInstance().getCrossfadeDuration();
        int intensity = ThemedSettings.getInstance().effectIntensity;
        open("Playback");
        open("Visuals");

        assertEquals(crossfade, ThemedSettings.getInstance().getCrossfadeDuration());
        assertEquals(intensity, ThemedSettings.getInstance().effectIntensity);
        assertEquals(intensity, prefs.getInt("pref_key_effect_intensity", -1));
        // page is the Visuals page here, because it was opened last.
        assertEquals(String.valueOf(intensity), label(page, "Effect intensity"));
    }

    private PreferenceFragment open(String header) {
        // Each call starts a new SettingsActivity and opens the page under header on it.
        SettingsActivity settings = SettingsPages.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        page = openPage(settings, header);
        return page;
    }

    private static String label(PreferenceFragment page, String title) {
        return ((TextView) row(page, title).findViewById(R.id.textLeft)).getText().toString();
    }

    /** Taps the slider of that row where the value lies, as a finger sets it. */
    private static void tap(PreferenceFragment page, String title, int value, int max) {
        SeekBar bar = (SeekBar) row(page, title).findViewById(R.id.seekBar1);
        // x lies inside the padding, in proportion to value over max; for value 8, max 12 and a
        // 300 px track between paddings, x is the left padding plus 200.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * value / (float) max;
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, at the bar's vertical middle, make a tap
        // rather than a drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        // Idles the main looper so work posted by the change runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}
