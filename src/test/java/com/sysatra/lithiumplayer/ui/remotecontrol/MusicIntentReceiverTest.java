/*
 * Checks how media-button and becoming-noisy broadcasts act on playback. Each test sends
 * broadcasts through the Robolectric application, then reads the service's static playing flag,
 * its current track, or whether any service was started. The rig is finished after every test.
 * serviceRunning() makes the activity manager list the service as running: the first test sets it
 * before sending keys, and the second sets it halfway to compare before and after. press() and
 * deliver() bundle the broadcasts with the looper idling that lets them reach the receiver before
 * any assertion.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.services.RemoteControlRig;
import com.sysatra.lithiumplayer.util.LithiumMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MusicIntentReceiverTest {

    /**
     * JUnit builds a new instance for each test method, so every test gets its own rig.
     */
    private final RemoteControlRig rig = new RemoteControlRig();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // An @After method runs even when the test failed, so the rig is finished in every case.
        rig.finish();
    }

    @Test
    public void mediaKeysReachTheServiceAndUnpluggingTheHeadsetPauses() {
        // Playback starts at index 1 of the rig's tracks; the previous-key press below is expected
        // to return to this same track.
        rig.play(1);
        serviceRunning();

        // The noisy broadcast, as when a headset is unplugged, is expected to pause playback.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        deliver();
        assertFalse(LithiumMusicService.isPlaying());

        // Play/pause and the headset hook each toggle: from paused, the first press resumes and
        // the hook press pauses again.
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(LithiumMusicService.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(LithiumMusicService.isPlaying());
        // Play is sent twice in a row and playback is still on, so play is expected not to toggle.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(LithiumMusicService.isPlaying());
        // Next then previous moves one track on and back to the starting track, and playback stays
        // on through both skips.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Night Train", LithiumMusicService.currentTrack.getDisplayName());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Harbour Road", LithiumMusicService.currentTrack.getDisplayName());
        assertTrue(LithiumMusicService.isPlaying());
        // Like play, pause is sent twice to check that it does not toggle.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        press(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(LithiumMusicService.isPlaying());
        // Stop from a playing state must both stop and release the player, so getCurrent() returns
        // null afterwards.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        press(KeyEvent.KEYCODE_MEDIA_STOP);
        assertFalse(LithiumMusicService.isPlaying());
        assertNull("stopped, the player is released", LithiumMediaPlayer.getCurrent());
    }

    @Test
    public void keyReleasesAndBroadcastsWhileTheServiceIsNotRunningStartNothing() {
        // With no running service listed, neither a noisy broadcast nor a key-down may start the
        // service.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        app.sendBroadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());

        // Once the service is listed as running, a key release sent on its own must still start
        // nothing.
        serviceRunning();
        app.sendBroadcast(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The device lists the service among the running ones. */
    private void serviceRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LithiumMusicService.class);
        // Replaces the shadow activity manager's whole list of running services with this single
        // entry.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    /** A press of a media key: the key-down and key-up broadcasts. */
    private void press(int keyCode) {
        app.sendBroadcast(key(KeyEvent.ACTION_DOWN, keyCode));
        app.sendBroadcast(key(KeyEvent.ACTION_UP, keyCode));
        // deliver() runs after both broadcasts, so the whole press has been handled before the
        // caller asserts.
        deliver();
    }

    private static Intent key(int action, int keyCode) {
        // Builds a media-button intent carrying a KeyEvent with the given action and key code, in
        // the shape the system sends.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
    }

    private void deliver() {
        // Idles the main looper first so queued broadcasts reach the receiver, then calls the
        // rig's deliver.
        ShadowLooper.idleMainLooper();
        rig.deliver();
    }
}
