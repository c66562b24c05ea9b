/*
 * One Robolectric test that plays through RemoteControlRig and checks the media notification: its
 * title and text, its button icons and flags, that its tap and button PendingIntents reach the
 * activity or the service, and that STOP removes it. press sends a PendingIntent and then has the
 * rig deliver the service intents it caused. await polls the notification manager, because the
 * notification is built off the main thread; tearDown has the rig finish.
 */
package com.sysatra.lithiumplayer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    private final RemoteControlRig rig = new RemoteControlRig();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void tearDown() {
        rig.finish();
    }

    @Test
    public void notificationShowsTheTrackItsButtonsReachTheServiceTapOpensThePlayerStopRemovesIt() throws Exception {
        rig.play(1);
        Notification n = await(x -> "Harbour Road".equals(title(x)));
        assertEquals("The Quiet Hours", n.extras.getString(Notification.EXTRA_TEXT));
        // actions[1] is play/pause. The presses below show actions[2] moving on to the next track
        // and actions[0] going back.
        assertEquals(R.drawable.ic_pause, n.actions[1].icon);
        assertTrue((n.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0);

        press(n.contentIntent);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), page.getComponent().getClassName());
        // Tapping the notification opens PagerActivity on page 1.
        assertEquals(1, page.getIntExtra(PagerActivity.EXTRA_PAGE, -1));

        press(n.actions[2].actionIntent);
        n = await(x -> "Night Train".equals(title(x)));
        press(n.actions[0].actionIntent);
        n = await(x -> "Harbour Road".equals(title(x)));

        // pause on the notification: it stays, swipeable, with a play button
        press(n.actions[1].actionIntent);
        assertFalse(LithiumMusicService.isPlaying());
        n = await(x -> x.actions[1].icon == R.drawable.ic_play);
        // Neither flag remains after the pause, so the notification can be swiped away.
        assertEquals(0, n.flags & (Notification.FLAG_FOREGROUND_SERVICE | Notification.FLAG_ONGOING_EVENT));
        press(n.actions[1].actionIntent);
        assertTrue(LithiumMusicService.isPlaying());
        await(x -> x.actions[1].icon == R.drawable.ic_pause);

        // Sent with an explicit component, so it reaches the service without the manifest filter.
        app.startService(new Intent(app, LithiumMusicService.class).setAction("com.sysatra.lithiumplayerlite.STOP"));
        rig.deliver();
        assertTrue(manager.getActiveNotifications().length == 0);
    }

    private void press(PendingIntent intent) throws Exception {
        intent.send();
        rig.deliver();
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The notification shown once it matches; it is built off the main thread. */
    private Notification await(Predicate<Notification> matches) throws InterruptedException {
        // Up to 6000 tries 10 ms apart. Exactly one notification must be shown, and it must match.
        for (int i = 0; i < 6000; i++) {
            ShadowLooper.idleMainLooper();
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            if (shown.size() == 1 && matches.test(shown.get(0))) {
                return shown.get(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("notification not shown: " + shadowOf(manager).getAllNotifications());
    }
}
