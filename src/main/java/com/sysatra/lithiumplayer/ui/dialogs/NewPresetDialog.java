/*
 * Asks for a name and, when the keyboard's Done action fires, saves a copy of the equalizer preset
 * from the arguments as a new user preset. On success the target fragment, if one was set, is
 * notified through onActivityResult with RESULT_OK. The dialog closes after every Done action,
 * whether the save worked or not.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.sysatra.lithiumplayer.model.EqualizerPreset;
import com.sysatra.lithiumplayer.equalizer.EqualizerManager;
import com.sysatra.lithiumplayerlite.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NewPresetDialog extends android.support.v4.app.DialogFragment implements TextView.OnEditorActionListener {
	 /**
	  * Key under which the caller stores a Serializable EqualizerPreset.
	  */
	 public static final String presetKey = NewPresetDialog.class.getSimpleName()+".key_preset";
	private ProgressBar progressBar;
	private EditText nameInput;
	public NewPresetDialog() {
		setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Shares the new-playlist layout; only the hint and the title differ.
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_playlist, null);

		nameInput = (EditText) v.findViewById(R.id.txt_your_name);
		nameInput.setHint(R.string.eq_new_preset_hint);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		nameInput.requestFocus();
		nameInput.setOnEditorActionListener(this);
		return new AlertDialogWrapper.Builder(getActivity()).setTitle(R.string.eq_new_preset).setView(v).create();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			// The argument is copied first, so the rename below touches only the copy. A missing
			// preset gives null.
			EqualizerPreset preset = copyOf((EqualizerPreset) getArguments().getSerializable(presetKey));
			String name = nameInput.getText().toString();
			// Without a preset, nothing is saved and no message is shown, but the dialog still
			// closes.
			if (preset!=null) {
				progressBar.setVisibility(View.VISIBLE);
				preset.setName(name);

				// An empty name is passed on as is. The returned name, not the typed one, goes
				// into the toast.
				name = EqualizerManager.getInstance().addUserPreset(preset);
				// A null result means the preset was not added.
				if (name!=null) {
					Toast.makeText(getActivity(),
							getString(R.string.eq_created_new_preset, name),
							Toast.LENGTH_SHORT).show();
					if (getTargetFragment()!=null) {
						// The request code given with setTargetFragment comes back with RESULT_OK,
						// and the activity's own intent is passed as the data.
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.eq_error_creating_new_preset),
							Toast.LENGTH_SHORT).show();
				}


			} 
			progressBar.setVisibility(View.GONE);
			dismiss();
			return true;
		}
		return false;
	}
	
	/**
	 * The saved preset is a copy with its own id, so the active preset (maybe a built-in one) keeps
	 * its name and later slider moves don't change the saved one. Null stays null.
	 */
	private static EqualizerPreset copyOf(EqualizerPreset preset) {
		if (preset == null) {
			return null;
		}
		// A round trip through Java serialization copies nested objects too, so nothing is shared
		// with the original.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(preset);
			out.close();
			EqualizerPreset copy = (EqualizerPreset) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
			// Set after reading, so the copy does not carry the original's timestamp.
			copy.setTimestamp(System.currentTimeMillis());
			return copy;
		} catch (IOException e) {
			// A non-serializable field inside the preset surfaces as NotSerializableException,
			// which is an IOException, and is rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
