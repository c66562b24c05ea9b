package com.sysatra.lithiumplayer.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

/**
 * Base of the app's screens: a Toolbar inside R.id.topFrame serves as action bar and slides away
 * while lists scroll down (quick return), the top frame is padded below a translucent status bar,
 * and the options menu opens the settings and the equalizer screens.
 */
public abstract class BaseFragmentActivity extends ActionBarActivity {

    /**
     * When true, a transient audio focus loss that allows ducking keeps the volume.
     */
    public static boolean ignoreDucking = false;

    protected Toolbar toolbar;

    /**
     * Holds the requested state, which is set before any slide animation finishes.
     */
    private boolean toolbarVisible = true;

    /**
     * The toolbar container that slides, or the toolbar itself when there is no container.
     */
    private View getTopFrame() {
        View topFrame = findViewById(R.id.topFrame);
        if (topFrame == null) {
            topFrame = findViewById(R.id.my_awesome_toolbar);
        }
        return topFrame;
    }

    /**
     * A null toolbar is still stored, but then no support action bar is set, so
     * getSupportActionBar stays unset.
     */
    protected void setupToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Pads the top frame by the status bar height when the status bar is drawn over the content
     * (translucent status) and statusBarShown is true.
     */
    protected void applyTopFrameInset(View topFrame, boolean statusBarShown) {
        // FLAG_TRANSLUCENT_STATUS exists from API 19. The top padding is replaced, not added, so
        // repeated calls keep a single status bar height.
        if (topFrame != null && statusBarShown && Build.VERSION.SDK_INT >= 19
                && (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            topFrame.setPadding(topFrame.getPaddingLeft(),
                    DisplayUtils.getStatusBarHeight(this),
                    topFrame.getPaddingRight(), topFrame.getPaddingBottom());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate, so setContentView has already placed the frame. Only
        // R.id.topFrame is padded here, without the toolbar fallback.
        applyTopFrameInset(findViewById(R.id.topFrame), true);
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public void showToolbar() {
        toolbarVisible = true;
        final View topFrame = getTopFrame();
        if (topFrame != null) {
            topFrame.animate().translationY(0f).setDuration(200).start();
        }
    }

    public void hideToolbar() {
        toolbarVisible = false;
        final View topFrame = getTopFrame();
        if (topFrame != null) {
            // getHeight is 0 before the first layout, so hiding earlier than that moves nothing.
            topFrame.animate().translationY(-topFrame.getHeight()).setDuration(200).start();
        }
    }

    /**
     * Moves the toolbar with a dragged list: a positive distance (finger moving up) pushes it out,
     * a negative one pulls it back, within its own height.
     */
    public void scrollToolbarBy(float distance) {
        final View topFrame = getTopFrame();
        if (topFrame != null) {
            // This keeps y within [-height, 0]. For example, with a height of 56, a translation of
            // -20 and a distance of 10, y is -30. A distance of -40 gives 0.
            float y = Math.max(-topFrame.getHeight(),
                    Math.min(0f, topFrame.getTranslationY() - distance));
            // A running show or hide animation would otherwise overwrite the dragged position.
            topFrame.animate().cancel();
            topFrame.setTranslationY(y);
            // A partly hidden bar still counts as visible. With a height of 56, y = -30 is visible
            // and only -56 is not.
            toolbarVisible = y > -topFrame.getHeight();
        }
    }

    /**
     * Lifts the toolbar with a shadow while the list below is scrolled away from its top.
     */
    public void setListScrolled(boolean scrolled) {
        final View topFrame = getTopFrame();
        if (topFrame != null) {
            // This converts 4 dp to pixels, so a density of 2 gives 8 px.
            ViewCompat.setElevation(topFrame, scrolled
                    ? 4f * getResources().getDisplayMetrics().density : 0f);
        }
    }

    /**
     * Shows a short explanation of a screen; target is the view it is about, or null.
     */
    public void showShowcase(View target, int titleRes, int messageRes) {
        new AlertDialog.Builder(this)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Redraws the action bar after the content below it changed.
     */
    public void refreshActionBar() {
        showToolbar();
        supportInvalidateOptionsMenu();
    }

    /**
     * Screens with pages switch to the given page; others have only one.
     */
    public void selectTab(int position) {
    }

    /**
     * Screens with a library tab show the icon of the section that loader id loaded.
     */
    public void updateTabIcon(int loaderId) {
    }

    /**
     * Called when a multi-select action mode has ended; screens that changed their chrome for it
     * restore it here.
     */
    public void onActionModeEnded() {
        showToolbar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The main menu is inflated before super, so subclasses that call super first can remove
        // entries from it.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.menu_item_equalizer:
                startActivity(new Intent(this, EqualizerActivity.class));
                return true;
            default:
                // Unhandled ids, including home, go to the framework.
                return super.onOptionsItemSelected(item);
        }
    }
}
