/*
 * Handles a tap on the dialog's last-used-playlist row. It adds the dialog's tracks to a fixed
 * playlist id, shows a toast whose wording depends on the outcome and on the track count, and then
 * always closes the dialog.
 */
package com.sysatra.lithiumplayer.ui.dialogs;

import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.playback.PlaylistUtils;
import com.sysatra.lithiumplayerlite.R;

class AddToPlaylistClickListener implements View.OnClickListener {

	
	final AddToPlaylistDialog dialog;
	final long id;
	final String name;
	
	AddToPlaylistClickListener (AddToPlaylistDialog dialog, long id, String name) {
		this.dialog = dialog;
		this.name = name;
		this.id = id;
	}

	@Override
	public void onClick(View v) {
		if (PlaylistUtils.addTracksToPlaylist(dialog.getActivity(), id, dialog.tracks)) {
			
			// More than one track picks the plural message with the count, so 3 tracks shows the
			// number 3. One track, or none, uses the single-track message.
			if (dialog.tracks.size()>1) {
			Toast.makeText(dialog.getActivity(), dialog.getString(R.string.playlist_add_success, dialog.tracks.size(), name), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(dialog.getActivity(), dialog.getString(R.string.playlist_add_single_success,name), Toast.LENGTH_LONG).show();
					
			}
		} else {
			Toast.makeText(dialog.getActivity(), dialog.getString(R.string.playlist_add_error,name), Toast.LENGTH_SHORT).show();
		}
				
					dialog.dismiss();
				
		
	}

}
