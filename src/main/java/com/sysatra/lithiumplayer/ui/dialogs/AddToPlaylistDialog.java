/*
 * Lets the user put a held list of tracks into a playlist in one of three ways: tapping the
 * remembered last playlist, tapping an entry in a list of all playlists loaded in the background,
 * or typing a name for a new playlist. setTracks has to be called before any of these paths runs,
 * since each one reads the tracks field. onCreateDialog starts the loader, and its result arrives
 * in onLoadFinished, which fills the list and hands row taps to PlaylistItemClickListener.
 * setRetainInstance keeps this instance, and so its tracks, across activity recreation.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysatra.lithiumplayer.loader.LoaderFactory;
import com.sysatra.lithiumplayer.loader.LoaderType;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Playlist;
import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class AddToPlaylistDialog extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks, TextView.OnEditorActionListener {

	MediaCollection playlistList;
	
	private EditText nameInput;
	public AddToPlaylistDialog() {
		setRetainInstance(true);
	}
	
	 /**
	  * Built from NewPlaylistDialog's class name, not this class's, so it has the same value as
	  * NewPlaylistDialog.playlistKey.
	  */
	 public static final String trackListKey = NewPlaylistDialog.class.getSimpleName()+".key_track_list";
	     
         @Override
         public Loader onCreateLoader(int id, Bundle args) {
             // The loader id and args are ignored. The loader always queries all playlists and
             // gets this fragment's arguments.
             return LoaderFactory.create(getActivity(), LoaderType.ALL_PLAYLISTS, getArguments());         
     }

     @Override
     public void onLoaderReset(Loader loader) {
     }


     /**
      * Runs on each load result. It hides the progress bar first, so a null or closed cursor, or
      * zero playlists, still removes the spinner while leaving the list untouched.
      */
     public void showPlaylists(Loader loader, Cursor data) {

         	View v = getDialog().findViewById(R.id.progressBar1);
     		v.setVisibility(View.INVISIBLE);
     	ListView lv = (ListView) getDialog().findViewById(R.id.list);
     	
     	    if (data==null || data.isClosed()) {
     	return;
     }
     		
     		playlistList = MediaCollection.fromCursor(data, MediaType.PLAYLIST);
 	    
 	    if (playlistList == null || playlistList.getItems().size() <=0) {

	        return;
	    }


     		// Names are copied in cursor order, so a row position matches
     		// playlistList.getItem(position) in PlaylistItemClickListener.
     		String[] items= new String[playlistList.getItems().size()];
         	int count = 0;
         	for (Object item : playlistList.getItems()) {
         		items[count] = ((Playlist) item).getDisplayName();
         		count++;
         	}

     		 ArrayAdapter<String> adapter =
     	                new ArrayAdapter<String>(getActivity(),
     	                            android.R.layout.simple_list_item_1, items);

     	
     		lv.setAdapter(adapter);
     		lv.setSelector(R.drawable.selector_list);
     		lv.setOnItemClickListener(new PlaylistItemClickListener(this));

     		v.setVisibility(View.INVISIBLE);
     		lv.setVisibility(View.VISIBLE);

     }
	 
     @Override
     public void onLoadFinished(Loader loader, Object data) {        

         showPlaylists (loader, (Cursor) data);
     }

	
	/**
	 * Tracks to add. Set by setTracks before the dialog is used; the shortcut row, the list rows
	 * and the new-name path all read it.
	 */
	ArrayList tracks;
	
	public void setTracks(ArrayList tracks) {
		this.tracks = tracks;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Starting the loader here lets its result arrive after onCreateView has built the list.
		// initLoader reuses a running loader with the same id instead of restarting it.
		Dialog d = super.onCreateDialog(savedInstanceState);

		
		// loader id of the playlist list
		getLoaderManager().initLoader(92321, null, this);

		
		return d;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View v = inflater.inflate(R.layout.dialog_add_to_playlist, container, false);
	

		 nameInput = (EditText) v.findViewById(R.id.editText1);
		
		getDialog().setTitle(getString(R.string.title_add_to_playlist_dialog));
		nameInput.setOnEditorActionListener(this);
		nameInput.setHintTextColor(inflater.getContext().getResources().getColor(R.color.abc_secondary_text_material_dark));
		TextView lastPlaylistView = (TextView) v.findViewById(R.id.textView1);
		// A stored id above zero means a playlist was used before. Otherwise the shortcut row and
		// its bottom border are hidden.
		long id = PlaylistUtils.getLastPlaylistId();
		if (id>0) {
		String name = PlaylistUtils.getLastPlaylistName();
		lastPlaylistView.setText(name);
		lastPlaylistView.setOnClickListener(new AddToPlaylistClickListener(this, id, name));
		} else {
			lastPlaylistView.setVisibility(View.GONE);
			v.findViewById(R.id.border_bottom).setVisibility(View.GONE);
		}
		return v;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	
		// Only the keyboard's Done action creates a playlist. Other actions return false, so the
		// editor handles them itself.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
	
			String name = nameInput.getText().toString();
			// An empty name falls back to a date text built from the current time.
			if (TextUtils.isEmpty(name)) {
				name = TextFormatter.formatDate(System.currentTimeMillis());
			}
			
			
			// An id above zero means success. Only then is the new playlist remembered as the last
			// one, so the shortcut row offers it next time.
			long id = PlaylistUtils.createPlaylistWithTracks(getActivity(), name, tracks);
			if (id>0) {
				PlaylistUtils.setLastPlaylistId(id);
				PlaylistUtils.setLastPlaylistName(name);

				Toast.makeText(getActivity(), getString(R.string.playlist_created_success, name), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.playlist_create_error, name), Toast.LENGTH_SHORT).show();
			
			}
			
			// Closes on failure as well. Returning true marks the Done action as handled.
			dismiss();
			return true;
		}
		return false;
	}
	

	
	
}
