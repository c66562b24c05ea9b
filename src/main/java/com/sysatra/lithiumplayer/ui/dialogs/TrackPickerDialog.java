/*
 * Lists the tracks passed to newInstance. On a tap, it replaces the playback queue with that whole
 * list and starts playback at the tapped position before closing. The track list travels in the
 * arguments, so onCreateDialog and onItemClick each read it back from there.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayer.adapters.TrackPickerAdapter;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class TrackPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {
  public static final String KEY_TRACK_LIST = NewPlaylistDialog.class.getSimpleName()
      + ".key_track_list";

  public static TrackPickerDialog newInstance(ArrayList tracks, String title) {
    TrackPickerDialog dlg = new TrackPickerDialog();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putSerializable("tracks", tracks);
    dlg.setArguments(args);
    return dlg;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    LayoutInflater inflater = LayoutInflater.from(this.getActivity());

    View v = inflater.inflate(R.layout.dialog_pick_track, null);
    ListView listView = (ListView) v.findViewById(R.id.list);

    ArrayList tracks = (ArrayList) getArguments().getSerializable("tracks");
    String title = getArguments().getString("title");

    // onItemClick uses the row position as the index into this same list once the list is in the
    // queue.
    listView.setAdapter(new TrackPickerAdapter(this.getActivity(), tracks));
    listView.setSelector(R.drawable.selector_list);
    listView.setOnItemClickListener(this);

    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity()).setTitle(title).setView(v);
    return builder.create();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    ArrayList tracks = (ArrayList) getArguments().getSerializable("tracks");
    // The queue is replaced before playAt, since the position refers to the new list.
    PlaybackQueue.getInstance().replaceWith(tracks, true);
    PlaybackQueue.getInstance().playAt(position);
    this.dismiss();
  }

}
