package com.sysatra.lithiumplayer.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysatra.lithiumplayer.activities.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The settings screen as a user works it: its header list, its pages and their rows. */
public final class SettingsPages {

    /**
     * Holds only static helpers.
     */
    private SettingsPages() {
    }

    /** Starts the settings screen with the intent the options menu sends. */
    public static SettingsActivity start(Intent intent) {
        // setup takes the activity through create, start and resume; idling then runs what it
        // posted.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** Taps the header of that title; returns the page it shows. */
    public static PreferenceFragment openPage(Activity settings, String header) {
        ListView headers = (ListView) settings.findViewById(android.R.id.list);
        ListAdapter adapter = headers.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh row is built from the adapter only to read its title.
            View row = adapter.getView(i, null, headers);
            if (header.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                headers.performItemClick(headers.getChildAt(i), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                List<Fragment> fragments = settings.getFragmentManager().getFragments();
                // The page just opened is the newest fragment, the last in the list.
                return (PreferenceFragment) fragments.get(fragments.size() - 1);
            }
        }
        throw new AssertionError("no header " + header);
    }

    /** Taps the row of the preference of that title. */
    public static void click(PreferenceFragment page, String title) {
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // String.valueOf turns a null title into the text "null" instead of throwing.
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                // getChildAt counts from the first visible row, so the adapter position is shifted
                // by it.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** The row on screen that shows the preference of that title. */
    public static View row(PreferenceFragment page, String title) {
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        // Only rows on screen are searched; a row scrolled out of view fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(android.R.id.title);
            // Rows without a title view are skipped.
            if (t != null && title.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row on screen " + title);
    }

    /** The title the settings screen's toolbar shows. */
    public static String toolbarTitle(Activity settings) {
        return String.valueOf(((android.support.v7.widget.Toolbar) settings.findViewById(com.sysatra.lithiumplayerlite.R.id.my_awesome_toolbar)).getTitle());
    }

    /** All texts in a view tree, one a line. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
