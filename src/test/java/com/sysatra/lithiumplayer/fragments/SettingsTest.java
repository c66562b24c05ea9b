/*
 * Works the settings screen through SettingsPages as a user would and checks the results. It
 * checks toolbar titles, the values written to default preferences, the fields of the
 * ThemedSettings singleton that the player reads, and the intents sent to the music service. setUp
 * runs Device.install and caches the default preferences before each test. One test reaches
 * settings from the pager's options menu; the others start SettingsActivity directly with an
 * explicit intent. Most tests open a header page, tap rows by title, and then check that the
 * in-memory settings follow the stored preference, or deliberately do not in this lite build.
 */
package com.sysatra.lithiumplayer.fragments;

import static com.sysatra.lithiumplayer.fragments.SettingsPages.click;
import static com.sysatra.lithiumplayer.fragments.SettingsPages.openPage;
import static com.sysatra.lithiumplayer.fragments.SettingsPages.toolbarTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.sysatra.lithiumplayer.LaunchApp;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.SettingsActivity;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Read-only handle on the default preferences that the settings pages write to.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs before the preferences are fetched, so each test sees the preferences as
        // Device.install leaves them.
        Device.install();
        prefs = MainApp.getDefaultPreferences();
    }

    @Test
    public void settingsFromTheMenuShowThreePagesWhoseChangesThePlayerFollows() throws Exception {
        Activity pager = LaunchApp.start();
        RoboMenu menu = new RoboMenu(pager);
        // The options menu is built into a RoboMenu and its settings item selected. The activity
        // started is read from the shadow, so the screen is opened with the exact intent the menu
        // sends.
        pager.onCreateOptionsMenu(menu);
        pager.onOptionsItemSelected(menu.findItem(R.id.menu_item_settings));
        SettingsActivity settings = SettingsPages.start(shadowOf(pager).getNextStartedActivity());

        assertEquals("Settings", toolbarTitle(settings));
        // Each header must open a page titled after it. onBackPressed returns to the header list
        // before the next header is tapped.
        for (String page : new String[] { "Playback", "Controls", "Visuals" }) {
            openPage(settings, page);
            assertEquals(page, toolbarTitle(settings));
            settings.onBackPressed();
        }
        PreferenceFragment visuals = openPage(settings, "Visuals");
        assertTrue(ThemedSettings.getInstance().drawWaveform);
        // Tapping the row flips the stored flag from its default true to false. ThemedSettings
        // must follow at once, without a restart.
        click(visuals, "Draw the waveform");

        assertFalse(prefs.getBoolean("pref_key_draw_waveform", true));
        assertFalse(ThemedSettings.getInstance().drawWaveform);
        // On the header list, the toolbar's back arrow finishes the activity.
        backArrow(settings).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void litePageTellsOfDisabledItemsAndKeepsTheThemeColourLocked() {
        SettingsActivity settings = SettingsPages.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        PreferenceFragment visuals = openPage(settings, "Visuals");

        // Opening Visuals shows this toast in the lite build.
        assertEquals("Some settings are only available in the full version", ShadowToast.getTextOfLatestToast());
        Preference colour = visuals.findPreference("pref_key_theme_color");
        assertFalse(colour.isEnabled());
        // The first tap turns cover colours off, so they were on before. The theme colour row
        // stays disabled in both states.
        click(visuals, "Colours from the cover");
        assertFalse(prefs.getBoolean("pref_key_dynamic_colors", true));
        assertFalse(colour.isEnabled());
        click(visuals, "Colours from the cover");
        // The preference is stored as true, yet ThemedSettings keeps dynamic colours off and uses
        // the default theme colour.
        assertTrue(prefs.getBoolean("pref_key_dynamic_colors", false));
        assertFalse(ThemedSettings.getInstance().dynamicColors);
        assertEquals(settings.getResources().getColor(R.color.default_theme_color), ThemedSettings.getInstance().getActiveColor());
    }

    @Test
    public void languageRowShowsTheSpeechLocaleAndOffersNoListWhileAnnouncementsStayOff() {
        SettingsActivity settings = SettingsPages.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        PreferenceFragment playback = openPage(settings, "Playback");
        String name = Locale.getDefault().getDisplayName();

        // With nothing chosen, the row's summary and the stored value are both the display name of
        // the JVM's default locale.
        assertEquals(name, playback.findPreference("pref_key_voice_announce_language").getSummary());
        assertEquals(name, prefs.getString("pref_key_voice_announce_language", null));
        // Announcements are stored as enabled but stay off in ThemedSettings. The Language row
        // then opens no dialog and creates no TextToSpeech instance.
        click(playback, "Announce tracks");
        assertTrue(prefs.getBoolean("pref_key_voice_announce_enabled", false));
        assertFalse(ThemedSettings.getInstance().voiceAnnounceEnabled);
        click(playback, "Language");
        assertNull(settings.getFragmentManager().findFragmentByTag("dialog_fragment_setlang"));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void turningOnScreenVolumeOffGivesTheRunningPlayerFullVolume() {
        // The music service is created before settings open, so the volume intent goes to a
        // running service.
        ServiceController<LithiumMusicService> service = Robolectric.buildService(LithiumMusicService.class).create();
        SettingsActivity settings = SettingsPages.start(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
        PreferenceFragment controls = openPage(settings, "Controls");
        click(controls, "On-screen volume");
        // The first tap turns on-screen volume on, and the volume is then lowered to 40 in memory.
        // The second tap turns the feature off.
        ThemedSettings.getInstance().setOnscreenVolume(40);

        click(controls, "On-screen volume");

        // Turning it off resets both the stored and the in-memory volume to 100, and sends a
        // VOLUME intent carrying 100.
        assertEquals(100, prefs.getInt("pref_key_player_fragment_onscreen_vol", -1));
        assertEquals(100, ThemedSettings.getInstance().onscreenVolume);
        Intent volume = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.sysatra.lithiumplayerlite.VOLUME", volume.getAction());
        assertEquals(100, volume.getIntExtra(LithiumMusicService.EXTRA_VOLUME, -1));
        // Ends the lifecycle of the service created at the start of this test.
        service.destroy();
    }

    private static ImageButton backArrow(Activity settings) {
        Toolbar toolbar = (Toolbar) settings.findViewById(R.id.my_awesome_toolbar);
        // The navigation icon must be set, otherwise the toolbar has no back arrow to find.
        assertNotNull(toolbar.getNavigationIcon());
        // Toolbar shows its navigation icon in an ImageButton child, so the first such child is
        // returned. An AssertionError is thrown if the toolbar has none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                return (ImageButton) child;
            }
        }
        throw new AssertionError("no back arrow");
    }
}
