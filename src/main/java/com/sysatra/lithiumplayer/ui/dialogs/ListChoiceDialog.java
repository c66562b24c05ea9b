/*
 * Shows a list of items in a MaterialDialog. In single-choice mode the first tap closes it; in
 * multi-choice mode taps toggle check marks. newInstance packs the items, title and button label
 * into the arguments, and onCreateDialog reads them back, so the dialog can be rebuilt from its
 * arguments alone. The listeners are plain fields set by the caller. Row taps go to onItemClick,
 * and the optional positive button goes through ListChoiceCallback to clickListener.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class ListChoiceDialog extends DialogFragment implements AdapterView.OnItemClickListener {
	private String title = "";
	/**
	 * Overwritten from the arguments in onCreateDialog, so setting this or buttonLabel directly
	 * before showing has no effect.
	 */
	public ChoiceMode mode = ChoiceMode.SINGLE_CHOICE;
	public String buttonLabel = null;
	private ArrayList items;
	private ListView listView;
	/**
	 * One flag per item, all false when the dialog is built. Only multi-choice taps change them.
	 */
	private Boolean[] checkedItems = null;
	private DialogInterface.OnClickListener singleChoiceListener;
	private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
	View.OnClickListener clickListener;

	public ListChoiceDialog() {
		super();
		setRetainInstance(true);
	}

	public static ListChoiceDialog newInstance(ArrayList items, String title,
	                                           String buttonLabel) {
		ListChoiceDialog f = new ListChoiceDialog();
		Bundle args = new Bundle();
		args.putSerializable("items", items);
		args.putString("title", title);
		args.putString("buttonLabel", buttonLabel);
		// Always single choice, so a row tap reports its position and closes the dialog.
		args.putSerializable("type", ChoiceMode.SINGLE_CHOICE);
		f.setArguments(args);
		return f;
	}

	public void setSingleChoiceListener(DialogInterface.OnClickListener singleChoiceListener) {
		this.singleChoiceListener = singleChoiceListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		title = getArguments().getString("title");
		buttonLabel = getArguments().getString("buttonLabel");
		items = (ArrayList) getArguments().getSerializable("items");
		mode = (ChoiceMode) getArguments().getSerializable("type");

		// A missing item list gives zero flags.
		checkedItems = new Boolean[items == null ? 0 : items.size()];
		for (int i = 0; i < checkedItems.length; i++) {
			checkedItems[i] = false;
		}

		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list, null);
		listView = (ListView) v.findViewById(R.id.list);
		// Single choice uses a plain row; multi choice uses the built-in row with a check mark.
		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				mode == ChoiceMode.SINGLE_CHOICE ? android.R.layout.simple_list_item_1
						: android.R.layout.simple_list_item_multiple_choice, items);
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.selector_list);
		listView.setOnItemClickListener(this);
		// The ListView's choice mode follows the same setting, so in multi-choice mode the
		// checkable rows draw their own check marks.
		listView.setChoiceMode(mode == ChoiceMode.MULTI_CHOICE ? ListView.CHOICE_MODE_MULTIPLE
				: ListView.CHOICE_MODE_SINGLE);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

		builder.backgroundColor(this.getResources().getColor(R.color.dialog_background_color)).title(title).customView(v, false)
				.titleColor(Color.WHITE);

		// Without a label there is no button and no callback, so clickListener is never called.
		if (buttonLabel != null) {
			builder.positiveText(buttonLabel).callback(new ListChoiceCallback(this, v));
		}

		return builder.build();
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v,
	                        int position, long id) {

		switch (mode) {
			case MULTI_CHOICE:
				// These flags are kept apart from the ListView's own checked state and reported to
				// the listener. A second tap on row 2 flips it back to false.
				checkedItems[position] = !checkedItems[position];
				if (multiChoiceListener != null) {
					multiChoiceListener.onClick(getDialog(), position, checkedItems[position]);
				}
				break;
			case SINGLE_CHOICE:
				// The listener gets the position before the dialog closes. With no listener, the
				// tap only closes the dialog.
				if (singleChoiceListener != null) {
					singleChoiceListener.onClick(getDialog(), position);
				}
				dismiss();
				break;
		}
	}

}
