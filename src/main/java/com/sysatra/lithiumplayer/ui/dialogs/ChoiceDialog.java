/*
 * Shows a list of items in a single-choice or multi-choice dialog fragment, built from the
 * arguments stored by newSingleChoice or newMultiChoice. onCreateDialog reads those arguments back
 * and sets up the list and the optional button. onItemClick reports clicks to the listener for the
 * active mode. Single choice reports the index and closes; multi choice flips a per-item checked
 * flag and reports its new value. Listeners are held in fields, not arguments, and the retained
 * instance keeps them across configuration changes.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class ChoiceDialog extends DialogFragment implements AdapterView.OnItemClickListener {
  private DialogInterface.OnClickListener singleChoiceListener;
  private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
  /**
   * Package-private so ChoiceButtonListener can call it when the button is pressed.
   */
  View.OnClickListener buttonListener;

  public ChoiceType choiceType = ChoiceType.SINGLE_CHOICE;

  private ListView listView;
  private String title = "";
  private ArrayList items;

  public String buttonLabel = null;
  /**
   * One flag per item, kept by this class alongside the ListView's own checked state; sized and
   * reset in onCreateDialog.
   */
  private Boolean[] checkedItems = null;

  public ChoiceDialog() {
    // A retained fragment survives configuration changes, so the listener fields set through the
    // setters are not lost even though they are not in the arguments.
    this.setRetainInstance(true);
  }

  public static ChoiceDialog newSingleChoice(ArrayList items, String title, String buttonText) {
    ChoiceDialog dlg = new ChoiceDialog();
    Bundle args = new Bundle();
    args.putSerializable("items", items);
    args.putString("title", title);
    args.putString("buttonLabel", buttonText);
    args.putSerializable("type", ChoiceType.SINGLE_CHOICE);
    dlg.setArguments(args);
    return dlg;
  }

  public static ChoiceDialog newMultiChoice(ArrayList items, String title, String buttonText) {
    ChoiceDialog dlg = new ChoiceDialog();
    Bundle args = new Bundle();
    args.putSerializable("items", items);
    args.putString("title", title);
    args.putString("buttonLabel", buttonText);
    args.putSerializable("type", ChoiceType.MULTI_CHOICE);
    dlg.setArguments(args);
    return dlg;
  }

  public void setSingleChoiceListener(DialogInterface.OnClickListener listener) {
    this.singleChoiceListener = listener;
  }

  public void setMultiChoiceListener(DialogInterface.OnMultiChoiceClickListener listener) {
    this.multiChoiceListener = listener;
  }

  public void setButtonListener(View.OnClickListener listener) {
    this.buttonListener = listener;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {


    title = getArguments().getString("title");
    this.buttonLabel = getArguments().getString("buttonLabel");
    this.items = (ArrayList) getArguments().getSerializable("items");
    this.choiceType = (ChoiceType) getArguments().getSerializable("type");

    // A null item list gives an empty array; each call starts every item unchecked.
    this.checkedItems = new Boolean[this.items == null ? 0 : this.items.size()];
    for (int i = 0; i < this.checkedItems.length; i++) {
      this.checkedItems[i] = false;
    }


    LayoutInflater inflater = LayoutInflater.from(this.getActivity());

    View v = inflater.inflate(R.layout.dialog_list, null);


    this.listView = (ListView) v.findViewById(R.id.list);

    // Single choice uses a plain row layout; multi choice uses one with a check mark.
    ArrayAdapter adapter = new ArrayAdapter(getActivity(),
        choiceType == ChoiceType.SINGLE_CHOICE ? android.R.layout.simple_list_item_1
        : android.R.layout.simple_list_item_multiple_choice,
        items);
    listView.setAdapter(adapter);
    listView.setSelector(R.drawable.selector_list);
    listView.setOnItemClickListener(this);
    listView.setChoiceMode(choiceType == ChoiceType.MULTI_CHOICE ? ListView.CHOICE_MODE_MULTIPLE
                           : ListView.CHOICE_MODE_SINGLE);

    AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(getActivity());
    builder.setTitle(title).setView(v);

    // Without a label no button is added, so only an item click or cancelling closes the dialog.
    if (this.buttonLabel != null) {
      builder.setPositiveButton(this.buttonLabel, new ChoiceButtonListener(this, v));
    }

    return builder.create();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    switch (this.choiceType) {
      case MULTI_CHOICE:
        // Example: tapping item 2 twice reports true, then false, for position 2.
        checkedItems[position] = !checkedItems[position];
        if (multiChoiceListener != null) {
          multiChoiceListener.onClick(getDialog(), position, checkedItems[position]);
        }
        break;
      case SINGLE_CHOICE:
        if (singleChoiceListener != null) {
          singleChoiceListener.onClick(getDialog(), position);
        }
        // Single choice closes after the first click, whether or not a listener is set.
        dismiss();
        break;
    }
  }
}
