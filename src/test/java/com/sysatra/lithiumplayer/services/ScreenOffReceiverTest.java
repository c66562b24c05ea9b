/*
 * Checks that a screen-off broadcast brings the player activity forward only while a track plays
 * and the lock-screen setting is on. Screen-on never does this, and after a pause screen-off
 * starts nothing again. The receivers registered by RemoteControlRig get the broadcasts, and
 * screen returns what they started.
 */
package com.sysatra.lithiumplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffReceiverTest {

    private final RemoteControlRig rig = new RemoteControlRig();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        rig.finish();
    }

    @Test
    public void screenOffWhilePlayingBringsThePlayerForwardOnlyWithTheSettingOn() {
        rig.play(1);
        assertNull(screen(Intent.ACTION_SCREEN_OFF));

        // the setting "Show over the lock screen" turned on, as the settings screen does
        SharedPreferences prefs = MainApp.getDefaultPreferences();
        prefs.edit().putBoolean(app.getString(R.string.pref_key_override_lock), true).commit();
        // Rebuilds ThemedSettings from the committed preferences before the next broadcast is
        // sent.
        ThemedSettings.initialize(app, prefs);
        assertNull(screen(Intent.ACTION_SCREEN_ON));
        Intent player = screen(Intent.ACTION_SCREEN_OFF);
        assertEquals(PagerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
                player.getFlags());

        // The toggle pauses the track that rig.play started; rig.deliver hands its intent to the
        // service.
        LithiumMusicService.sendToggle();
        rig.deliver();
        assertNull("paused", screen(Intent.ACTION_SCREEN_OFF));
    }

    /** The screen broadcast as the device sends it; returns the activity started on it, if any. */
    private Intent screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Runs the receivers on the main looper before reading what they started.
        // getNextStartedActivity removes that intent from the record, and returns null when
        // nothing was started.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }
}
