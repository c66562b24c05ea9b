/*
 * Opens the upgrade dialog from the pager's options menu and checks both of its buttons. Confirm
 * starts a view intent for the full version's store page and leaves the preferences and
 * ThemedSettings as they were. The negative button only dismisses the dialog. openGoPro prepares
 * the device, launches the app and selects the menu item on a RoboMenu that the activity has
 * filled.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatra.lithiumplayer.LaunchApp;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayerlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class GoProDialogTest {

    @Test
    public void confirmOpensTheFullVersionsStorePageAndChangesNothingElse() throws Exception {
        Activity pager = openGoPro();
        // A snapshot of every preference, compared whole after the click to show that no key was
        // added or changed.
        Map<String, ?> before = new HashMap<>(MainApp.getDefaultPreferences().getAll());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Get the full version", dialog.getTitleView().getText().toString());

        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent store = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sysatra.lithiumplayer", store.getDataString());
        assertFalse(dialog.isShowing());
        assertEquals(before, MainApp.getDefaultPreferences().getAll());
        // Together with the next line, shows that the click unlocked nothing: no override
        // settings, and maxEqPresets stays 0.
        assertNull(ThemedSettings.getInstance().getOverrideSettings());
        assertEquals(0, ThemedSettings.getInstance().maxEqPresets);
    }

    @Test
    public void noThanksOnlyClosesTheDialog() throws Exception {
        Activity pager = openGoPro();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(dialog.isShowing());
        // Null means the negative button started no activity.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    private static Activity openGoPro() throws Exception {
        Device.install();
        Activity pager = LaunchApp.start();
        // onCreateOptionsMenu fills the RoboMenu, so findItem can reach the gopro item by its id.
        RoboMenu menu = new RoboMenu(pager);
        pager.onCreateOptionsMenu(menu);
        pager.onOptionsItemSelected(menu.findItem(R.id.menu_item_gopro));
        // Runs what the selection posted, so the dialog is already showing when the tests read it.
        ShadowLooper.idleMainLooper();
        return pager;
    }
}
