package com.sysatra.lithiumplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sysatra.lithiumplayer.playback.UriLoadTask;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

/**
 * Entry point of the app. A plain launch opens the pager; a VIEW intent for an audio file, a folder
 * or a stream URL loads it into the queue, plays it and then opens the pager.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        final Intent intent = getIntent();
        // The intent is checked for null before any of its fields are used.
        final Uri data = intent != null ? intent.getData() : null;
        // A VIEW intent without data falls through to a plain launch.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && data != null) {
            // The launcher finishes only in onPostExecute, after super has handled the results, so
            // it stays open while the URI loads.
            new UriLoadTask(this, 0) {
                @Override
                public void onPostExecute(ArrayList results) {
                    super.onPostExecute(results);
                    finish();
                }
            }.execute(data);
        } else {
            startActivity(new Intent(this, PagerActivity.class));
            // Finishing removes the launcher from the back stack, so Back does not return to it.
            finish();
        }
    }
}
