/*
 * Builds, in the background, a map from each track's audio id to its genre id by querying
 * MediaStore for all genres and then for each genre's tracks. When done, it hands the map to the
 * EqMappingManager singleton. A track listed under several genres ends up with the genre queried
 * last.
 */
package com.sysatra.lithiumplayer.equalizer;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.sysatra.lithiumplayer.model.Genre;
import com.sysatra.lithiumplayer.model.MediaCollection;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;

import java.util.HashMap;
import java.util.List;

class GenreMappingTask extends AsyncTask {

	private Context context;
	final EqMappingManager manager;

	public GenreMappingTask(EqMappingManager eqMappingManager, Context context) {
		super();
		this.manager = eqMappingManager;
		this.context = context;
	}

	@SuppressLint("UseSparseArrays")
	protected HashMap queryGenreTracks(Void...params) {
		HashMap result = new HashMap();
		ContentResolver cr = context.getContentResolver();
		String[] genreProjection = { MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID };
		MediaCollection genres = MediaCollection.fromCursor(	cr.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreProjection, null, null, null),
																MediaType.GENRE);

		for (Genre genre : (List<Genre>) genres.getItems()) {
			MediaCollection tracks = MediaCollection.fromCursor(MediaStoreQueries.getGenreTracks(context, genre.getId()), MediaType.TRACK);
			for (Track track : (List<Track>) tracks.getItems()) {
				result.put(track.getAudioId(), genre.getId());
			}
		}
		return result;
	}

	public void onTrackGenresLoaded(HashMap result) {
		// Runs from onPostExecute on the main thread, so the table is replaced only once it is
		// complete.
		EqMappingManager.getInstance().setTrackGenres(result);
	}

	@Override
	@SuppressLint("UseSparseArrays")
	protected Object doInBackground(Object[] params) {
		return queryGenreTracks((Void[]) params);
	}

	@Override
	public void onPostExecute(Object result) {
		onTrackGenresLoaded((HashMap) result);
	}
}
