/*
 * Drives the library through touches, long-presses and action-mode items, then checks what the tag
 * editor and the album cover dialog left in the mp3 files, in MediaStore and on screen. setUp
 * clears the static queue and action modes and copies the test music into a temporary folder, so
 * edits touch only copies. It also gives First Light a stored cover and launches the app. Views
 * are found by their visible text and pictures are compared by their centre pixel. Anything
 * asynchronous is awaited with waitUntil, which idles the main looper and sleeps until a condition
 * holds.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mpatric.mp3agic.Mp3File;
import com.sysatra.lithiumplayer.LaunchApp;
import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.fragments.LibraryFragment;
import com.sysatra.lithiumplayer.library.AlbumsFragment;
import com.sysatra.lithiumplayer.library.LibraryGridFragment;
import com.sysatra.lithiumplayer.library.LibraryListFragment;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.views.librarynavigators.LibraryCategory;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.CoverArtServer;
import device.Device;

/**
 * The tag editor and the album cover dialog, opened from the library's multi-select on the device
 * stand-in with a copy of the test music.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TagAndCoverEditorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The colour of First Light's stored cover, checked later in the grid and in the player.
     */
    private static final int OLD_COVER = 0x7030A0;

    /**
     * A copy of the test music in the temporary folder, handed to Device.install. The tests read
     * its mp3 files back, and one test deletes a file from it.
     */
    private File music;
    private PagerActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared before each test, so no queue or action mode that an earlier test left in a
        // static field carries over. actionItem reads the mode opened by the new launch.
        ReflectionHelpers.setStaticField(PlaybackQueue.class, "instance", null);
        ReflectionHelpers.setStaticField(LibraryListFragment.class, "activeActionMode", null);
        ReflectionHelpers.setStaticField(LibraryGridFragment.class, "actionMode", null);
        ReflectionHelpers.setStaticField(AlbumsFragment.class, "activeActionMode", null);
        music = folder.newFolder("music");
        for (File f : Device.musicDir().listFiles()) {
            Files.copy(f.toPath(), new File(music, f.getName()).toPath());
        }
        Device.install(music);
        // First Light has a cover already, big enough that lists keep a smaller copy of it.
        File old = folder.newFile("old-cover.png");
        Files.write(old.toPath(), CoverArtServer.png(600, 600, OLD_COVER));
        ContentValues art = new ContentValues();
        art.put(MediaStore.Audio.Albums.ALBUM_ID, albumId("First Light"));
        art.put(MediaStore.MediaColumns.DATA, old.getPath());
        // Inserts the art row for First Light's album id, pointing at the 600 by 600 file, so that
        // the lists and storedArt find it.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), art);
        activity = (PagerActivity) LaunchApp.start();
        // Waits until the content list shows at least one row before any test touches it.
        waitUntil(() -> rows(contentList()).size() > 0);
    }

    @Test
    public void editingTheAlbumOfTwoTracksWritesItToTheirFilesAndTheLibrary() throws Exception {
        // The two long-presses select both tracks in the multi-select, so the editor opens for
        // both of them.
        longPress(contentList(), "Morning Light");
        longPress(contentList(), "Harbour Road");
        actionItem(R.id.item_edit);
        TrackEditorDialog dialog = (TrackEditorDialog) library().getChildFragmentManager()
                .findFragmentByTag("track_editor_dialog_fragment");
        assertNotNull(dialog);
        waitUntil(() -> dialog.getView().findViewById(R.id.contentFrame).getVisibility() == View.VISIBLE);

        assertEquals("Edit tracks", shadowOf(dialog.getDialog()).getTitle().toString());
        // With the two tracks selected, the first field is blank. The second and third fields hold
        // the values that the file checks below read as artist and album.
        assertEquals("", field(dialog, R.id.editText1).getText().toString());
        assertEquals("The Quiet Hours", field(dialog, R.id.editText2).getText().toString());
        assertEquals("First Light", field(dialog, R.id.editText3).getText().toString());
        field(dialog, R.id.editText3).setText("Early Light");
        // The done action on the album field commits the edit, and idle runs what it posted.
        field(dialog, R.id.editText3).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        for (String name : new String[] { "01-morning-light.mp3", "02-harbour-road.mp3" }) {
            Mp3File file = new Mp3File(new File(music, name));
            assertEquals("Early Light", file.getId3v2Tag().getAlbum());
            assertEquals("The Quiet Hours", file.getId3v2Tag().getArtist());
        }
        // The blank first field left Morning Light's own title in its file.
        assertEquals("Morning Light", new Mp3File(new File(music, "01-morning-light.mp3")).getId3v2Tag().getTitle());
        // The MediaStore rows for both titles, in _ID order, both carry the new album.
        assertEquals(Arrays.asList("Early Light", "Early Light"), mediaStore(MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE + " IN ('Morning Light','Harbour Road')"));
        pick(LibraryCategory.ALBUMS);
        waitUntil(() -> rows(contentList()).contains("Early Light"));
    }

    @Test
    public void aTrackWhoseFileCannotBeReadShowsTheErrorInsteadOfTheFields() throws Exception {
        // Deleting Night Train's file leaves its library row in place but gives the editor nothing
        // to read.
        assertTrue(new File(music, "03-night-train.mp3").delete());
        longPress(contentList(), "Night Train");
        actionItem(R.id.item_edit);
        TrackEditorDialog dialog = (TrackEditorDialog) library().getChildFragmentManager()
                .findFragmentByTag("track_editor_dialog_fragment");
        // Waits for the progress bar to go. After that, the error text is visible and the fields'
        // frame is invisible rather than gone.
        waitUntil(() -> dialog.getView().findViewById(R.id.progressBar1).getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.textView1).getVisibility());
        assertEquals(View.INVISIBLE, dialog.getView().findViewById(R.id.contentFrame).getVisibility());
    }

    @Test
    public void aPickedImageBecomesTheAlbumsCover() throws Exception {
        File image = folder.newFile("picked.png");
        // An 80 by 80 picture of a single colour, so its centre pixel identifies it wherever it
        // appears.
        Files.write(image.toPath(), CoverArtServer.png(80, 80, 0x20A040));
        EditAlbumDialog dialog = editAlbum("Small Rooms");

        // button2 asks for a picture. The activity starts ACTION_PICK for images, and
        // receiveResult returns the file's Uri as if the user had picked it.
        dialog.getDialog().findViewById(R.id.button2).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();
        // The dialog previews the picture. After OK, storedArt finds it under Small Rooms' album
        // id, and the grid row shows it.
        assertColour(0x20A040, shown(dialog.coverView));
        ok(dialog);

        assertColour(0x20A040, storedArt(albumId("Small Rooms")));
        waitUntil(() -> isColour(0x20A040, shown(cover(row(contentList(), "Small Rooms")))));
    }

    @Test
    public void aFetchedCoverIsShownSavedAndReplacesTheSmallerCachedCopy() throws Exception {
        // try-with-resources closes the cover server after the test, even when an assert fails.
        try (CoverArtServer services = CoverArtServer.start()) {
            EditAlbumDialog dialog = editAlbum("First Light");
            assertColour(OLD_COVER, shown(cover(row(contentList(), "First Light"))));

            dialog.getDialog().findViewById(R.id.button1).performClick();
            // The progress text is set as soon as the button is clicked. The test then waits for
            // fetchTask to be cleared when the fetch ends.
            assertEquals("Contacting the cover database…", dialog.progressText.getText().toString());
            waitUntil(() -> dialog.fetchTask == null);
            assertColour(CoverArtServer.FIRST_LIGHT.color, shown(dialog.coverView));
            ok(dialog);

            assertColour(CoverArtServer.FIRST_LIGHT.color, storedArt(albumId("First Light")));
            // The grid row must end up with the fetched colour, so the smaller copy the lists kept
            // of the old cover cannot remain.
            waitUntil(() -> isColour(CoverArtServer.FIRST_LIGHT.color, shown(cover(row(contentList(), "First Light")))));
        }
    }

    @Test
    public void anAlbumTheServiceDoesNotKnowGetsNoCover() throws Exception {
        try (CoverArtServer services = CoverArtServer.start()) {
            EditAlbumDialog dialog = editAlbum("Small Rooms");
            dialog.getDialog().findViewById(R.id.button1).performClick();
            waitUntil(() -> dialog.fetchTask == null);

            // An unknown album ends in a toast and, after OK, in no stored art. storedArt returns
            // null when the art Uri cannot be opened.
            assertEquals("No artwork found", ShadowToast.getTextOfLatestToast());
            ok(dialog);
            assertNull(storedArt(albumId("Small Rooms")));
        }
    }

    @Test
    public void theAlbumsGridAndThePlayerShowTheAlbumsPicture() throws Exception {
        pick(LibraryCategory.ALBUMS);
        waitUntil(() -> isColour(OLD_COVER, shown(cover(row(contentList(), "First Light")))));
        // An album with no art row shows the no_cover drawable, checked by the resource id it was
        // created from.
        assertEquals(R.drawable.no_cover, shadowOf(cover(row(contentList(), "Small Rooms")).getDrawable()).getCreatedFromResId());

        pick(LibraryCategory.TRACKS);
        waitUntil(() -> rows(contentList()).contains("Morning Light"));
        Track morningLight = listedTrack("Morning Light");
        View row = row(contentList(), "Morning Light");
        // Clicks the row as a user would, then sends the new-track broadcast with the listed Track
        // as its extra.
        contentList().performItemClick(row, contentList().getPositionForView(row), 0);
        // what the service sends once it plays the track
        activity.sendBroadcast(new Intent("com.sysatra.lithiumplayerlite.brdcst.newtrack")
                .putExtra(LithiumMusicService.EXTRA_TRACK, morningLight));
        ImageView playerCover = (ImageView) activity.findViewById(R.id.quadraticImageView1);
        // The player's cover is animated, and no display draws frames here. So on each poll the
        // loop steps the animation to the current animation time, until the old cover's colour
        // shows.
        waitUntil(() -> {
            // the display's frames run the cover's animation
            if (playerCover.getAnimation() != null) {
                playerCover.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
            return isColour(OLD_COVER, shown(playerCover));
        });
    }

    // ---- helpers

    /** Whether the bitmap is of the colour, give or take what JPEG changes. */
    private static boolean isColour(int rgb, Bitmap b) {
        // A missing picture never matches, so waitUntil keeps polling.
        if (b == null) {
            return false;
        }
        // Only the centre pixel is tested. The channels at shifts 0, 8 and 16 (blue, green, red)
        // may each differ by up to 8, and alpha is ignored. For example, 0x20A040 against a pixel
        // of 0x25A43A differs by 6, 4 and 5, so it matches.
        int pixel = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static void assertColour(int rgb, Bitmap b) {
        // The message prints the expected colour and the centre pixel that was found, or "no
        // picture".
        assertTrue(Integer.toHexString(rgb) + " expected, was "
                + (b == null ? "no picture" : Integer.toHexString(b.getPixel(b.getWidth() / 2, b.getHeight() / 2))),
                isColour(rgb, b));
    }

    /**
     * Searches the adapter's items by position, whether laid out or not, for the Track with that
     * display name. A missing title fails the test.
     */
    private Track listedTrack(String title) {
        AbsListView list = contentList();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Track && title.equals(((Track) item).getDisplayName())) {
                return (Track) item;
            }
        }
        throw new AssertionError("no track " + title);
    }

    /** Opens the album cover dialog from the albums grid's multi-select. */
    private EditAlbumDialog editAlbum(String album) throws Exception {
        pick(LibraryCategory.ALBUMS);
        waitUntil(() -> rows(contentList()).contains(album));
        longPress(contentList(), album);
        actionItem(R.id.item_edit);
        // Looks the dialog up by tag in the library's child fragment manager; assertNotNull fails
        // if it was not added.
        EditAlbumDialog dialog = (EditAlbumDialog) library().getChildFragmentManager().findFragmentByTag("editalbumdialog");
        assertNotNull(dialog);
        return dialog;
    }

    private static void ok(EditAlbumDialog dialog) {
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** The bitmap an image view shows, also as the art layer of the album transition. */
    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            // The album transition keeps the art in layer item_two, which is the layer the checks
            // compare.
            d = ((TransitionDrawable) d).findDrawableByLayerId(R.id.item_two);
        }
        // Any drawable that is not a BitmapDrawable gives null, which isColour treats as no match.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * A depth-first search for the first ImageView in a row; it returns null when the row has
     * none.
     */
    private static ImageView cover(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ImageView found = cover(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The album's picture as MediaStore keeps it, or null. */
    private static Bitmap storedArt(long albumId) throws Exception {
        // Opens the albumart Uri for the id. A missing picture throws FileNotFoundException, which
        // is turned into null.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(
                ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId))) {
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static long albumId(String album) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums._ID },
                MediaStore.Audio.Albums.ALBUM + " = ?", new String[] { album }, null);
        try {
            // Fails the test when no album has exactly that name. If several do, the first row's
            // id is used.
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        } finally {
            c.close();
        }
    }

    private static EditText field(Fragment dialog, int id) {
        return (EditText) dialog.getView().findViewById(id);
    }

    /**
     * Returns the values of one column for the media rows that the raw SQL selection matches,
     * ordered by _ID to line up with tracks().
     */
    private List<String> mediaStore(String column, String selection) {
        List<String> values = new ArrayList<>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { column }, selection, null,
                MediaStore.Audio.Media._ID);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    private LibraryFragment library() {
        return (LibraryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.libraryFragment);
    }

    private AbsListView contentList() {
        View v = library().getChildFragmentManager().findFragmentById(R.id.content_fragment).getView();
        View list = v.findViewById(R.id.list);
        // Falls back to gridView1 when the content fragment has no view with id list, as in the
        // albums grid; both are AbsListViews.
        return (AbsListView) (list != null ? list : v.findViewById(R.id.gridView1));
    }

    /** The first text of each visible row. */
    private static List<String> rows(AbsListView list) {
        List<String> result = new ArrayList<>();
        // An invisible list yields no rows. Only children laid out on screen are read, so a row
        // scrolled out of view is missed.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            // A row with no visible, non-empty text adds nothing, so the result can be shorter
            // than the child count.
            if (!texts.isEmpty()) {
                result.add(texts.get(0));
            }
        }
        return result;
    }

    private static void collect(View v, List<String> into) {
        // A hidden or gone view hides its whole subtree, so its texts are skipped.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), into);
        }
    }

    private static View row(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the rows that were visible, to show what was there instead.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    private void longPress(AbsListView list, String text) {
        // performLongClick returns false when no listener handled it, which fails the test.
        assertTrue(row(list, text).performLongClick());
        idle();
    }

    private void actionItem(int id) {
        // Reads the activity's actionMode field by reflection. Null means the long-press opened no
        // multi-select.
        ActionMode mode = ReflectionHelpers.getField(activity, "actionMode");
        assertNotNull("no action mode", mode);
        // performIdentifierAction returns false when no item with that id handled the call.
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Presses the navigator's root, slides to the category's entry and lets go. */
    private void pick(LibraryCategory category) {
        View navigator = activity.findViewById(R.id.navigator);
        Rect root = new Rect();
        navigator.findViewById(R.id.naviRoot).getGlobalVisibleRect(root);
        // Presses at the root's centre in screen coordinates. The move and the release then happen
        // over the category's entry.
        touch(MotionEvent.ACTION_DOWN, root.centerX(), root.centerY());
        ListView entries = (ListView) navigator.findViewById(R.id.naviList);
        // Takes the entry's child index to equal the category's index in getSelectableCategories.
        View entry = entries.getChildAt(Arrays.asList(LibraryCategory.getSelectableCategories()).indexOf(category));
        int[] at = new int[2];
        entry.getLocationOnScreen(at);
        touch(MotionEvent.ACTION_MOVE, at[0] + entry.getWidth() / 2, at[1] + entry.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, at[0] + entry.getWidth() / 2, at[1] + entry.getHeight() / 2);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now. The event is recycled once it has been
        // dispatched, and idle then runs what it posted.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs the tasks due by then, so delayed
        // posts fire too.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Lets background threads and the main looper run until the condition holds. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of idle plus a 10 ms sleep: about 3 s of real time for background
        // threads and 30 s of looper time before the test fails.
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }
}
