/*
 * Checks how gestures on the player wheel become commands sent to the service. A centre tap
 * toggles, or asks to finish a running fade. Swipes from the centre skip. Touching the outer ring
 * seeks by angle, holding the ring turns it into a fine wheel, and dragging from the centre and
 * holding scrubs. Each test opens the main screen with a track loaded and paused and builds touch
 * points with ring(). It then reads the sent actions or SEEK positions from MainScreen. The scrub
 * test also starts the wheel's drawing thread through its surface listener and polls for its
 * intents without removing them.
 */
package com.sysatra.lithiumplayer.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sysatra.lithiumplayer.MainScreen;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The player wheel: taps, swipes, ring seeks, the fine wheel and scrubbing, as the service is sent them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class PlayerWheelTest {

    private MainScreen screen;
    private PlayerInterface wheel;

    @After
    public void tearDown() {
        // screen is still null if MainScreen.start() failed, and close is skipped then.
        if (screen != null) {
            screen.close();
        }
    }

    /** The player page with Night Train (2 s) loaded and paused. */
    private void openPlayer() throws Exception {
        screen = MainScreen.start();
        screen.playAndPause("Night Train");
        screen.frames(800);
        wheel = (PlayerInterface) screen.activity.findViewById(R.id.playerInterface1);
    }

    /** A point at distance r (in wheel heights) from the wheel's centre, at clock angle degrees. */
    private float[] ring(double degrees, float r) {
        float[] centre = MainScreen.at(wheel, 0.5f, 0.5f);
        double a = Math.toRadians(degrees);
        // Clock angles: 0 degrees points up, 90 right and 180 down, since x grows with the sine
        // and y falls with the cosine; at 90 degrees and r 0.4 on a 600 px high wheel, the point
        // is 240 px right of the centre.
        return new float[] { centre[0] + (float) (Math.sin(a) * r * wheel.getHeight()),
                centre[1] - (float) (Math.cos(a) * r * wheel.getHeight()) };
    }

    private List<Integer> seeks(List<Intent> sent) {
        List<Integer> seeks = new ArrayList<Integer>();
        for (Intent intent : sent) {
            // Only SEEK intents are counted, and a missing position extra shows up as -1.
            if ("com.sysatra.lithiumplayerlite.SEEK".equals(intent.getAction())) {
                seeks.add(intent.getIntExtra(LithiumMusicService.EXTRA_POSITION, -1));
            }
        }
        return seeks;
    }

    @Test
    public void tapTheCentreTogglesAndSwipesItSkip() throws Exception {
        openPlayer();
        float[] centre = ring(0, 0);
        screen.down(centre);
        screen.up(centre);
        // A down and up at the centre with no move in between sends exactly one TOGGLE.
        assertEquals(Arrays.asList("TOGGLE"), screen.sentActions());

        screen.down(centre);
        screen.move(ring(90, 0.3f));
        screen.move(ring(90, 0.6f));
        // imageButton1 is hidden while the swipe is held and shown again on release.
        assertEquals(View.INVISIBLE, screen.activity.findViewById(R.id.imageButton1).getVisibility());
        screen.up(ring(90, 0.6f));
        assertEquals(View.VISIBLE, screen.activity.findViewById(R.id.imageButton1).getVisibility());
        // Swiping right (90 degrees) skips to the next track, and swiping left (270 degrees) skips
        // back.
        assertTrue(screen.sentActions().contains("SKIPNEXT"));

        screen.down(centre);
        screen.move(ring(270, 0.3f));
        screen.move(ring(270, 0.6f));
        screen.up(ring(270, 0.6f));
        assertTrue(screen.sentActions().contains("SKIPBACK"));
    }

    @Test
    public void aTapDuringACrossfadeAsksToFinishIt() throws Exception {
        openPlayer();
        // the media player reports a running fade-in (VolumeFadeTimer)
        LithiumMusicService.setFading(true);
        try {
            float[] centre = ring(0, 0);
            screen.down(centre);
            screen.up(centre);
            assertEquals(Arrays.asList("CANCELFADE"), screen.sentActions());
        } finally {
            LithiumMusicService.setFading(false);
        }
    }

    @Test
    public void touchingTheRingSeeksToItsAngleAndLiftingItAtAnother() throws Exception {
        openPlayer();
        // The ring angle maps to a track position: 90 degrees is a quarter and 180 a half, so a
        // 2000 ms track gives 500 and 1000 ms, each within duration / 20, here 100 ms.
        int duration = LithiumMusicService.getDuration();
        screen.down(ring(90, 0.4f));
        List<Integer> down = seeks(screen.sent());
        assertEquals(1, down.size());
        assertEquals(duration / 4, down.get(0), duration / 20);

        screen.move(ring(135, 0.4f));
        screen.move(ring(180, 0.4f));
        screen.up(ring(180, 0.4f));
        List<Integer> up = seeks(screen.sent());
        assertEquals(duration / 2, up.get(up.size() - 1), duration / 20);
    }

    @Test
    public void holdingTheRingTurnsItIntoTheFineWheel() throws Exception {
        openPlayer();
        int duration = LithiumMusicService.getDuration();
        float[] quarter = ring(90, 0.4f);
        // The touch stays at the same point, with moves and 1100 ms of frames, until the static
        // wheelMode is on.
        screen.down(quarter);
        screen.move(quarter);
        screen.move(quarter);
        screen.frames(1100);
        assertTrue(PlayerInterface.wheelMode);
        screen.sent();

        // half a turn of the fine wheel moves by a fortieth of the track, not by half of it
        screen.move(ring(135, 0.4f));
        screen.move(ring(180, 0.4f));
        screen.move(ring(225, 0.4f));
        List<Integer> fine = seeks(screen.sent());
        assertTrue(fine.size() > 0);
        for (int position : fine) {
            // Every fine-wheel seek must stay within 5 % of the track around the quarter point
            // where the hold began; for 2000 ms that is 500 ± 100 ms.
            assertEquals(duration / 4, position, duration * 0.05f);
        }
        screen.up(ring(225, 0.4f));
    }

    @Test
    public void dragTheCentreAndHoldToScrub() throws Exception {
        openPlayer();
        // the wheel's surface comes up, which starts its drawing thread
        wheel.getSurfaceTextureListener().onSurfaceTextureAvailable(null, wheel.getWidth(), wheel.getHeight());
        try {
            float[] centre = ring(0, 0);
            screen.down(centre);
            screen.move(ring(90, 0.3f));
            screen.move(ring(90, 0.6f));
            screen.frames(300);
            assertTrue(PlayerInterface.isScrubbing());
            List<Integer> seeks = new ArrayList<Integer>();
            // The drawing thread sends the seeks, so the test polls up to 100 times, 20 ms apart
            // (about 2 seconds), until one appears.
            for (int i = 0; i < 100 && seeks.isEmpty(); i++) {
                Thread.sleep(20);
                seeks.addAll(seeks(peekSent()));
            }
            // forward by a second at least from the start
            assertTrue(seeks.get(0) >= 1000);
            screen.up(ring(90, 0.6f));
        } finally {
            wheel.getSurfaceTextureListener().onSurfaceTextureDestroyed(null);
        }
        // Lifting after a scrub must not count as a right swipe, even though the finger took the
        // same path as in the swipe test.
        assertTrue(!screen.sentActions().contains("SKIPNEXT"));
    }

    /** What the drawing thread sent so far, left for the service. */
    private static List<Intent> peekSent() {
        List<Intent> sent = new ArrayList<Intent>();
        // Only the next started intent is looked at, so the list holds at most one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        if (intent != null) {
            sent.add(intent);
        }
        return sent;
    }
}
