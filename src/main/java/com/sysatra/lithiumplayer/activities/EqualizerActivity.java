/*
 * Sets up the layout and toolbar, then trims the shared options menu and turns the up arrow into a
 * plain finish of this screen.
 */
package com.sysatra.lithiumplayer.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.sysatra.lithiumplayerlite.R;

/**
 * Hosts fragments.EqualizerFragment (declared in the layout) under a toolbar with an up arrow.
 */
public class EqualizerActivity extends BaseMenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        // getSupportActionBar on the next lines relies on the toolbar installed here as the action
        // bar.
        setupToolbar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setTitle(R.string.equalizer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The main menu without the entry for this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass inflates the menu first, so the removal must come after it; returning
        // true shows the menu whatever the superclass returned.
        super.onCreateOptionsMenu(menu);
        menu.removeItem(R.id.menu_item_equalizer);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen rather than starting a parent activity; all other items fall
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
