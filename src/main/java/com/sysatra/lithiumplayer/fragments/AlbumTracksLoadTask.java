/*
 * Collects every track on the album of the service's current track off the main thread, then hands
 * the list to the listener on the main thread. doInBackground delegates to loadTracks and
 * onPostExecute delegates to deliverTracks, so the delivered list is never null but may be empty.
 */
package com.sysatra.lithiumplayer.fragments;

import android.database.Cursor;
import android.os.AsyncTask;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.services.LithiumMusicService;

import java.util.ArrayList;

/**
 * Loads the tracks of the current track's album in the background.
 */
class AlbumTracksLoadTask extends AsyncTask<Void,Void,ArrayList<Track>> {
	private OnTracksLoadedListener listener;
		
	public AlbumTracksLoadTask(OnTracksLoadedListener listener) {
		this.listener = listener;
	}

	protected ArrayList<Track> loadTracks(Void...params) {
		ArrayList<Track> toReturn = new ArrayList<Track>();
		
		// An empty list is returned without any query when nothing is playing or no listener would
		// receive the result.
		if (LithiumMusicService.currentTrack == null || listener == null)
			return toReturn;
		
		long albumId = LithiumMusicService.currentTrack.getAlbumId();
		// A negative album id means there is no album to look up, so the list stays empty.
		if (albumId < 0)
			return toReturn;
		
		Cursor cursor = MediaStoreQueries.getAlbumTracks(MainApp.getInstance(), albumId);
		try {
			if (cursor == null) return toReturn;
			// moveToFirst returns false on an empty cursor, so the do-while loop runs only when
			// there is at least one row.
			if (cursor.moveToFirst()) {
				do {
					toReturn.add(Track.fromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) { } finally {
			// Closing in finally releases the cursor even when reading a row throws partway
			// through.
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return toReturn;
	}
	
	protected void deliverTracks(ArrayList<Track> result) {
		if (listener != null)
			listener.onTracksLoaded(result);
	}

	@Override
	protected ArrayList<Track> doInBackground(Void... params) {
		return loadTracks(params);
	}
	
	@Override
	protected void onPostExecute(ArrayList<Track> result) {
		deliverTracks(result);
	}
}
