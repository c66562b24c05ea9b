/*
 * Button handler for the grid's action mode that opens an AddToPlaylistDialog filled with the
 * selected songs. Like the other selection buttons, it acts only while the fragment is attached,
 * has an adapter and the action mode tag is Boolean.TRUE, and it finishes the action mode in every
 * case.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;

import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.ui.dialogs.AddToPlaylistDialog;

import java.util.ArrayList;

class ShowPlaylistPickerListener implements View.OnClickListener
{
	final LibraryGridFragment fragment;
	final ActionMode actionMode;


	ShowPlaylistPickerListener(LibraryGridFragment fragment, ActionMode actionMode)
	{
		this.fragment = fragment;
		this.actionMode = actionMode;
	}


	@Override
	public void onClick(View v)
	{
		if (fragment.isAdded() && fragment.adapter != null && actionMode.getTag() == Boolean.TRUE)
		{
			ArrayList<MediaItem> tracks = (ArrayList<MediaItem>)
					fragment.adapter.getSelectedSongs();

			if (tracks != null)
			{
				AddToPlaylistDialog dialog = new AddToPlaylistDialog();
				dialog.setTracks(tracks);
				// The dialog is shown through the fragment's own FragmentManager under this tag.
				dialog.show(fragment.getFragmentManager(), "insert_into_playlist_dialog");
			}

			actionMode.finish();
		}

		actionMode.finish();
	}
}
