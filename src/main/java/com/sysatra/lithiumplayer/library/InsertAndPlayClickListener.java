/*
 * Handles the insert-and-play button of a library list's action mode. The selected tracks are
 * inserted into the shared PlaybackQueue, playback starts at the queue position less the number
 * inserted, a toast reports the count and the action mode ends.
 */
package com.sysatra.lithiumplayer.library;

import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.Toast;

import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

class InsertAndPlayClickListener implements View.OnClickListener {
    
    final LibraryListFragment owner;
    final ActionMode actionMode;
    
    InsertAndPlayClickListener(LibraryListFragment ref, ActionMode mode) {
        owner = ref;
        actionMode = mode;
    }

    @Override
    public void onClick(View v) {
        boolean active = owner.isAdded() && owner.adapter != null && actionMode.getTag() == Boolean.TRUE;
        ArrayList<Track> selection;
        if (active) {
            selection = (ArrayList<Track>) owner.adapter.getSelectedSongs();
            if (selection != null) {
                PlaybackQueue.getInstance().insertTracks(selection);
                // Steps back from the queue's static position by the number of inserted tracks:
                // with position 7 and 3 tracks inserted, playAt receives 4.
                int newPos = PlaybackQueue.getPosition() - selection.size();
                PlaybackQueue.getInstance().playAt(newPos);
                String msg = selection.size() > 1 ? owner.getString(R.string.n_tracks_added_to_playlist, selection.size()) : owner.getString(R.string.track_added_to_playlist);
                Toast.makeText(owner.getActivity(), msg, Toast.LENGTH_LONG).show();
            }
            actionMode.finish();
        }
        // Ends the mode even when the guard failed.
        actionMode.finish();
    }
}
