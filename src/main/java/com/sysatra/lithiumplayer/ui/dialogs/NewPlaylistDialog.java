/*
 * Asks for a name and, when the keyboard's Done action fires, creates a playlist from the track
 * list stored in the arguments under playlistKey. onCreateDialog focuses the name field and
 * onActivityCreated asks for the soft keyboard, so typing can start at once. After the attempt,
 * whatever its outcome, every PreservedFragment in the fragment manager is switched to its
 * playlists tab and the dialog closes.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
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
import com.sysatra.lithiumplayer.group.LibraryTab;
import com.sysatra.lithiumplayer.group.PreservedFragment;
import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class NewPlaylistDialog extends android.support.v4.app.DialogFragment implements TextView.OnEditorActionListener {
	 /**
	  * Same value as AddToPlaylistDialog.trackListKey, since both are built from this class's
	  * name.
	  */
	 public static final String playlistKey = NewPlaylistDialog.class.getSimpleName()+".key_track_list";
	private ProgressBar progressBar;
	private EditText nameInput;
	public NewPlaylistDialog() {
		setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_new_playlist, null);

		nameInput = (EditText) v.findViewById(R.id.txt_your_name);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		nameInput.requestFocus();
		nameInput.setOnEditorActionListener(this);
		return new AlertDialogWrapper.Builder(getActivity()).setTitle(R.string.new_playlist).setView(v).create();
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			ArrayList tracks = (ArrayList) getArguments().getSerializable(playlistKey);
			String name = nameInput.getText().toString();
			// An empty name becomes a date text built from the current time.
			if (TextUtils.isEmpty(name)) {
				name = TextFormatter.formatDate(System.currentTimeMillis());
			}
			
			// Without tracks, no playlist is created and only a message is shown.
			if (tracks!=null) {
				progressBar.setVisibility(View.VISIBLE);
				long id = PlaylistUtils.createPlaylistWithTracks(getActivity(), name, tracks);
				// A positive id means the playlist was created.
				if (id>0) {
					Toast.makeText(getActivity(),
							getString(R.string.playlist_created_success, name),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.playlist_create_error, name),
							Toast.LENGTH_SHORT).show();
				}
				
				
			} else {
				
					Toast.makeText(getActivity(),
							getString(R.string.playlist_no_tracks_to_add),
							Toast.LENGTH_SHORT).show();
			
			}
			

			FragmentManager fm = getFragmentManager();

			// Either value may be null, so both are checked. With no fragments, no tab changes.
			if(fm!=null && fm.getFragments()!=null) {
				for (Fragment f : fm.getFragments()){
					// Each preserved fragment is told to show playlists, whether or not the
					// creation succeeded.
					if(f instanceof PreservedFragment) {
						((PreservedFragment) f).showTab(LibraryTab.PLAYLISTS);
					}
				}
			}
			progressBar.setVisibility(View.GONE);
			dismiss();
			// True marks the Done action as handled. Any other action returns false.
			return true;
		}
		return false;
	}
	
	
}
