package com.sysatra.lithiumplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import device.Device;

/**
 * Starts the program the way Android does, with Robolectric as the host: the manifest's application
 * (MainApp) is created and its onCreate runs, the device's MediaStore is filled from a folder of music,
 * the MAIN/LAUNCHER activity is started with its launch intent, each activity it starts in turn is
 * started from the intent it sent, and the screen that the user sees is printed as a view tree.
 *
 *   mvn -q test-compile exec:java [-Dexec.args=MUSIC_FOLDER]
 *
 * Without a folder the test music (src/test/resources/music) is scanned.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Set by main from its argument. Without it the test music is scanned.
        String folder = System.getProperty("music.dir");
        Device.install(folder != null ? new File(folder) : Device.musicDir());
        Activity activity = start();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("screen:      " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "");
    }

    /** Starts the launcher activity and follows the activities it starts; returns the one on screen. */
    public static Activity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
        // Null when the manifest has no MAIN/LAUNCHER activity.
        if (intent == null) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        Activity activity = startActivity(intent);
        Intent next;
        // Follows each activity that starts another and stops at the first one that starts
        // nothing. A cycle of activities would never end.
        while ((next = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
            activity = startActivity(next);
        }
        return activity;
    }

    private static Activity startActivity(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume. Idling runs posted work, so
        // the view tree is complete and any started activity is queued.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void dump(View v, String indent) {
        StringBuilder sb = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids that are not resources, such as generated ones, throw here and are printed
                // in hex.
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v.getVisibility() != View.VISIBLE) {
            sb.append(v.getVisibility() == View.GONE ? " [gone]" : " [invisible]");
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(sb);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    /** For exec:java: the optional argument is the folder of music to scan. */
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("music.dir", new File(args[0]).getAbsolutePath());
        }
        // Only a default. A value given with -D is kept.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(LaunchApp.class);
        // JUnitCore prints nothing by itself, so failures are printed here.
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Robolectric leaves non-daemon threads behind: exit explicitly (exec:java would wait forever)
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
