/*
 * Exercises SearchActivity under Robolectric against the MediaStore that Device.install fills with
 * the test music. The cases are a query typed into the search view, a query in an ACTION_SEARCH
 * intent, and ACTION_VIEW intents for an album, an artist, a track, a missing track and a genre.
 * The static queue and playback flags are reset before and after each test, so no test sees
 * another's state. Results are read only after the loader has filled the list and the list has
 * been laid out. Intents the app sends to the service are handled by one service, so assertions on
 * the queue and playback reflect what the service did with them.
 */
package com.sysatra.lithiumplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.LithiumMediaPlayer;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;
import device.DeviceSearchManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSearchManager.class)
public class SearchActivityTest {

    /**
     * Built lazily by deliverServiceIntents from the first intent the app sends; it stays null in
     * tests that send none, which is why tearDown checks it.
     */
    private ServiceController<LithiumMusicService> service;

    @Before
    public void setUp() {
        Device.install();
        // Robolectric's activity resources load a framework drawable class through another class
        // loader than the framework's (a ProgressBar's spinner fails: "Class is not a Drawable");
        // one built on the application's resources first caches the class as a device has it
        new ProgressBar(RuntimeEnvironment.getApplication());
        // Runs before each test as well as after, so a test starts from an empty, stopped state
        // even if earlier state was left behind.
        stopped();
        // the test tracks last 1-2 s: with the default 5 s crossfade each would end as it starts
        MainApp.getDefaultPreferences().edit().putInt("pref_key_crossfade_duration", 0).commit();
        ThemedSettings.initialize(RuntimeEnvironment.getApplication(), MainApp.getDefaultPreferences());
    }

    @After
    public void tearDown() {
        // Destroyed only if a test actually created the service and it is still running.
        if (service != null && LithiumMusicService.isRunning()) {
            service.destroy();
        }
        // Pending device work is settled first, then players are released, and only then are the
        // static fields cleared, so nothing later writes the old state back.
        Device.settle();
        LithiumMediaPlayer.releaseAll();
        stopped();
    }

    /** The queue and the player's state are static: an empty queue, stopped, as in a new process. */
    private static void stopped() {
        // Clearing the queue singleton and its static position makes the next getInstance call
        // start from an empty queue.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "position", 0);
        ReflectionHelpers.setStaticField(LithiumMusicService.class, "playing", false);
        LithiumMusicService.currentTrack = null;
    }

    @Test
    public void aSearchFromTheLibraryListsTheMatchesAndATapPlaysOneAndCloses() throws Exception {
        // LaunchApp.start follows the activities the launcher starts and returns the pager screen
        // the user sees.
        Activity pager = LaunchApp.start();
        // The menu action only records an intent to start SearchActivity; the test builds the
        // activity from that recorded intent.
        toolbar(pager).getMenu().performIdentifierAction(R.id.menu_item_lpsearch, 0);
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(pager).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        SearchView searchView = (SearchView) toolbar(search.get()).getMenu()
                .findItem(R.id.menu_item_search).getActionView();
        // Submitting the query starts an activity with it; newIntent hands that intent to the
        // running SearchActivity, as a search from within the screen does.
        searchView.setQuery("light", true);
        search.newIntent(shadowOf(search.get()).getNextStartedActivity());
        ListView list = results(search.get());

        // "Morning Light" by its title, "Harbour Road" by its album "First Light"
        assertEquals("[Harbour Road, Morning Light]", titles(list).toString());
        // Row 1 is "Morning Light", the second of the two matches.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        // The queue and playback checks below hold only after the service has handled the intents
        // the tap sent.
        deliverServiceIntents();
        // The whole result list becomes the queue in the order shown, and the tapped row becomes
        // the current entry.
        assertEquals("[Harbour Road, Morning Light]", queueTitles().toString());
        assertEquals("Morning Light", PlaybackQueue.getInstance().getCurrent().getDisplayName());
        assertEquals("Morning Light", LithiumMusicService.currentTrack.getDisplayName());
        assertTrue(LithiumMusicService.isPlaying());
        assertTrue(search.get().isFinishing());
    }

    @Test
    public void aSearchThatMatchesNothingShowsAnEmptyList() throws Exception {
        // "query" is the key SearchManager.QUERY names, which carries the search text of an
        // ACTION_SEARCH intent.
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra("query", "polka");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        ListView list = results(search);

        assertEquals(0, list.getAdapter().getCount());
        TextView empty = (TextView) search.findViewById(R.id.emptyText);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("Nothing found", empty.getText().toString());
    }

    @Test
    public void viewOfAnAlbumListsItsTracks() throws Exception {
        SearchActivity search = startView(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, "album", "First Light");

        assertEquals("[Morning Light, Harbour Road]", titles(results(search)).toString());
    }

    @Test
    public void viewOfAnArtistListsItsTracks() throws Exception {
        SearchActivity search = startView(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, "artist", "Ada Marsh");

        assertEquals("[Blue Step, 05-untitled-sketch]", titles(results(search)).toString());
    }

    @Test
    public void viewOfATrackInsertsItAtTheCurrentEntryAndPlaysIt() throws Exception {
        // The queue is [Morning Light, Harbour Road] with index 1, Harbour Road, current.
        queue("Morning Light", "Harbour Road");
        PlaybackQueue.getInstance().playAt(1);

        SearchActivity search = startView(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "Night Train");
        deliverServiceIntents();

        // Night Train is put in at the current index 1, pushing Harbour Road to index 2, and
        // becomes the current track.
        assertEquals("[Morning Light, Night Train, Harbour Road]", queueTitles().toString());
        assertEquals("Night Train", PlaybackQueue.getInstance().getCurrent().getDisplayName());
        assertEquals("Night Train", LithiumMusicService.currentTrack.getDisplayName());
        assertTrue(LithiumMusicService.isPlaying());
        assertTrue(search.isFinishing());
    }

    @Test
    public void viewOfATrackThatIsGoneOrOfAnotherUriOnlyClosesTheScreen() throws Exception {
        queue("Morning Light", "Harbour Road");
        // Id 999 has no row among the test tracks.
        Uri gone = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 999);
        // A genre URI is not a kind of item the screen opens.
        Uri genre = ContentUris.withAppendedId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 1);

        for (Uri uri : Arrays.asList(gone, genre)) {
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                    new Intent(Intent.ACTION_VIEW, uri)).setup().get();
            // Each activity finishes at once without touching the queue, as the next assertion
            // checks.
            assertTrue(search.isFinishing());
        }
        assertEquals("[Morning Light, Harbour Road]", queueTitles().toString());
    }

    /**
     * Sends VIEW of the MediaStore item of table uri whose column is value, typed by MediaStore as
     * Android types it, to the activity the manifest resolves it to; returns that activity.
     */
    private static SearchActivity startView(Uri table, String column, String value) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The first row whose column equals value gives the id, so value must exist in that table.
        Cursor c = resolver.query(table, new String[] { "_id" }, column + "=?", new String[] { value }, null);
        c.moveToFirst();
        Uri uri = ContentUris.withAppendedId(table, c.getLong(0));
        c.close();
        // The MIME type comes from the resolver, so intent filters are matched on the same type a
        // real VIEW would carry.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, resolver.getType(uri));
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        // Checks that the manifest routes this VIEW to SearchActivity before building that
        // activity directly.
        assertEquals(SearchActivity.class.getName(), target);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Sets the queue to the tracks of these titles, as the library's play does. */
    private static void queue(String... titles) {
        List<Track> tracks = new ArrayList<>();
        for (String title : titles) {
            // Looks each title up in the media table and builds its Track from the item's URI, as
            // the library does.
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "_id" }, "title=?", new String[] { title }, null);
            c.moveToFirst();
            tracks.add(MediaStoreQueries.getTrackFromUri(RuntimeEnvironment.getApplication(),
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0))));
            c.close();
        }
        PlaybackQueue.getInstance().replaceWith(tracks, true);
    }

    private static Toolbar toolbar(Activity activity) {
        return (Toolbar) activity.findViewById(R.id.my_awesome_toolbar);
    }

    /** Waits for the loader's results to reach the list, then lays the list out. */
    private static ListView results(Activity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        // The loader delivers on another thread, so this polls up to 500 times, 10 ms apart (about
        // 5 s), until an adapter appears, then idles once more for the posted results.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        // A fixed 480×800 layout creates the row views that titles reads; rows that do not fit in
        // that height are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Reads only rows that have been laid out as children, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textViewName)).getText().toString());
        }
        return titles;
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        // The queue iterates as plain Objects, so each item is cast to Track.
        for (Object track : PlaybackQueue.getInstance()) {
            titles.add(((Track) track).getDisplayName());
        }
        return titles;
    }

    /** Delivers the intents the app started the service with, as Android does, to one service. */
    private void deliverServiceIntents() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The first intent builds the service; that intent and every later one then go through
            // startCommand in order.
            if (service == null) {
                service = Robolectric.buildService(LithiumMusicService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        // A final idle runs work the service posted while handling the intents.
        ShadowLooper.idleMainLooper();
    }
}
