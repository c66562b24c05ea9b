package com.sysatra.lithiumplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.LithiumMediaPlayer;
import com.sysatra.lithiumplayer.views.PlayerInterface;
import com.sysatra.lithiumplayerlite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import device.Device;

/**
 * The main screen (pager, player page) for the tests of its jobs: started from the launcher on the
 * device stand-in, with the playback service that receives what the screen sends, the display's
 * frames (time passes and the window is drawn, so view animations and the pager's scrolling run)
 * and a finger on the screen (touch events in screen pixels, given to the activity as Android does).
 */
public final class MainScreen {

    public final PagerActivity activity;
    private final ServiceController<LithiumMusicService> service;
    private final Canvas canvas;
    private long downTime;

    private MainScreen(PagerActivity activity, ServiceController<LithiumMusicService> service) {
        this.activity = activity;
        this.service = service;
        View decor = activity.getWindow().getDecorView();
        // The decor can be 0 wide before layout, and createBitmap rejects a 0 side.
        canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888));
        // Hands the service the intents sent during launch, so its state matches the screen from
        // the start.
        sent();
    }

    /** Installs the device with the test music and starts the app from the launcher. */
    public static MainScreen start() throws Exception {
        Device.install();
        // Static fields outlive a test in the same JVM, so they are reset before each launch.
        freshProcess();
        // the test music is shorter than a crossfade, which would start the next track at once
        MainApp.getDefaultPreferences().edit()
                .putInt(MainApp.getInstance().getString(R.string.pref_key_crossfade_duration), 0).commit();
        ThemedSettings.initialize(MainApp.getInstance(), MainApp.getDefaultPreferences());
        // Created before launch so the intents the screen sends can be handed to it.
        ServiceController<LithiumMusicService> service = Robolectric.buildService(LithiumMusicService.class).create();
        return new MainScreen((PagerActivity) LaunchApp.start(), service);
    }

    /** The process-wide state that a new process starts without: the queue, the playback state. */
    private static void freshProcess() {
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        for (String flag : new String[] { "playing", "fading", "preparing" }) {
            ReflectionHelpers.setStaticField(LithiumMusicService.class, flag, false);
        }
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "duration", 0);
        LithiumMusicService.position = 0;
        LithiumMusicService.currentTrack = null;
        ReflectionHelpers.setStaticField(LithiumMediaPlayer.class, "playingCount", 0);
        ReflectionHelpers.setStaticField(LithiumMediaPlayer.class, "activePlayer", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(LithiumMediaPlayer.class, "players")).clear();
        PlayerInterface.scrubFraction = 0f;
        ReflectionHelpers.setStaticField(PlayerInterface.class, "scrubbing", false);
        ReflectionHelpers.setStaticField(PlayerInterface.class, "wheelMode", false);
        ReflectionHelpers.setStaticField(PlayerInterface.class, "showTime", false);
    }

    /** Starts the app, then opens the main screen again from intent (a notification's tap). */
    public static MainScreen startWith(Intent intent) throws Exception {
        MainScreen first = start();
        // The reopened activity shares the first screen's service.
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return new MainScreen(activity, first.service);
    }

    /** Ends playback and the service, as leaving the app does. */
    public void close() {
        // STOP is handled before the service is destroyed, and then the device settles.
        service.withIntent(new Intent("com.sysatra.lithiumplayerlite.STOP")).startCommand(0, 1);
        service.destroy();
        Device.settle();
    }

    /** Hands the intents the app sent to the service, in order; returns them. */
    public List<Intent> sent() {
        List<Intent> intents = new ArrayList<Intent>();
        // Idles first, so intents posted to the main looper have been sent.
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            intents.add(intent);
            // Handling one intent can send more. The loop runs until none are left and keeps their
            // order.
            service.withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
        return intents;
    }

    /** The actions of the intents sent to the service, which is handed them. */
    public List<String> sentActions() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : sent()) {
            // Throws if an intent carries no action.
            actions.add(intent.getAction().replace("com.sysatra.lithiumplayerlite.", ""));
        }
        return actions;
    }

    /** Lets ms pass in display frames, drawing the window each frame. */
    public void frames(long ms) {
        View decor = activity.getWindow().getDecorView();
        // 16 ms steps match a 60 fps display. A time that is not a multiple rounds up, so 20 ms
        // gives two frames (32 ms).
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // the frame's time, which view animations step by, as the display's frame sets it
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime",
                    SystemClock.uptimeMillis());
            decor.draw(canvas);
        }
    }

    /**
     * Puts the library's tracks in the queue and plays the one with this title, then pauses it and
     * opens the player page with its tab.
     */
    public void playAndPause(String title) {
        ListView list = (ListView) activity.findViewById(R.id.libraryFragment).findViewById(R.id.list);
        ArrayList<Track> tracks = new ArrayList<Track>();
        int index = -1;
        // Only Track rows count, so index is a position in the queue, not in the list.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Track) {
                // With duplicate titles the last match wins.
                if (title.equals(((Track) item).getDisplayName())) {
                    index = tracks.size();
                }
                tracks.add((Track) item);
            }
        }
        if (index < 0) {
            throw new IllegalArgumentException("no track " + title);
        }
        PlaybackQueue.getInstance().replaceWith(tracks, true);
        PlaybackQueue.getInstance().playAt(index);
        // The service must start the track before the toggle reaches it, or the toggle would act
        // on the old state.
        sent();
        LithiumMusicService.sendToggle();
        sent();
        activity.findViewById(R.id.tabPlayer).performClick();
    }

    /** The point of view at the fractions fx, fy of its size, in screen pixels. */
    public static float[] at(View view, float fx, float fy) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // For example, a view at (100, 200) that is 300 wide with fx 0.5 gives x 250.
        return new float[] { location[0] + fx * view.getWidth(), location[1] + fy * view.getHeight() };
    }

    public boolean down(float[] p) {
        // Every event of the gesture shares this time until the next down.
        downTime = SystemClock.uptimeMillis();
        return touch(MotionEvent.ACTION_DOWN, p);
    }

    public boolean move(float[] p) {
        return touch(MotionEvent.ACTION_MOVE, p);
    }

    public boolean up(float[] p) {
        return touch(MotionEvent.ACTION_UP, p);
    }

    /** A finger from a to b in steps moves, each 10 ms apart, then lifted. */
    public void swipe(float[] a, float[] b, int steps) {
        down(a);
        // Counting from 1 makes the first move one step in and the last land exactly on b. For
        // example, 4 steps from x 0 to 100 give 25, 50, 75 and 100.
        for (int i = 1; i <= steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            move(new float[] { a[0] + (b[0] - a[0]) * i / steps, a[1] + (b[1] - a[1]) * i / steps });
        }
        up(b);
    }

    private boolean touch(int action, float[] p) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        // Dispatched through the activity, so the event crosses the window and view tree as a real
        // touch does.
        boolean handled = activity.dispatchTouchEvent(event);
        // The event is not kept after dispatch, so it goes back to the pool.
        event.recycle();
        return handled;
    }
}
