/*
 * Checks that the large and small home-screen widgets show the queue's track, artist, cover and
 * play state, and that their buttons and title reach the service or open the pager activity. The
 * HomeScreen shadow takes the place of AppWidgetManager: createWidget returns a widget id and
 * getViewFor the views that widget shows. The helpers at the bottom find a child by id, then read
 * its text, drawable resource or bitmap, or click it. Widgets are refreshed once by an explicit
 * update broadcast, then by playback changes from the rig.
 */
package com.sysatra.lithiumplayer.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.RemoteControlRig;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import device.HomeScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class WidgetProviderTest {

    private final RemoteControlRig rig = new RemoteControlRig();
    private final Application app = RuntimeEnvironment.getApplication();
    private final HomeScreen home = (HomeScreen) shadowOf(AppWidgetManager.getInstance(app));

    @After
    public void tearDown() {
        rig.finish();
    }

    @Test
    public void widgetsShowTheTrackAndPlayStateAndTheirButtonsReachTheService() {
        // New widgets with nothing queued show the empty-playlist text in their title field.
        int large = home.createWidget(WidgetProviderLarge.class, R.layout.widget_large);
        int small = home.createWidget(WidgetProviderSmall.class, R.layout.widget_small);
        assertEquals(app.getString(R.string.widget_playlist_empty), text(large, R.id.textView2));
        assertEquals(app.getString(R.string.widget_playlist_empty), text(small, R.id.textView2));

        // a queue, nothing playing, and the home screen updates the widgets
        PlaybackQueue.getInstance().replaceWith(RemoteControlRig.tracks(), true);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The same Intent is reused; putExtra overwrites the ids extra, so each provider receives
        // only its own widget id.
        new WidgetProviderLarge().onReceive(app, update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { large }));
        new WidgetProviderSmall().onReceive(app, update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { small }));
        // With a queue but nothing playing, both widgets show the first track and the large one
        // shows a play icon.
        assertEquals(RemoteControlRig.tracks().get(0).getDisplayName(), text(large, R.id.textView2));
        assertEquals(RemoteControlRig.tracks().get(0).getDisplayName(), text(small, R.id.textView2));
        assertEquals(R.drawable.ic_play, imageRes(large, R.id.imageButton2));

        // the second track's album gets a cover, as from the cover picker
        long albumId = RemoteControlRig.tracks().get(1).getAlbumId();
        // Only the second track's album gets a cover, which is why the next track later falls back
        // to no_cover.
        MediaStoreQueries.saveAlbumArt(app, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), albumId);
        rig.play(1);

        // The large widget shows the artist as it is, while the small one prefixes it with a dash.
        assertEquals("Harbour Road", text(large, R.id.textView2));
        assertEquals("The Quiet Hours", text(large, R.id.textView1));
        assertEquals("Harbour Road", text(small, R.id.textView2));
        assertEquals("- The Quiet Hours", text(small, R.id.textView1));
        // The cover is matched by its 64 pixel width, tying the shown bitmap to the one saved
        // above.
        assertEquals("the cover", 64, ((BitmapDrawable) image(large, R.id.imageView1).getDrawable()).getBitmap().getWidth());
        assertEquals("the cover", 64, ((BitmapDrawable) image(small, R.id.imageView1).getDrawable()).getBitmap().getWidth());
        assertEquals(R.drawable.ic_pause, imageRes(small, R.id.imageButton2));

        // Toggling from the small widget pauses, and both widgets then show the play icon, so
        // every widget is refreshed, not only the one clicked.
        click(small, R.id.imageButton2);
        rig.deliver();
        assertEquals(R.drawable.ic_play, imageRes(small, R.id.imageButton2));
        assertEquals(R.drawable.ic_play, imageRes(large, R.id.imageButton2));

        // Large imageButton3 skips to the next track, which has no cover; small imageButton1 goes
        // back again.
        click(large, R.id.imageButton3);
        rig.deliver();
        assertEquals("Night Train", text(large, R.id.textView2));
        assertEquals(R.drawable.no_cover, imageRes(large, R.id.imageView1));
        click(small, R.id.imageButton1);
        rig.deliver();
        assertEquals("Harbour Road", text(small, R.id.textView2));

        // Clicking the title starts PagerActivity, read from the shadow application's queue of
        // started activities.
        click(large, R.id.textView2);
        assertEquals(PagerActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private View view(int widget, int id) {
        return home.getViewFor(widget).findViewById(id);
    }

    private String text(int widget, int id) {
        return String.valueOf(((TextView) view(widget, id)).getText());
    }

    private ImageView image(int widget, int id) {
        return (ImageView) view(widget, id);
    }

    private int imageRes(int widget, int id) {
        // Returns the resource id the drawable was created from, so icons are compared by resource
        // rather than by instance.
        return shadowOf(image(widget, id).getDrawable()).getCreatedFromResId();
    }

    private void click(int widget, int id) {
        view(widget, id).performClick();
    }
}
