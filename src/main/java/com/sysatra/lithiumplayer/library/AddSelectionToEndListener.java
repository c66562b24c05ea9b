/*
 * Button handler for the grid's action mode that appends the selected songs to the playback queue
 * with addAll and confirms with a toast. Like the other selection buttons, it runs only while the
 * fragment is attached, its adapter exists and the action mode tag is Boolean.TRUE, and it
 * finishes the action mode whatever happens.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class AddSelectionToEndListener implements View.OnClickListener
{
	final LibraryGridFragment fragment;
	final ActionMode actionMode;


	AddSelectionToEndListener(LibraryGridFragment fragment, ActionMode actionMode)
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
				// No result is checked here, so the confirmation toast appears for any non-null
				// list, even an empty one.
				PlaybackQueue.getInstance().addAll(tracks);

				Toast.makeText(fragment.getActivity(), tracks.size() > 1 ? fragment.getString(
						R.string.n_tracks_added_to_playlist, tracks.size()) : fragment
						.getString(R.string.track_added_to_playlist), Toast.LENGTH_LONG).show();
			}

			actionMode.finish();
		}

		actionMode.finish();
	}
}
