/*
 * Button handler for the grid's action mode that inserts the selected songs into the playback
 * queue, starts playing the first of them and confirms with a toast. It runs only while the
 * fragment is attached, has an adapter and the action mode tag is Boolean.TRUE, and it finishes
 * the action mode in every case.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.model.MediaItem;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class InsertSelectionAndPlayListener implements View.OnClickListener
{
	final LibraryGridFragment fragment;
	final ActionMode actionMode;


	InsertSelectionAndPlayListener(LibraryGridFragment fragment, ActionMode actionMode)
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
				PlaybackQueue.getInstance().insertTracks(tracks);
				// The start index is the queue position after insertion minus the inserted count,
				// e.g. a reported position of 7 with 3 inserted tracks starts playback at 4.
				PlaybackQueue.getInstance().playAt(PlaybackQueue.getPosition() - tracks.size());

				Toast.makeText(fragment.getActivity(), tracks.size() > 1 ? fragment.getString(
						R.string.n_tracks_added_to_playlist, tracks.size()) : fragment
						.getString(R.string.track_added_to_playlist), Toast.LENGTH_LONG).show();
			}

			actionMode.finish();
		}

		actionMode.finish();
	}
}
