/*
 * Lists every equalizer preset by name, returns the tapped one to the target fragment through
 * onActivityResult, then closes. The preset list is read once in onCreateDialog, and its order
 * fixes the row order, so a clicked position indexes the same preset. With no target fragment set,
 * a tap only closes the dialog.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.equalizer.EqualizerManager;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class PresetPickerDialog extends DialogFragment implements AdapterView.OnItemClickListener {

  /**
   * Result extra key; its value is the chosen preset's timestamp.
   */
  public static final String KEY_PRESET_ID = PresetPickerDialog.class.getSimpleName()
      + ".key_preset_id";

  private ArrayList presets;
  private ListView listView;

  private String title = "";

  public PresetPickerDialog() {
    this.setRetainInstance(true);
  }

  public static PresetPickerDialog newInstance(String title) {
    PresetPickerDialog dlg = new PresetPickerDialog();
    Bundle args = new Bundle();
    args.putString("title", title);
    dlg.setArguments(args);
    return dlg;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    LayoutInflater inflater = LayoutInflater.from(this.getActivity());

    View v = inflater.inflate(R.layout.dialog_list, null);
    title = getArguments().getString("title");

    presets = EqualizerManager.getInstance().getAllPresets();

    listView = (ListView) v.findViewById(R.id.list);
    listView.setSelector(R.drawable.selector_list);
    // names[i] is filled in iteration order, so row i shows presets.get(i).
    String[] names = new String[presets.size()];
    int i = 0;
    for (Object p : presets) {
      names[i] = ((EqualizerPreset) p).getName();
      i++;
    }
    listView.setAdapter(new ArrayAdapter(this.getActivity(), android.R.layout.simple_list_item_1,
        names));
    listView.setOnItemClickListener(this);


    // The only button, labelled OK, closes the dialog without choosing a preset.
    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity()).setTitle(title)
        .setNegativeButton(android.R.string.ok, new DismissClickListener(this)).setView(v);
    return builder.create();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    if (this.getTargetFragment() != null) {
      Intent data = new Intent();
      // The result carries every argument, such as the title, plus the preset's timestamp.
      data.putExtras(this.getArguments());
      data.putExtra(KEY_PRESET_ID, ((EqualizerPreset) presets.get(position)).getTimestamp());

      // The target receives request code 6475 and must match on it to tell this result apart from
      // others.
      this.getTargetFragment().onActivityResult(6475, Activity.RESULT_OK, data);
    }
    this.dismiss();
  }

}
