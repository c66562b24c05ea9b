/*
 * Builds the spinner from TARGETS, fills the list with the records GestureManager already holds,
 * and listens on the overlay. Each finished stroke is stored in GestureManager for the spinner's
 * command and appended to the list, or a toast reports a gesture that is too short. Spinner
 * positions index TARGETS directly, so the labels must keep that order.
 */
package com.sysatra.lithiumplayer.activities;

import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.sysatra.lithiumplayer.adapters.GestureAdapter;
import com.sysatra.lithiumplayer.ui.gestures.GestureItem;
import com.sysatra.lithiumplayer.util.GestureManager;
import com.sysatra.lithiumplayer.util.GestureTooShortException;
import com.sysatra.lithiumplayer.util.GestureType;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

/**
 * Lists the learned gestures (each row can be deleted) and records a new gesture, drawn on the
 * overlay, for the command picked in the spinner.
 */
public class GesturesActivity extends BaseMenuActivity implements GestureOverlayView.OnGesturePerformedListener {

    /**
     * The commands a gesture can trigger, in the order of the spinner.
     */
    private static final GestureType[] TARGETS = {
            GestureType.PLAYPAUSE, GestureType.NEXT, GestureType.PREV, GestureType.RANDOM
    };

    /**
     * Row adapter over the manager's records; a new gesture is added to it only after the manager
     * accepts it.
     */
    private GestureAdapter adapter;
    private Spinner targetSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gestures);
        setupToolbar((Toolbar) findViewById(R.id.my_awesome_toolbar));
        getSupportActionBar().setTitle(R.string.gestures);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Labels follow TARGETS index by index, so spinner position n maps back to TARGETS[n].
        final ArrayList labels = new ArrayList();
        for (GestureType type : TARGETS) {
            labels.add(GestureManager.getLabel(type));
        }
        targetSpinner = (Spinner) findViewById(R.id.spinner_gesture_target);
        final ArrayAdapter targetAdapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, labels);
        targetAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        targetSpinner.setAdapter(targetAdapter);

        adapter = new GestureAdapter(this, GestureManager.getInstance().getGestureRecords());
        final ListView listView = (ListView) findViewById(R.id.listView1);
        // The empty text is shown while no gesture is stored.
        listView.setEmptyView(findViewById(R.id.emptyText));
        listView.setAdapter(adapter);

        final GestureOverlayView overlay = (GestureOverlayView) findViewById(R.id.gestureOverlayView1);
        overlay.addOnGesturePerformedListener(this);
    }

    @Override
    public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
        // getSelectedItemPosition gives -1 when nothing is selected, and max(0, …) then falls back
        // to PLAYPAUSE. For example, position 2 gives PREV.
        final GestureType target = TARGETS[Math.max(0, targetSpinner.getSelectedItemPosition())];
        try {
            GestureManager.getInstance().addGesture(target, gesture);
            // Runs only if addGesture returned normally, so a rejected gesture never shows up as a
            // row.
            adapter.add(new GestureItem(target, gesture));
        } catch (GestureTooShortException e) {
            Toast.makeText(this, R.string.toast_gesture_too_short, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
