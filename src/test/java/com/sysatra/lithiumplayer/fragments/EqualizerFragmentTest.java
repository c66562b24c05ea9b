/*
 * Drives the equalizer screen on the test device and reads the resulting audio effects back
 * through ShadowAudioEffect. Tests play tracks through a LithiumMusicService that play builds on
 * its first call and then reuses. They open EqualizerActivity through the ActivityController kept
 * in screen, and act on switches, sliders, spinners and menus as a user would. Then they check the
 * Equalizer, BassBoost and LoudnessEnhancer attached to the player's audio session. restartProcess
 * drops the EqualizerManager singleton so the next getInstance reads the saved files again, which
 * is how persistence across starts is tested.
 */
package com.sysatra.lithiumplayer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatra.lithiumplayer.LaunchApp;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.activities.EqualizerActivity;
import com.sysatra.lithiumplayer.equalizer.EqMappingManager;
import com.sysatra.lithiumplayer.equalizer.EqualizerManager;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.model.MediaRef;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.util.LithiumMediaPlayer;
import com.sysatra.lithiumplayerlite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import device.Device;
import device.DeviceEqualizer;

@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {

    /**
     * Indexes of the built-in presets, matching DeviceEqualizer.PRESET_LEVELS; their spinner rows
     * are one higher because row 0 means no preset.
     */
    private static final int NORMAL = 0;
    private static final int CLASSICAL = 1;
    private static final int ROCK = 2;

    /**
     * The most recently opened equalizer screen; open replaces it, and close, recreate and pause
     * act on it.
     */
    private ActivityController<EqualizerActivity> screen;
    /**
     * Null until the first play call; tearDown destroys it if a test played anything.
     */
    private ServiceController<LithiumMusicService> service;

    @Before
    public void setUp() {
        // A spinner reports a selection once, after layout, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Device.install();
        // Robolectric gives an activity's resources the JVM's class loader, which can't load the
        // framework's drawable classes (a ProgressBar's spinner); loaded once through the
        // application's resources, DrawableInflater keeps their constructors as on a device
        new ProgressBar(MainApp.getInstance());
        // A new process: no singletons of an earlier test (their files are gone)
        restartProcess();
        // The genre-mapping manager also keeps a singleton and a static skip counter, reset here
        // so no skip carries over from another test.
        ReflectionHelpers.setStaticField(EqMappingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EqMappingManager.class, "skipCount", 0);
    }

    @After
    public void tearDown() {
        // Cleared so the real spinner behaviour does not reach tests in other classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
        if (service != null) {
            service.destroy();
        }
        Device.settle();
    }

    @Test
    public void switchFromTheMainMenuTurnsEqualizerBassBoostAndLoudnessOnAndOff() throws Exception {
        // Plays first so the effects already exist for that session when the screen is opened from
        // the main menu.
        int session = play(0);
        Activity main = LaunchApp.start();
        main.onOptionsItemSelected(toolbarMenu(main).findItem(R.id.menu_item_equalizer));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
        Activity eqScreen = open(intent);

        click(eqScreen, R.id.switch1);
        // Nonzero bass and loudness settings are expected to enable those two effects along with
        // the equalizer.
        slide(eqScreen.findViewById(R.id.seekBarBassboost), 300);
        slide(eqScreen.findViewById(R.id.seekBarLoudness), 200);
        assertTrue(effect(Equalizer.class, session).getEnabled());
        assertTrue(effect(BassBoost.class, session).getEnabled());
        assertTrue(effect(LoudnessEnhancer.class, session).getEnabled());

        click(eqScreen, R.id.switch1);

        assertFalse(((Switch) eqScreen.findViewById(R.id.switch1)).isChecked());
        assertFalse(effect(Equalizer.class, session).getEnabled());
        assertFalse(effect(BassBoost.class, session).getEnabled());
        assertFalse(effect(LoudnessEnhancer.class, session).getEnabled());
        // Read with true as the default, so false here proves the switch-off was written to
        // preferences.
        assertFalse(MainApp.getDefaultPreferences().getBoolean("pref_key_eq_enabled", true));
    }

    @Test
    public void switchingOnWhilePlayingAppliesTheShownPreset() throws Exception {
        // The preset is picked before anything plays; the effect only exists once play runs, so
        // the switch must apply the preset shown at that moment.
        Activity eqScreen = open(null);
        pickSystemPreset(eqScreen, ROCK);
        int session = play(0);

        click(eqScreen, R.id.switch1);

        assertTrue(effect(Equalizer.class, session).getEnabled());
        assertBandLevels(effect(Equalizer.class, session), DeviceEqualizer.PRESET_LEVELS[ROCK]);
    }

    @Test
    public void pickingABuiltInPresetMovesTheSlidersAndSetsTheEffect() throws Exception {
        int session = play(0);
        Activity eqScreen = open(null);
        Spinner presets = (Spinner) eqScreen.findViewById(R.id.spinner_system_presets);
        // The drop-down's row 0 is the no-preset entry, so Rock sits at ROCK + 1.
        assertEquals("Rock", presets.getItemAtPosition(ROCK + 1));

        pickSystemPreset(eqScreen, ROCK);

        // Slider progress is band level plus 1500, so Rock's 500 at 60 Hz shows as 2000 and its
        // -100 at 910 Hz as 1400.
        assertEquals(500 + 1500, bandSlider(eqScreen, "60Hz").getProgress());
        assertEquals(-100 + 1500, bandSlider(eqScreen, "910Hz").getProgress());
        assertBandLevels(effect(Equalizer.class, session), DeviceEqualizer.PRESET_LEVELS[ROCK]);
    }

    @Test
    public void slidersSetTheEffectsAndResetReappliesThePreset() throws Exception {
        int session = play(0);
        Activity eqScreen = open(null);
        click(eqScreen, R.id.switch1);
        pickSystemPreset(eqScreen, ROCK);

        // Progress 2200 becomes band 0 level 2200 - 1500 = 700, as asserted below.
        slide(bandSlider(eqScreen, "60Hz"), 700 + 1500);
        slide(eqScreen.findViewById(R.id.seekBarBassboost), 300);
        slide(eqScreen.findViewById(R.id.seekBarLoudness), 250);

        assertEquals(700, effect(Equalizer.class, session).getBandLevel((short) 0));
        assertEquals(300, effect(BassBoost.class, session).getRoundedStrength());
        // The loudness slider's progress is used as the target gain unchanged: 250 becomes 250.
        assertEquals(250f, effect(LoudnessEnhancer.class, session).getTargetGain(), 0f);
        assertTrue(effect(LoudnessEnhancer.class, session).getEnabled());

        // Reset discards the slider edits and reapplies Rock to both the effect and the sliders.
        click(eqScreen, R.id.buttonReset);

        assertBandLevels(effect(Equalizer.class, session), DeviceEqualizer.PRESET_LEVELS[ROCK]);
        assertEquals(500 + 1500, bandSlider(eqScreen, "60Hz").getProgress());
    }

    @Test
    public void editsOfABuiltInPresetReachTheNextTrackTheSwitchedOnEffectAndTheNextStart() throws Exception {
        // the test music is shorter than the default crossfade, which would skip through it at once
        MainApp.getDefaultPreferences().edit()
                .putInt(MainApp.getInstance().getString(R.string.pref_key_crossfade_duration), 0).commit();
        ThemedSettings.initialize(MainApp.getInstance(), MainApp.getDefaultPreferences());
        play(0);
        Activity eqScreen = open(null);
        click(eqScreen, R.id.switch1);
        pickSystemPreset(eqScreen, CLASSICAL);
        // Progress -1043 + 1500 = 457 sets the 3 kHz band, index 3, to -1043.
        slide(bandSlider(eqScreen, "3kHz"), -1043 + 1500);
        slide(eqScreen.findViewById(R.id.seekBarBassboost), 500);
        slide(eqScreen.findViewById(R.id.seekBarLoudness), 398);

        // A new track gets a new player and audio session, which must receive the edited values.
        assertEdits(play(1));
        // Switching off then on must reapply the edits to the current player, not Classical's
        // stock levels.
        click(eqScreen, R.id.switch1);
        click(eqScreen, R.id.switch1);
        assertEdits(LithiumMediaPlayer.getCurrent().getAudioSessionId());
        // The edits must survive closing the screen and a restart; the third track is then
        // checked.
        close();
        restartProcess();
        assertEdits(play(2));
    }

    /**
     * The values the preceding test edited: band 3 at -1043, bass 500, loudness gain 398.
     */
    private static void assertEdits(int session) {
        assertEquals(-1043, effect(Equalizer.class, session).getBandLevel((short) 3));
        assertEquals(500, effect(BassBoost.class, session).getRoundedStrength());
        assertEquals(398f, effect(LoudnessEnhancer.class, session).getTargetGain(), 0f);
    }

    @Test
    public void aPickAfterAPauseIsAppliedAndASelectionTheSpinnerRestoresKeepsTheEdits() throws Exception {
        int session = play(0);
        Activity eqScreen = open(null);
        click(eqScreen, R.id.switch1);
        pickSystemPreset(eqScreen, CLASSICAL);
        // the screen goes off and on
        screen.pause().resume();
        idle();

        pickSystemPreset(eqScreen, NORMAL);
        // The pick after a pause and resume is still applied: Normal's 300 at 60 Hz shows as 1800.
        assertBandLevels(effect(Equalizer.class, session), DeviceEqualizer.PRESET_LEVELS[NORMAL]);
        assertEquals(300 + 1500, bandSlider(eqScreen, "60Hz").getProgress());

        // -200 + 1500 = 1300; after recreate the spinner restores its selection, which must not
        // overwrite this edit.
        slide(bandSlider(eqScreen, "60Hz"), -200 + 1500);
        screen.recreate();
        idle();
        assertEquals(-200 + 1500, bandSlider(screen.get(), "60Hz").getProgress());
        assertEquals(-200, effect(Equalizer.class, session).getBandLevel((short) 0));
    }

    @Test
    public void resetWithNothingPlayingShowsAndStoresThePresetsLevels() throws Exception {
        Activity eqScreen = open(null);
        pickSystemPreset(eqScreen, ROCK);
        // The edit is made with nothing playing, so only the sliders and the stored state can
        // change.
        slide(bandSlider(eqScreen, "60Hz"), -700 + 1500);

        click(eqScreen, R.id.buttonReset);

        assertEquals(500 + 1500, bandSlider(eqScreen, "60Hz").getProgress());
        close();
        restartProcess();
        // After the restart the stored preset's band 0 holds Rock's 500 again, not the edited
        // -700.
        assertEquals(500, EqualizerManager.getInstance().getCurrentPreset().getBand(0).level);
    }

    @Test
    public void stateIsSavedWhenTheScreenClosesAndReadOnTheNextStart() throws Exception {
        Activity eqScreen = open(null);
        click(eqScreen, R.id.switch1);
        slide(bandSlider(eqScreen, "230Hz"), -400 + 1500);
        slide(eqScreen.findViewById(R.id.seekBarBassboost), 300);
        slide(eqScreen.findViewById(R.id.seekBarLoudness), 250);
        close();
        // Closing the screen writes eqPresets/state.dat in the external cache directory.
        assertTrue(new File(MainApp.getInstance().getExternalCacheDir(), "eqPresets/state.dat").exists());

        restartProcess();
        int session = play(0);
        eqScreen = open(null);

        assertTrue(((Switch) eqScreen.findViewById(R.id.switch1)).isChecked());
        assertEquals(-400 + 1500, bandSlider(eqScreen, "230Hz").getProgress());
        assertEquals(300, ((SeekBar) eqScreen.findViewById(R.id.seekBarBassboost)).getProgress());
        assertEquals(250, ((SeekBar) eqScreen.findViewById(R.id.seekBarLoudness)).getProgress());
        // 230 Hz is band 1, so its slider's progress 1100 becomes level -400.
        assertEquals(-400, effect(Equalizer.class, session).getBandLevel((short) 1));
        assertEquals(300, effect(BassBoost.class, session).getRoundedStrength());
        assertEquals(250f, effect(LoudnessEnhancer.class, session).getTargetGain(), 0f);
    }

    @Test
    public void aSliderMovedBeforeARotationIsSavedWhenTheScreenCloses() throws Exception {
        // The edit is made on the first instance; the rotated one must still save it when the
        // screen closes.
        slide(bandSlider(open(null), "230Hz"), -400 + 1500);
        screen.recreate();
        idle();
        close();

        restartProcess();
        assertEquals(-400 + 1500, bandSlider(open(null), "230Hz").getProgress());
    }

    @Test
    public void aPickedPresetAloneIsSavedToo() throws Exception {
        pickSystemPreset(open(null), ROCK);
        close();

        restartProcess();
        Activity eqScreen = open(null);

        assertEquals("Rock", EqualizerManager.getInstance().getCurrentPreset().getName());
        // Rock's 14 kHz level of 500 shows as 2000 on the slider.
        assertEquals(500 + 1500, bandSlider(eqScreen, "14kHz").getProgress());
    }

    @Test
    public void savingAPresetIsOnlyInTheFullVersion() throws Exception {
        Activity eqScreen = open(null);

        clickMenu(eqScreen, R.id.menu_save_preset);

        assertEquals(eqScreen.getString(R.string.toast_only_in_full_version), ShadowToast.getTextOfLatestToast());
        // The lite build refuses with a toast: no user preset, no presets.dat, and only the
        // placeholder row in the custom drop-down.
        assertEquals(0, EqualizerManager.getInstance().getUserPresetCount());
        assertFalse(new File(MainApp.getInstance().getExternalCacheDir(), "eqPresets/presets.dat").exists());
        assertEquals(1, ((Spinner) eqScreen.findViewById(R.id.spinner_custom_presets)).getCount());
    }

    @Test
    public void savingWhileABuiltInPresetIsActiveLeavesTheBuiltInOne() throws Exception {
        Activity eqScreen = open(null);
        pickSystemPreset(eqScreen, ROCK);
        EqualizerFragment fragment = fragment(eqScreen);

        // The save dialog as the full version shows it
        fragment.showSavePresetDialog();
        idle();
        // The dialog is found by the tag the fragment shows it with.
        DialogFragment dialog = (DialogFragment) ((EqualizerActivity) eqScreen).getSupportFragmentManager()
                .findFragmentByTag("fragment_dialog_new_eqpreset");
        EditText name = (EditText) dialog.getDialog().findViewById(R.id.txt_your_name);
        name.setText("Party");
        // The Done action on the keyboard submits the name without a button press.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        // The built-in preset keeps its name; the save makes a new user preset instead of renaming
        // Rock.
        assertEquals("Rock", EqualizerManager.getInstance().getBuiltInPreset((short) ROCK).getName());
        EqualizerPreset saved = (EqualizerPreset) EqualizerManager.getInstance().getUserPresets().get(0);
        assertEquals("Party", saved.getName());
        // A timestamp above 1000 shows the saved preset got a real one rather than a default.
        assertTrue(saved.getTimestamp() > 1000);
        // Two rows: the placeholder and Party.
        assertEquals(2, ((Spinner) eqScreen.findViewById(R.id.spinner_custom_presets)).getCount());
    }

    @Test
    public void managePresetsDeletesTheCheckedUserPresets() throws Exception {
        storeUserPresets("Mine A", "Mine B");
        Activity eqScreen = open(null);

        clickMenu(eqScreen, R.id.menu_manage_presets);
        ListView list = (ListView) latestDialog().findViewById(R.id.list);
        assertEquals("Mine A", list.getItemAtPosition(0));
        // The tap checks row 0 in the dialog's list; the positive button then deletes the checked
        // rows.
        tapRow(list, 0);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(1, EqualizerManager.getInstance().getUserPresetCount());
        assertEquals("Mine B", ((EqualizerPreset) EqualizerManager.getInstance().getUserPresets().get(0)).getName());
        Spinner custom = (Spinner) eqScreen.findViewById(R.id.spinner_custom_presets);
        assertEquals(2, custom.getCount());
        assertEquals("Mine B", custom.getItemAtPosition(1));
        // After a restart the count comes from presets.dat, which proves the deletion was saved.
        restartProcess();
        assertEquals(1, EqualizerManager.getInstance().getUserPresetCount());
    }

    @Test
    public void deletingAllUserPresetsLeavesOnlyTheBuiltInOnes() throws Exception {
        storeUserPresets("Mine A", "Mine B");
        Activity eqScreen = open(null);

        clickMenu(eqScreen, R.id.menu_manage_presets);
        ListView list = (ListView) latestDialog().findViewById(R.id.list);
        tapRow(list, 0);
        tapRow(list, 1);
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(0, EqualizerManager.getInstance().getUserPresetCount());
        assertEquals(1, ((Spinner) eqScreen.findViewById(R.id.spinner_custom_presets)).getCount());
        // Four rows: the no-preset row plus the three built-in presets.
        assertEquals(4, ((Spinner) eqScreen.findViewById(R.id.spinner_system_presets)).getCount());
        // With no user presets the manage item is removed from the toolbar menu, while save stays.
        assertNull(toolbarMenu(eqScreen).findItem(R.id.menu_manage_presets));
        assertNotNull(toolbarMenu(eqScreen).findItem(R.id.menu_save_preset));
    }

    @Test
    public void genreMappingIsSkippedWhileTheScreenIsOpenAcrossRotation() throws Exception {
        storeUserPresets("Jazzy");
        EqualizerPreset jazzy = (EqualizerPreset) EqualizerManager.getInstance().getUserPresets().get(0);
        Track track = track(0);
        EqMappingManager mappings = EqMappingManager.getInstance();
        mappings.setEnabled(true);
        mappings.refreshMappings(MainApp.getInstance());
        // refreshMappings loads track genres in the background; waits up to 100 rounds of 10 ms
        // until the trackGenres field is set.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(mappings, "trackGenres") == null; i++) {
            Thread.sleep(10);
            idle();
        }
        MediaRef mapping = new MediaRef();
        // The mapping links the track's genre id to the preset, identified by the preset's
        // timestamp stored in albumId.
        mapping.id = mappings.getGenreIdForTrack(track.getAudioId());
        mapping.albumId = jazzy.getTimestamp();
        mappings.addMapping(mapping);
        assertEquals(jazzy, mappings.getPresetForTrack(track));

        open(null);
        screen.recreate();
        idle();

        // While the screen is open, even across a rotation, mapping lookups return null and a
        // toast reports the skip.
        assertNull(mappings.getPresetForTrack(track));
        assertEquals(MainApp.getInstance().getString(R.string.toast_skipped_eq_mapping), ShadowToast.getTextOfLatestToast());
        close();
        // Once the screen closes, the mapping applies again.
        assertEquals(jazzy, mappings.getPresetForTrack(track));
    }

    @Test
    public void anUnreadableMappingsFileLeavesAnEmptyListThatTakesNewMappings() throws Exception {
        File file = new File(MainApp.getInstance().getExternalCacheDir(), "eqPresets/mappings.dat");
        file.getParentFile().mkdirs();
        // Three arbitrary bytes make a file the manager cannot read as its mappings list.
        java.nio.file.Files.write(file.toPath(), new byte[] { 1, 2, 3 });
        MediaRef mapping = new MediaRef();
        mapping.id = 7;

        EqMappingManager.getInstance().clearMappings();
        EqMappingManager.getInstance().addMapping(mapping);

        // Dropping the singleton forces a reload from the file, so finding id 7 proves the new
        // list replaced the unreadable file.
        ReflectionHelpers.setStaticField(EqMappingManager.class, "instance", null);
        assertEquals(7, EqMappingManager.getInstance().findMapping(7).id);
    }

    // --- helpers

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private Activity open(Intent intent) {
        // A null intent builds the activity with Robolectric's default intent.
        screen = intent == null ? Robolectric.buildActivity(EqualizerActivity.class)
                : Robolectric.buildActivity(EqualizerActivity.class, intent);
        // setup takes the activity through create, start and resume, and the idle runs what those
        // posted.
        screen.setup();
        idle();
        return screen.get();
    }

    private void close() {
        // Pause, stop and destroy in lifecycle order; the screen saves its state during these
        // steps.
        screen.pause().stop().destroy();
        idle();
    }

    /** The next start of the program: its objects are gone, its files and preferences stay. */
    private static void restartProcess() {
        ReflectionHelpers.setStaticField(EqualizerManager.class, "instance", null);
    }

    private static Track track(int index) {
        // Sorted by _ID so a given index picks the same track in every call; the cursor is closed
        // even if reading the row throws.
        Cursor c = MainApp.getInstance().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media._ID);
        try {
            c.moveToPosition(index);
            return Track.fromCursor(c);
        } finally {
            c.close();
        }
    }

    /** Plays a track through the service; returns the audio session of its player. */
    private int play(int index) throws Exception {
        // sendPlay only queues a startService intent; the service controller delivers it.
        LithiumMusicService.sendPlay(track(index));
        Intent intent = shadowOf(MainApp.getInstance()).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(LithiumMusicService.class, intent).create();
        }
        // Each play is delivered with start id 1, like the other service deliveries in these
        // tests.
        service.withIntent(intent).startCommand(0, 1);
        // Waits up to 100 rounds of 10 ms until the current player reports playing; its session id
        // is only read afterwards.
        for (int i = 0; i < 100 && !LithiumMediaPlayer.isCurrentPlaying(); i++) {
            Thread.sleep(10);
            idle();
        }
        return LithiumMediaPlayer.getCurrent().getAudioSessionId();
    }

    private static <T extends AudioEffect> T effect(Class<T> type, int session) {
        T found = null;
        // Scans all effects ShadowAudioEffect tracks and keeps the last one of the type on that
        // session, so the newest effect wins if an earlier one was replaced.
        for (AudioEffect e : ShadowAudioEffect.getAudioEffects()) {
            if (type.isInstance(e) && shadowOf(e).getAudioSession() == session) {
                found = type.cast(e);
            }
        }
        // Fails with the effect's type and session in the message when none exists.
        assertNotNull(type.getSimpleName() + " of session " + session, found);
        return found;
    }

    private static void assertBandLevels(Equalizer eq, short[] levels) {
        // Compares band i with levels[i] for every entry of the expected array.
        for (short band = 0; band < levels.length; band++) {
            assertEquals("band " + band, levels[band], eq.getBandLevel(band));
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Moves a slider as the user does (through the accessibility action of a drag). */
    private static void slide(View seekBar, int progress) {
        Bundle args = new Bundle();
        // The set-progress action takes a float, and assertTrue fails the test if the bar rejects
        // the action.
        args.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, progress);
        assertTrue(seekBar.performAccessibilityAction(android.R.id.accessibilityActionSetProgress, args));
        idle();
    }

    /** Picks a row of the system presets' drop-down (row 0 is "no preset"). */
    private static void pickSystemPreset(Activity activity, int preset) {
        ((Spinner) activity.findViewById(R.id.spinner_system_presets)).setSelection(preset + 1);
        idle();
    }

    private static SeekBar bandSlider(Activity activity, String label) {
        // Finds the band row whose label text equals the argument, then returns that row's first
        // SeekBar child.
        ViewGroup bands = (ViewGroup) activity.findViewById(R.id.eq_bands_layout);
        for (int i = 0; i < bands.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) bands.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.textView1)).getText())) {
                for (int j = 0; j < row.getChildCount(); j++) {
                    if (row.getChildAt(j) instanceof SeekBar) {
                        return (SeekBar) row.getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no band " + label);
    }

    private static Menu toolbarMenu(Activity activity) {
        // Idles first so a pending menu update is applied before items are looked up.
        idle();
        return ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getMenu();
    }

    private static void clickMenu(Activity activity, int id) {
        // performIdentifierAction returns true only if the menu handled the item, so a missing
        // item fails here.
        assertTrue(toolbarMenu(activity).performIdentifierAction(id, 0));
        idle();
    }

    private static EqualizerFragment fragment(Activity activity) {
        return (EqualizerFragment) ((EqualizerActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.equalizerFragment);
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    private static void tapRow(ListView list, int position) {
        // The row view comes fresh from the adapter, so the tap also works on a list that has not
        // been laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** User presets as a former save left them in presets.dat. */
    private static void storeUserPresets(String... names) {
        for (String name : names) {
            // Each name becomes a user preset; the restart that follows makes later reads come
            // from the saved file.
            EqualizerManager.getInstance().addUserPreset(new EqualizerPreset(null, name));
        }
        restartProcess();
    }
}
