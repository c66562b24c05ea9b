/*
 * Shows the sort choices from the sort_playlist_options array in a plain list and hands each click
 * to SortOptionClickListener.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sysatra.lithiumplayerlite.R;

public class SortOptionsDialog extends DialogFragment {
  public static final String KEY_TRACK_LIST = NewPlaylistDialog.class.getSimpleName()
      + ".key_track_list";

  /**
   * Package-private; SortOptionClickListener reads it and clears it after a click.
   */
  SortListener sortListener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ListView v = new ListView(inflater.getContext());
    // getDialog() is null unless the fragment is shown as a dialog, so it must be opened with
    // show(), not added as an embedded view.
    getDialog().setTitle(getString(R.string.sort_playlist));
    v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    v.setAdapter(new ArrayAdapter(inflater.getContext(), android.R.layout.simple_list_item_1,
        getResources().getStringArray(R.array.sort_playlist_options)));
    v.setOnItemClickListener(new SortOptionClickListener(this));
    return v;
  }
}
