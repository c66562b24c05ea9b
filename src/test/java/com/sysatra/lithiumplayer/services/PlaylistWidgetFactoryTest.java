/*
 * Checks the large widget's playlist from end to end. The queue's entries appear as rows, with a
 * marker on the current one. A queue change sends the widget one data-changed notice, a skip moves
 * the marker, and a tap on a row plays that entry. After onDestroy the factory asks for no more
 * reloads. RemoteControlRig supplies the playing service and the tracks. HomeScreen, installed as
 * the shadow of AppWidgetManager, creates the widget, counts the notices and lays the list out for
 * the tap.
 */
package com.sysatra.lithiumplayer.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.ui.widgets.WidgetProviderLarge;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import device.HomeScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.class)
public class PlaylistWidgetFactoryTest {

    private final RemoteControlRig rig = new RemoteControlRig();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Config installs HomeScreen as the shadow of AppWidgetManager, so this cast holds.
     */
    private final HomeScreen home = (HomeScreen) shadowOf(AppWidgetManager.getInstance(app));

    @After
    public void tearDown() {
        rig.finish();
    }

    @Test
    public void largeWidgetListsTheQueueReloadsWhenItChangesAndPlaysATappedEntry() {
        // Queues all five scanned tracks and plays entry 1, so row 1 carries the marker and row 0
        // does not.
        rig.play(1);
        int widget = home.createWidget(WidgetProviderLarge.class, R.layout.widget_large);
        // the home screen binds the list's service for the widget, as setRemoteAdapter asks
        Intent intent = new Intent(app, PlaylistWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        RemoteViewsService.RemoteViewsFactory list =
                Robolectric.buildService(PlaylistWidgetService.class, intent).create().get().onGetViewFactory(intent);
        // Calls onCreate, as the home screen would before asking for any row.
        list.onCreate();

        assertEquals(5, list.getCount());
        View row = row(list, 1);
        assertEquals("Harbour Road", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        assertEquals("The Quiet Hours", ((TextView) row.findViewById(R.id.textView2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.imageView1).getVisibility());

        // a track added to the queue after the current one: the list reloads with a row more
        int notices = home.dataChangedCount(widget, R.id.listView1);
        // Inserts tracks()[4] after the playing entry, so the queue goes from t0 t1 t2 t3 t4 to t0
        // t1 t4 t2 t3 t4, and row 2 holds it.
        PlaybackQueue.getInstance().addTracks(Collections.singletonList(RemoteControlRig.tracks().get(4)));
        assertEquals(notices + 1, home.dataChangedCount(widget, R.id.listView1));
        // The test calls onDataSetChanged itself, as the home screen does on the notice.
        list.onDataSetChanged();
        assertEquals(6, list.getCount());
        assertEquals(RemoteControlRig.tracks().get(4).getDisplayName(),
                ((TextView) row(list, 2).findViewById(R.id.textView1)).getText().toString());

        // the next track: the marker moves
        LithiumMusicService.sendSkipNext();
        rig.deliver();
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.imageView1).getVisibility());

        // a tap on a row plays that entry
        ListView rows = home.showList(widget, R.id.listView1, list);
        // Position 4 of the six-entry queue is tracks()[3], shifted one place by the insertion,
        // which the next two asserts check.
        rows.performItemClick(rows.getChildAt(4), 4, rows.getItemIdAtPosition(4));
        rig.deliver();
        assertEquals(4, PlaybackQueue.getPosition());
        assertEquals(RemoteControlRig.tracks().get(3).getDisplayName(), LithiumMusicService.currentTrack.getDisplayName());

        // a row asked for after the queue got shorter comes back empty
        assertEquals("", ((TextView) row(list, list.getCount()).findViewById(R.id.textView1)).getText().toString());

        // a list the home screen has let go of asks for no reload
        list.onDestroy();
        notices = home.dataChangedCount(widget, R.id.listView1);
        PlaybackQueue.getInstance().addTracks(Collections.singletonList(RemoteControlRig.tracks().get(0)));
        assertEquals(notices, home.dataChangedCount(widget, R.id.listView1));
    }

    /**
     * Turns the RemoteViews the factory builds for a position into a real view tree, inflated
     * against a throwaway FrameLayout parent, so that its children can be looked up by id.
     */
    private View row(RemoteViewsService.RemoteViewsFactory list, int position) {
        RemoteViews views = list.getViewAt(position);
        return views.apply(app, new FrameLayout(app));
    }
}
