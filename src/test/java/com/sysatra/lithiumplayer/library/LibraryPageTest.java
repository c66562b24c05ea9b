/*
 * Tests the library page of the launched app against MediaStore rows built from the test music,
 * covering navigation, lists, details, playlists, folders, renames, multi-select and reloads.
 * Helpers act as the user does: pressing and sliding the navigator, tapping and long-pressing
 * rows, choosing options and action-mode items, and answering dialogs. They then read back visible
 * rows, the details list, the PlaybackQueue and MediaStore. Loaders run on background threads, so
 * waitUntil alternates main-looper idling with real sleeps until a condition holds. Row reads see
 * only laid-out children, and the tall 400x1600dp screen keeps the short test lists fully on
 * screen.
 */
package com.sysatra.lithiumplayer.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatra.lithiumplayer.AlbumArtCache;
import com.sysatra.lithiumplayer.LaunchApp;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.model.Track;
import com.mobeta.android.dslv.DragSortListView;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.StreamHistory;
import com.sysatra.lithiumplayer.ui.bottombar.BottomBarFragment;
import com.sysatra.lithiumplayer.views.ArtistImageView;
import com.sysatra.lithiumplayer.views.GenreImageView;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryCategory;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.Device;
import device.MediaScanner;
import device.MediaStoreProvider;

/**
 * The library page on the device stand-in with the test music: the navigator's categories, the
 * lists and grids, details, playlists, folders, renames, multi-select and reloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LibraryPageTest {

    /**
     * Assigned by launch, or directly by a test that must not wait for rows.
     */
    private PagerActivity activity;
    private ContentResolver resolver;

    @Before
    public void resetStatics() {
        // Static fields outlive a single test in the same JVM. Clearing the queue singleton and
        // the three action-mode fields stops one test's queue or selection from leaking into the
        // next. The names must match the fields exactly, because the reflection fails only at run
        // time.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(LibraryListFragment.class, "activeActionMode", null);
        ReflectionHelpers.setStaticField(LibraryGridFragment.class, "actionMode", null);
        ReflectionHelpers.setStaticField(AlbumsFragment.class, "activeActionMode", null);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Uses the default music. Tests that need other data call Device.install themselves, add
     * MediaStore rows, and then call launch.
     */
    private void start() throws Exception {
        Device.install();
        launch();
    }

    private void launch() throws Exception {
        activity = (PagerActivity) LaunchApp.start();
        // Returns only once the content list shows at least one row, so every test starts with a
        // loaded page.
        waitUntil(() -> rows(contentList()).size() > 0);
    }

    // ---- jobs

    @Test
    public void navigatorPicksEachCategoryAndTheLibraryTabIconFollows() throws Exception {
        start();
        // Each row holds the category, the content fragment class it must show, a row to wait for,
        // and the icon the library tab must take.
        Object[][] picks = {
                { LibraryCategory.ARTISTS, LibraryGridFragment.class, "Ada Marsh", R.drawable.icon_pager_artists },
                { LibraryCategory.GENRES, LibraryGridFragment.class, "Jazz", R.drawable.icon_genre },
                { LibraryCategory.ALBUMS, AlbumsFragment.class, "Small Rooms", R.drawable.icon_pager_library_fragment },
                { LibraryCategory.PLAYLISTS, LibraryListFragment.class, "Favourites", R.drawable.icon_pager_playlists },
                { LibraryCategory.TRACKS, LibraryListFragment.class, "Night Train", R.drawable.icon_pager_tracks },
        };
        for (Object[] pick : picks) {
            pick((LibraryCategory) pick[0]);
            waitUntil(() -> rows(contentList()).contains(pick[2]));
            assertEquals(pick[1], content().getClass());
            ImageButton tab = (ImageButton) activity.findViewById(R.id.tabLibrary);
            // Unboxing to int selects the long overload of assertEquals instead of the Object one.
            // The category name is used as the failure message.
            assertEquals(pick[0].toString(), (int) (Integer) pick[3], shadowOf(tab.getDrawable()).getCreatedFromResId());
        }
        // Folders are checked apart from the table: the first row is "../" and the content
        // fragment's loader id argument must be exactly this value.
        pick(LibraryCategory.FOLDERS);
        waitUntil(() -> rows(contentList()).contains("../"));
        assertEquals(41759, (int) content().getArguments().getInt(LibraryListFragment.LOADER_ID_KEY));
    }

    @Test
    public void tappingATrackPlaysItWithTheWholeListAsQueue() throws Exception {
        start();
        tap(contentList(), "Night Train");

        // Tapping a track moves the pager to item 1 and queues all five tracks with the tapped one
        // current. It also requests a service start.
        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(5, PlaybackQueue.getInstance().size());
        assertEquals("Night Train", PlaybackQueue.getInstance().getCurrent().getDisplayName());
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(play);
    }

    @Test
    public void artistGridTapShowsTheArtistsTracksInDetails() throws Exception {
        start();
        pick(LibraryCategory.ARTISTS);
        waitUntil(() -> rows(contentList()).contains("Ada Marsh"));

        tap(contentList(), "Ada Marsh");
        waitUntil(() -> texts(detailsList()).contains("Blue Step"));

        // The details hold only this artist's tracks, so Night Train, which is on another album,
        // is absent; the action bar shows the artist's name.
        assertFalse(texts(detailsList()).contains("Night Train"));
        assertEquals("Ada Marsh", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void albumGridOpensTheAlbumAndAddsAnAlbumToTheEndOfTheQueue() throws Exception {
        start();
        // Playing Night Train first fills the queue with five tracks. Adding Small Rooms' two
        // tracks to the end makes seven, so the album's first track lands at index 5.
        tap(contentList(), "Night Train");
        pageBackToLibrary();
        pick(LibraryCategory.ALBUMS);
        waitUntil(() -> rows(contentList()).contains("First Light"));

        tap(contentList(), "First Light");
        waitUntil(() -> texts(detailsList()).contains("Harbour Road"));
        assertTrue(texts(detailsList()).contains("Morning Light"));
        assertFalse(texts(detailsList()).contains("Night Train"));

        // Leaving the album details runs the flip animation to its end before the grid is
        // long-pressed.
        activity.onBackPressed();
        idle();
        frames();
        longPress(contentList(), "Small Rooms");
        bottomBarButton(2).performClick();
        idle();

        List<String> queue = queueTitles();
        assertEquals(7, queue.size());
        assertEquals("Blue Step", queue.get(5));
        // Ending the action mode shows the pager indicator again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagerIndicator).getVisibility());
    }

    @Test
    public void theBottomBarShownWhileItFadesOutStaysShown() throws Exception {
        start();
        BottomBarFragment bar = (BottomBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bottomBar);
        BottomBarFragment.show(activity);
        // Advancing 300 ms puts the page midway through a fade. Showing again during the fade-out
        // must leave the bar visible at full alpha once that fade would have ended.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // shown again while its fade-out still runs
        BottomBarFragment.hide(activity);
        BottomBarFragment.show(activity);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, bar.container.getVisibility());
        assertEquals(1f, bar.container.getAlpha(), 0f);
    }

    /** A reused artist or genre view keeps the cached art of its new item when the old item's load ends. */
    @Test
    public void aReusedArtViewKeepsTheArtOfItsNewItem() throws Exception {
        start();
        long[] artists = ids(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI);
        long[] genres = ids(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI);
        // The cached art for each view's second id is this same Bitmap object, so later
        // comparisons check identity, not pixels.
        Bitmap art = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        MainApp.getInstance().putBitmap(AlbumArtCache.albumArtCacheKey(artists[1]), art);
        MainApp.getInstance().putBitmap(AlbumArtCache.genreCacheKey(genres[1]), art);

        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        ArtistImageView artist = new ArtistImageView(activity);
        artist.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        // Each view is measured at exactly 100 px. It is then given the first id and immediately
        // switched to the second, so two loads overlap.
        artist.measure(size, size);
        artist.setArtistId(artists[0]);
        artist.setArtistId(artists[1]);
        GenreImageView genre = new GenreImageView(activity);
        genre.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        genre.measure(size, size);
        genre.setGenreId(genres[0]);
        genre.setGenreId(genres[1]);
        // Waits until the first ids' loads have put their own bitmaps in the cache. Those late
        // results must not replace the art of the second ids that the views now show.
        waitUntil(() -> MainApp.getInstance().getBitmap(AlbumArtCache.albumArtCacheKey(artists[0])) != null
                && MainApp.getInstance().getBitmap(AlbumArtCache.genreCacheKey(genres[0])) != null);
        assertEquals(art, ((BitmapDrawable) artist.getDrawable()).getBitmap());
        assertEquals(art, ((BitmapDrawable) genre.getDrawable()).getBitmap());
    }

    /**
     * Returns every _id at the URI in ascending order, sized from the cursor count; the caller
     * needs at least two rows. The cursor is closed before returning.
     */
    private long[] ids(Uri uri) {
        Cursor c = resolver.query(uri, new String[] { "_id" }, null, null, "_id");
        long[] ids = new long[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            ids[i] = c.getLong(0);
        }
        c.close();
        return ids;
    }

    @Test
    public void albumMultiSelectPlaysNowAddsNextAndAddsToAPlaylist() throws Exception {
        start();
        pick(LibraryCategory.ALBUMS);
        waitUntil(() -> rows(contentList()).contains("First Light"));

        longPress(contentList(), "First Light");
        // Bottom bar button 0 replaces the queue with the album's tracks and makes the first track
        // current.
        bottomBarButton(0).performClick();
        idle();
        assertEquals(Arrays.asList("Morning Light", "Harbour Road"), queueTitles());
        assertEquals("Morning Light", PlaybackQueue.getInstance().getCurrent().getDisplayName());

        pageBackToLibrary();
        longPress(contentList(), "Late Lines");
        // Button 1 inserts Late Lines right after the current track, so Night Train sits between
        // the First Light tracks.
        bottomBarButton(1).performClick();
        idle();
        assertEquals(Arrays.asList("Morning Light", "Night Train", "Harbour Road"), queueTitles());

        longPress(contentList(), "Small Rooms");
        // Button 3 asks for a playlist. Entering a new name creates it with Small Rooms' two
        // tracks, which is checked through MediaStore by name.
        bottomBarButton(3).performClick();
        idle();
        enterNewPlaylist("Jazz nights");
        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Playlists._ID },
                "name = ?", new String[] { "Jazz nights" }, null);
        assertTrue(c.moveToFirst());
        assertEquals(2, members(c.getLong(0)).size());
        c.close();
    }

    @Test
    public void playlistsListTheSpecialsFirstAndANewPlaylistOpensWithItsTracks() throws Exception {
        start();
        longPress(contentList(), "Night Train");
        bottomBarButton(3).performClick();
        idle();
        enterNewPlaylist("Road trip");
        // Exactly one playlist of that name exists after Done.
        assertEquals(1, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name = ?", "Road trip"));

        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Road trip"));
        // The header row and the three special playlists come first, followed by user playlists.
        assertEquals(Arrays.asList("Playlists", "Favourites", "Streams", "Last added", "Road trip"),
                rows(contentList()).subList(0, 5));

        tap(contentList(), "Road trip");
        waitUntil(() -> texts(detailsList()).contains("Night Train"));
        // The new playlist's details list exactly the one track it was created with.
        assertEquals(1, detailsList().getAdapter().getCount());
    }


    @Test
    public void playlistIsRenamedAndDeletedFromTheMultiSelectMenu() throws Exception {
        // The playlist is written to MediaStore before launch, so the first load already contains
        // it.
        Device.install();
        newPlaylist("Road trip");
        launch();
        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Road trip"));

        longPress(contentList(), "Road trip");
        actionItem(R.id.item_edit);
        typeDone(library().getChildFragmentManager().findFragmentByTag("fragment_dialog_rename_playlist"),
                R.id.txt_your_name, "Night drive");
        waitUntil(() -> rows(contentList()).contains("Night drive"));
        assertEquals(1, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "name = ?", "Night drive"));

        longPress(contentList(), "Night drive");
        actionItem(R.id.item_delete);
        waitUntil(() -> !rows(contentList()).contains("Night drive"));
        assertEquals("Playlist deleted", ShadowToast.getTextOfLatestToast());
        // A null selection counts every playlist, so none remain after the delete.
        assertEquals(0, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null));
    }

    @Test
    public void playlistDetailsReorderAndRemoveAreStoredWhenLeaving() throws Exception {
        Device.install();
        // The members get play orders 0, 1 and 2 in the order given.
        long id = newPlaylist("Road trip", "Morning Light", "Harbour Road", "Night Train");
        launch();
        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Road trip"));
        tap(contentList(), "Road trip");
        waitUntil(() -> texts(detailsList()).contains("Night Train"));

        DragSortListView list = (DragSortListView) detailsList();
        // Starting from Morning, Harbour, Night: moving item 0 to 2 gives Harbour, Night, Morning.
        // Removing item 0 then leaves Night, Morning.
        list.moveItem(0, 2);
        list.removeItem(0);
        idle();
        activity.onBackPressed();
        frames();

        // The edits reach MediaStore only when the details are left with back.
        assertEquals(Arrays.asList("Night Train", "Morning Light"), members(id));
    }

    @Test
    public void streamsAreClearedAndResettingEmptyFavouritesShowsTheEmptyList() throws Exception {
        start();
        // The stream history is reset to exactly one entry, so the Streams details have one row to
        // clear.
        StreamHistory.INSTANCE.clear();
        StreamHistory.INSTANCE.addStream(Uri.parse("http://radio.example/stream"));
        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Streams"));

        tap(contentList(), "Streams");
        waitUntil(() -> texts(detailsList()).size() > 0);
        optionsItem(R.menu.library_streams, R.id.menu_item_clearstreams);
        // After the clear is confirmed, the history is empty and the details show their empty
        // text.
        confirm();
        assertTrue(StreamHistory.INSTANCE.getStreams().isEmpty());
        assertEquals(View.VISIBLE, details().getView().findViewById(R.id.empty_text).getVisibility());

        activity.onBackPressed();
        frames();
        // Favourites start empty. Confirming the same clear item there keeps the empty text shown.
        tap(contentList(), "Favourites");
        waitUntil(() -> details().getView().findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        optionsItem(R.menu.library_streams, R.id.menu_item_clearstreams);
        confirm();
        assertEquals(View.VISIBLE, details().getView().findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void specialPlaylistsCannotBeSelectedForRenameOrDelete() throws Exception {
        start();
        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Streams"));

        // With selection started from the menu, tapping a special playlist selects nothing. The
        // title stays at 0 and no delete or edit item appears.
        optionsItem(R.menu.library_menu, R.id.menu_item_startactionmode);
        tap(contentList(), "Streams");

        assertEquals("0 selected", actionMode().getTitle().toString());
        assertNull(actionMode().getMenu().findItem(R.id.item_delete));
        assertNull(actionMode().getMenu().findItem(R.id.item_edit));
    }

    @Test
    public void folderBrowserOpensAFolderAndPlaysItsTracksFromTheTappedFile() throws Exception {
        // The music files are copied into external storage's Music folder, and that folder is
        // passed to Device.install, so the folder browser lists it by name.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        for (File f : Device.musicDir().listFiles()) {
            Files.copy(f.toPath(), new File(music, f.getName()).toPath());
        }
        Device.install(music);
        launch();
        pick(LibraryCategory.FOLDERS);
        waitUntil(() -> rows(contentList()).contains("Music/"));

        tap(contentList(), "Music/");
        waitUntil(() -> rows(contentList()).contains("02-harbour-road.mp3"));
        tap(contentList(), "02-harbour-road.mp3");
        // Tapping one file queues all five files of its folder, with the tapped file current.
        waitUntil(() -> PlaybackQueue.getInstance().size() == 5);

        assertEquals("Harbour Road", PlaybackQueue.getInstance().getCurrent().getDisplayName());
    }

    @Test
    public void artistAndGenreRenamesShowAfterTheReload() throws Exception {
        start();
        pick(LibraryCategory.ARTISTS);
        waitUntil(() -> rows(contentList()).contains("Ada Marsh"));
        // Artist and genre renames go through their own dialogs by tag. Each new name must appear
        // after the reload, and the old name must disappear.
        longPress(contentList(), "Ada Marsh");
        actionItem(R.id.item_edit);
        typeDone(library().getChildFragmentManager().findFragmentByTag("fragment_dialog_rename_artist"),
                R.id.txt_your_name, "Ada March");
        waitUntil(() -> rows(contentList()).contains("Ada March"));
        assertFalse(rows(contentList()).contains("Ada Marsh"));

        pick(LibraryCategory.GENRES);
        waitUntil(() -> rows(contentList()).contains("Jazz"));
        longPress(contentList(), "Jazz");
        actionItem(R.id.item_edit);
        typeDone(library().getChildFragmentManager().findFragmentByTag("fragment_dialog_rename_genre"),
                R.id.txt_your_name, "Swing");
        waitUntil(() -> rows(contentList()).contains("Swing"));
        assertFalse(rows(contentList()).contains("Jazz"));
    }

    @Test
    public void multiSelectAddsNextAndClosingBringsBackTheTabsAndNavigator() throws Exception {
        start();
        tap(contentList(), "Night Train");
        pageBackToLibrary();

        longPress(contentList(), "Blue Step");
        // While selecting, the title counts the picked rows and the pager indicator is INVISIBLE.
        assertEquals("1 selected", actionMode().getTitle().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pagerIndicator).getVisibility());
        bottomBarButton(1).performClick();
        idle();

        List<String> queue = queueTitles();
        assertEquals(6, queue.size());
        // Add next puts Blue Step right after the current Night Train. The action mode then ends,
        // and the indicator and navigator show again.
        assertEquals("Blue Step", queue.get(queue.indexOf("Night Train") + 1));
        assertNull(actionMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pagerIndicator).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigator).getVisibility());
    }

    @Test
    public void gridSelectAllSharesAllTracksInOneChooser() throws Exception {
        start();
        pick(LibraryCategory.ARTISTS);
        waitUntil(() -> rows(contentList()).contains("Ada Marsh"));

        optionsItem(R.menu.library_menu, R.id.menu_item_startactionmode);
        // Select all takes both artists. Share must then send their five tracks together in one
        // ACTION_SEND_MULTIPLE intent.
        actionItem(R.id.item_selectall);
        assertEquals("2 selected", actionMode().getTitle().toString());
        actionItem(R.id.item_share);

        Intent send = shadowOf(activity).getNextStartedActivity();
        // A chooser wrapper is opened to reach the send intent inside it. No second activity may
        // follow, so all tracks go in a single share.
        if (Intent.ACTION_CHOOSER.equals(send.getAction())) {
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(5, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detailsMultiSelectOpensTheTagEditorForTheSelectedTrack() throws Exception {
        start();
        pick(LibraryCategory.ARTISTS);
        waitUntil(() -> rows(contentList()).contains("Ada Marsh"));
        tap(contentList(), "Ada Marsh");
        waitUntil(() -> texts(detailsList()).contains("Blue Step"));

        longPress(detailsList(), "Blue Step");
        // Edit on a selected details row opens the tag editor and ends the action mode.
        actionItem(R.id.item_edit);

        assertNotNull(library().getChildFragmentManager().findFragmentByTag("track_editor_dialog_fragment"));
        assertNull(actionMode());
    }

    @Test
    public void tracksListAndAlbumsGridReloadWhenMediaStoreChanges() throws Exception {
        start();
        assertTrue(rows(contentList()).contains("Night Train"));

        resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE + " = ?",
                new String[] { "Night Train" });

        // Blue Step must still be listed, so the list has reloaded without Night Train rather than
        // simply emptied.
        waitUntil(() -> !rows(contentList()).contains("Night Train") && rows(contentList()).contains("Blue Step"));

        pick(LibraryCategory.ALBUMS);
        waitUntil(() -> rows(contentList()).contains("Small Rooms"));
        // Every media row of Small Rooms gets a new album value. The grid must then show Neon
        // Streets in place of the old name.
        ContentValues album = new ContentValues();
        album.put(MediaStore.Audio.Media.ALBUM, "Neon Streets");
        resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, album, MediaStore.Audio.Media.ALBUM + " = ?",
                new String[] { "Small Rooms" });

        waitUntil(() -> rows(contentList()).contains("Neon Streets") && !rows(contentList()).contains("Small Rooms"));
    }

    // ---- rules

    @Test
    public void playAllInTheGridsStartsAnywhereIncludingTheLastTrack() throws Exception {
        start();
        for (LibraryCategory category : new LibraryCategory[] { LibraryCategory.ARTISTS, LibraryCategory.ALBUMS }) {
            pick(category);
            waitUntil(() -> rows(contentList()).contains(category == LibraryCategory.ARTISTS ? "Ada Marsh" : "Small Rooms"));

            boolean last = false;
            // Play all starts at varying positions. Up to 60 presses per grid are tried until the
            // last of the five tracks, position 4, is current; each press must queue all five.
            for (int i = 0; i < 60 && !last; i++) {
                optionsItem(R.menu.library_menu, R.id.menu_item_playall);
                assertEquals(5, PlaybackQueue.getInstance().size());
                last = PlaybackQueue.getPosition() == 4;
            }
            assertTrue(category.toString(), last);
        }
    }

    @Test
    public void playlistsShowTheSpecialsWhenMediaStoreAnswersNoPlaylists() throws Exception {
        Device.install();
        // The media authority is replaced by the provider below, and the music is scanned into it
        // before launch. The playlists list must then show only the header and the three specials.
        Robolectric.setupContentProvider(NoPlaylistsProvider.class, "media");
        new MediaScanner(resolver).scan(Device.musicDir());
        launch();

        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Favourites"));
        assertEquals(Arrays.asList("Playlists", "Favourites", "Streams", "Last added"), rows(contentList()));
    }

    @Test
    public void playAllOnAnEmptyLibraryQueuesNothing() throws Exception {
        // An empty music folder leaves nothing to load. The activity is started directly, because
        // launch would wait for a row that never comes.
        Device.install(Files.createTempDirectory("empty").toFile());
        activity = (PagerActivity) LaunchApp.start();
        for (LibraryCategory category : new LibraryCategory[] { LibraryCategory.TRACKS, LibraryCategory.ARTISTS, LibraryCategory.ALBUMS }) {
            pick(category);
            // Each category must reach its empty text. Play all must then leave the queue at zero.
            waitUntil(() -> content().getView().findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
            optionsItem(R.menu.library_menu, R.id.menu_item_playall);
            assertEquals(category.toString(), 0, PlaybackQueue.getInstance().size());
        }
    }

    @Test
    public void tappingTheListOrGridHeaderDoesNothing() throws Exception {
        start();
        for (LibraryCategory category : new LibraryCategory[] { LibraryCategory.TRACKS, LibraryCategory.ALBUMS }) {
            pick(category);
            String item = category == LibraryCategory.TRACKS ? "Night Train" : "Small Rooms";
            waitUntil(() -> rows(contentList()).contains(item));
            View header = contentList().getChildAt(0);
            int[] at = new int[2];
            header.getLocationOnScreen(at);
            // Down and up are sent at the header's centre through the activity's touch dispatch,
            // as a finger would. Nothing may be queued and the list must stay in place.
            touch(MotionEvent.ACTION_DOWN, at[0] + header.getWidth() / 2, at[1] + header.getHeight() / 2);
            touch(MotionEvent.ACTION_UP, at[0] + header.getWidth() / 2, at[1] + header.getHeight() / 2);
            frames();

            assertEquals(0, PlaybackQueue.getInstance().size());
            assertTrue(rows(contentList()).contains(item));
        }
    }

    @Test
    public void genresListUnderALocaleWithOtherDigits() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        // Lists genres under Arabic as the default locale. The finally block restores the previous
        // default, so later tests run unchanged.
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            start();
            pick(LibraryCategory.GENRES);
            waitUntil(() -> rows(contentList()).contains("Jazz"));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void playlistDetailsEmptyAfterAReloadAndASavedEditIsNotWrittenAgain() throws Exception {
        Device.install();
        long id = newPlaylist("Road trip", "Morning Light", "Harbour Road");
        long other = newPlaylist("Night drive", "Night Train");
        launch();
        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Road trip"));
        tap(contentList(), "Road trip");
        waitUntil(() -> texts(detailsList()).contains("Harbour Road"));
        ((DragSortListView) detailsList()).removeItem(0);
        idle();
        activity.onBackPressed();
        frames();
        // Removing the first member and leaving stores only Harbour Road.
        assertEquals(Arrays.asList("Harbour Road"), members(id));

        // the playlist changes elsewhere, then the user moves on to another category
        newMember(id, "Night Train", 1);
        pick(LibraryCategory.TRACKS);
        waitUntil(() -> rows(contentList()).contains("Night Train"));
        assertEquals(Arrays.asList("Harbour Road", "Night Train"), members(id));

        pick(LibraryCategory.PLAYLISTS);
        waitUntil(() -> rows(contentList()).contains("Night drive"));
        tap(contentList(), "Night drive");
        waitUntil(() -> texts(detailsList()).contains("Night Train"));
        // Every member of the open playlist is removed from MediaStore while its details are
        // shown. After the reload, the details must show the empty text and no longer list Night
        // Train.
        resolver.delete(MediaStore.Audio.Playlists.Members.getContentUri("external", other), null, null);
        PlaybackQueue.getInstance().clearQueue(false);
        waitUntil(() -> details().getView().findViewById(R.id.empty_text).getVisibility() == View.VISIBLE);
        assertFalse(texts(detailsList()).contains("Night Train"));
    }

    /** A MediaStore without playlists: its query answers null, as a provider lacking the table does. */
    public static class NoPlaylistsProvider extends MediaStoreProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Only the exact playlists URI answers null; every other query goes to the parent
            // provider.
            if (uri.equals(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI)) {
                return null;
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    // ---- helpers

    /** Creates a playlist in MediaStore with the tracks of the given titles; returns its id. */
    private long newPlaylist(String name, String... titles) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The new playlist's id is the last path segment of the URI the insert returns. Each
        // title's play order is its index in the arguments.
        long id = Long.parseLong(playlist.getLastPathSegment());
        for (int i = 0; i < titles.length; i++) {
            newMember(id, titles[i], i);
        }
        return id;
    }

    private void newMember(long playlistId, String title, int order) {
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.TITLE + " = ?", new String[] { title }, null);
        // Uses the first media row with that title, which must exist for getLong to succeed. The
        // cursor is closed before the member is inserted.
        c.moveToFirst();
        ContentValues member = new ContentValues();
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, c.getLong(0));
        member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, order);
        c.close();
        resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), member);
    }

    private List<String> members(long playlistId) {
        List<String> titles = new ArrayList<>();
        // Titles are read from the playlist's members URI, sorted by play order, so the list
        // reflects the stored order.
        Cursor c = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[] { MediaStore.Audio.Media.TITLE }, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        while (c.moveToNext()) {
            titles.add(c.getString(0));
        }
        c.close();
        return titles;
    }

    private Fragment details() {
        return library().getChildFragmentManager().findFragmentById(R.id.details_fragment);
    }

    /** Types into a dialog's field and presses the keyboard's Done key. */
    private static void typeDone(Fragment dialog, int fieldId, String text) {
        assertNotNull("dialog not shown", dialog);
        // A dialog fragment that builds its dialog in code has no view of its own, so the field is
        // searched in the dialog window's decor view.
        View root = dialog.getView() != null ? dialog.getView() : ((DialogFragment) dialog).getDialog().getWindow().getDecorView();
        EditText field = (EditText) root.findViewById(fieldId);
        field.setText(text);
        // Sends Done to the field's editor-action handling, as the keyboard's key would.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Presses the positive button of the confirm dialog on screen. */
    private static void confirm() {
        // The latest dialog must be a MaterialDialog; a confirm of any other type fails the cast.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private void enterNewPlaylist(String name) {
        // The playlist chooser is looked up by tag among the library's child fragments. Typing a
        // name and pressing Done creates the new playlist.
        DialogFragment dialog = (DialogFragment) library().getChildFragmentManager()
                .findFragmentByTag("insert_into_playlist_dialog");
        assertNotNull(dialog);
        EditText input = (EditText) dialog.getDialog().findViewById(R.id.editText1);
        input.setText(name);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    private LibraryFragment library() {
        return (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.libraryFragment);
    }

    private Fragment content() {
        return library().getChildFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private AbsListView contentList() {
        View v = content().getView();
        View list = v.findViewById(R.id.list);
        // List pages hold R.id.list and grid pages hold gridView1; the list is preferred when
        // present.
        return (AbsListView) (list != null ? list : v.findViewById(R.id.gridView1));
    }

    private AbsListView detailsList() {
        Fragment details = library().getChildFragmentManager().findFragmentById(R.id.details_fragment);
        // Returns null while no details fragment or view exists. rows and texts treat a null list
        // as empty.
        if (details == null || details.getView() == null) {
            return null;
        }
        View list = details.getView().findViewById(R.id.list);
        return (AbsListView) (list != null ? list : details.getView().findViewById(android.R.id.list));
    }

    /** The first text of each visible row, the header's included. */
    private static List<String> rows(AbsListView list) {
        List<String> result = new ArrayList<>();
        // A missing or hidden list gives an empty result, so waitUntil conditions on it stay false
        // until it shows.
        if (list == null || list.getVisibility() != View.VISIBLE) {
            return result;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            String t = firstText(list.getChildAt(i));
            if (t != null) {
                result.add(t);
            }
        }
        return result;
    }

    /** Every visible text of the visible rows. */
    private static List<String> texts(AbsListView list) {
        List<String> result = new ArrayList<>();
        if (list != null && list.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < list.getChildCount(); i++) {
                collect(list.getChildAt(i), result);
            }
        }
        return result;
    }

    private static void collect(View v, List<String> into) {
        // Invisible subtrees and empty texts are skipped. Texts are added depth-first, in the
        // order the row lays them out.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    private static String firstText(View v) {
        // Depth-first search for the first visible non-empty text; returns null if there is none,
        // and rows then skips the row.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = new ArrayList<>();
            collect(list.getChildAt(i), t);
            // Matches any text in a row, not just the first, so details rows can be found by
            // title. The error message lists the rows that were visible.
            if (t.contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private void tap(AbsListView list, String text) {
        View row = row(list, text);
        // The position comes from the view itself, so it accounts for the header row.
        // performItemClick runs the list's click listener, and the flip animation is then run out.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
        frames();
    }

    /** Runs the library page's flip animation to its end, frame by frame as the screen draws it. */
    private void frames() {
        ViewAnimator flipper = (ViewAnimator) library().getView();
        Transformation transformation = new Transformation();
        // Four 300 ms steps advance the clock by 1.2 s. Each step feeds the flipper's in-animation
        // the current animation time, so it progresses and ends as if it were drawn.
        for (int step = 0; step < 4; step++) {
            Animation animation = flipper.getInAnimation();
            if (animation != null) {
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            }
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
    }

    private void longPress(AbsListView list, String text) {
        // Fails when no long-click listener handled the press.
        assertTrue(row(list, text).performLongClick());
        idle();
    }

    /** Presses the navigator's root, slides to the category's entry and lets go. */
    private void pick(LibraryCategory category) {
        View navigator = activity.findViewById(R.id.navigator);
        Rect root = new Rect();
        navigator.findViewById(R.id.naviRoot).getGlobalVisibleRect(root);
        // The press on the navigator's root opens the entry list. touch idles after each event, so
        // the list is laid out before entries are measured.
        touch(MotionEvent.ACTION_DOWN, root.centerX(), root.centerY());
        ListView entries = (ListView) navigator.findViewById(R.id.naviList);
        // The child index is the category's index in the selectable categories, so the entries
        // must be laid out in that order from the top.
        int index = Arrays.asList(LibraryCategory.getSelectableCategories()).indexOf(category);
        View entry = entries.getChildAt(index);
        int[] at = new int[2];
        entry.getLocationOnScreen(at);
        int x = at[0] + entry.getWidth() / 2;
        int y = at[1] + entry.getHeight() / 2;
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0. The event is recycled once
        // dispatched, and then the looper is idled.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Selects an item of the library's options menu as Android delivers it. */
    private void optionsItem(int menuRes, int id) {
        // A PopupMenu supplies a plain Menu to inflate into. onMenuItemSelected with the
        // options-panel feature routes the item as the real options menu does.
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.pager)).getMenu();
        activity.getMenuInflater().inflate(menuRes, menu);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        idle();
    }

    private ActionMode actionMode() {
        // Reads the activity's private actionMode field, which is null when no selection mode is
        // active.
        return ReflectionHelpers.getField(activity, "actionMode");
    }

    private void actionItem(int id) {
        ActionMode mode = actionMode();
        assertNotNull("no action mode", mode);
        // performIdentifierAction returns false when the id is absent from the mode's menu, so a
        // missing item fails here.
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private View bottomBarButton(int index) {
        BottomBarFragment bar = (BottomBarFragment) activity.getSupportFragmentManager().findFragmentById(R.id.bottomBar);
        // The tests use the buttons by position: 0 plays now, 1 adds next, 2 adds to the end, and
        // 3 adds to a playlist.
        return bar.container.getChildAt(index);
    }

    private void pageBackToLibrary() {
        activity.findViewById(R.id.tabLibrary).performClick();
        idle();
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args, null);
        try {
            // Counts rows with every column; the finally block closes the cursor even if counting
            // throws.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    private static List<String> queueTitles() {
        List<String> titles = new ArrayList<>();
        // The queue is iterated as a raw Iterable, so each element is cast to Track.
        for (Object t : PlaybackQueue.getInstance()) {
            titles.add(((Track) t).getDisplayName());
        }
        return titles;
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 100 ms of simulated time.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Lets the loaders' background threads and the main looper run until the condition holds. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        LibraryPageTest instance = this;
        // Up to 300 rounds, each running 100 ms of looper time and then sleeping 10 ms in real
        // time for the loader threads. On timeout, the error shows the current content rows and
        // details texts.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached; content " + rows(instance.contentList())
                + ", details " + texts(instance.detailsList()));
    }
}
