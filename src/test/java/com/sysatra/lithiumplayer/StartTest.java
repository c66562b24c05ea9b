/*
 * Installs the test device, launches the app through LaunchApp and checks two things: the screen
 * it lands on is PagerActivity, and a scanned track's title appears under the library page. The
 * texts helper walks the view tree depth-first and collects each TextView's text, one per line.
 */
package com.sysatra.lithiumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensThePagerWithTheScannedTracksOnTheLibraryPage() throws Exception {
        Device.install();

        Activity screen = LaunchApp.start();

        assertEquals(PagerActivity.class, screen.getClass());
        // contains matches substrings, so the title also passes when it sits inside a longer text.
        assertTrue(texts(screen.findViewById(R.id.libraryFragment)).contains("Harbour Road"));
    }

    /**
     * Recurses into every child of a ViewGroup in child order; a view that is neither type adds
     * nothing.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
