/*
 * Handles a tap on a row of AddToPlaylistDialog's playlist list. It remembers that playlist as the
 * last one, adds the dialog's tracks to it, reports the outcome in a toast and closes the dialog.
 * It relies on the rows being in the same order as playlistList.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sysatra.lithiumplayer.model.Playlist;
import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayerlite.R;

class PlaylistItemClickListener implements AdapterView.OnItemClickListener {

	final AddToPlaylistDialog dialog;
	PlaylistItemClickListener(AddToPlaylistDialog dialog) {
		this.dialog = dialog;
	}
	
		@Override
		public void onItemClick(AdapterView<?> a, View v,
				int position, long id) {
			Playlist playlist = (Playlist) dialog.playlistList.getItem(position);
			// Remembered before the add, so this playlist becomes the shortcut even if adding
			// fails.
			PlaylistUtils.setLastPlaylistId(playlist.getEffectiveId());
			PlaylistUtils.setLastPlaylistName(playlist.getDisplayName());
			
			if (PlaylistUtils.addTracksToPlaylist(dialog.getActivity(), playlist.getEffectiveId(), dialog.tracks)) {
				
				// Counts above one use the plural message with the count; one or zero uses the
				// single-track message.
				if (dialog.tracks.size()>1) {
				Toast.makeText(dialog.getActivity(), dialog.getString(R.string.playlist_add_success, dialog.tracks.size(), playlist.getDisplayName()), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(dialog.getActivity(), dialog.getString(R.string.playlist_add_single_success,playlist.getDisplayName()), Toast.LENGTH_LONG).show();
						
				}
			} else {
				Toast.makeText(dialog.getActivity(), dialog.getString(R.string.playlist_add_error,playlist.getDisplayName()), Toast.LENGTH_SHORT).show();
			}
					
						// Closes on success and failure alike.
						dialog.dismiss();
					
			
		
	}
}
