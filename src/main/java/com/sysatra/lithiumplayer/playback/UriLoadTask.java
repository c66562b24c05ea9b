/*
 * Turns URIs into Tracks on a background thread, then starts playing them. resolveUris makes a
 * bare Track holding the URI for http, https and ftp schemes, expands a local directory into its
 * files that pass AudioFileFilter, and looks up other paths through
 * MediaStoreQueries.getTrackFromUri, skipping lookups that yield null. onPostExecute hands the
 * list to playResults, which inserts and plays a single track or replaces the queue with several,
 * then opens PagerActivity when started from LauncherActivity.
 */
package com.sysatra.lithiumplayer.playback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.sysatra.lithiumplayer.activities.LauncherActivity;
import com.sysatra.lithiumplayer.activities.PagerActivity;
import com.sysatra.lithiumplayer.loader.AudioFileFilter;
import com.sysatra.lithiumplayer.model.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class UriLoadTask extends AsyncTask<Uri, Integer, ArrayList> {

	private int startPosition = 0;
	private Context context;
	private Uri currentUri = null;

	public UriLoadTask(Context context, int startPosition) {
		super();
		this.context = context;
		// A negative start position becomes 0.
		this.startPosition = Math.max(0, startPosition);
	}

	protected ArrayList resolveUris(Uri... uris) {		
		ArrayList result = null;
		
		if (uris != null &&
				uris.length > 0) {

			result = new ArrayList();

			for (int i = 0; i < uris.length; i++) {
				currentUri = uris[i];
				if (currentUri != null) {
					String scheme = currentUri.getScheme();
					if (scheme == null) {
						scheme = "";
					} else {	
						// A fixed locale makes the match case-insensitive, so a scheme such as
						// Http still counts as remote.
						scheme = scheme.toUpperCase(Locale.ENGLISH);
					}
					if ("HTTP".equals(scheme) ||
							"FTP".equals(scheme) ||
							"HTTPS".equals(scheme)) {
						Track track = new Track();
						track.setUri(currentUri);
						result.add(track);
					} else {
						if (currentUri.getPath() != null) {
							File location = new File(currentUri.getPath());
							if (location.isDirectory()) {
								File[] children = location.listFiles(new AudioFileFilter());
								if (children != null) {
									for (File child : children) {
										Uri childUri = Uri.fromFile(child);
										if (childUri != null) {
											Track track = MediaStoreQueries.getTrackFromUri(context, childUri);
											if (track != null) {
												result.add(track);
											}
										}
									}
								}									
							} else {
								Track track = MediaStoreQueries.getTrackFromUri(context, currentUri);
								if (track != null) {
									result.add(track);
								}
							}
						}
					}
				}
			}			
		}
		return result;
	}

	public void playResults(ArrayList result) {
		// A folder without any known track leaves the queue as it is.
		if (result != null && !result.isEmpty()) {
			if (result.size() == 1) {
				// insertTracks puts the track at the current position p and moves the position to
				// p+1, so playing position minus one hits it; with p 3, index 3 plays.
				PlaybackQueue.getInstance().insertTracks(result);
				// play the track that was just inserted
				PlaybackQueue.getInstance().playAt(
						Math.max(0, PlaybackQueue.getPosition() -1));
			} else { // if count != 1
				PlaybackQueue.getInstance().replaceWith(result, true);
				// startPosition is capped at the last index: startPosition 10 with 4 tracks plays
				// index 3.
				PlaybackQueue.getInstance().playAt(
						Math.min(startPosition,	PlaybackQueue.getInstance().size() - 1));
			}
		}
		if (context instanceof LauncherActivity) {
			Intent pagerIntent = new Intent(context, PagerActivity.class);
			pagerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(pagerIntent);			
		}
	}

	@Override
	protected ArrayList doInBackground(Uri... params) {
		return resolveUris(params);
	}
	
	@Override
	public void onPostExecute(ArrayList results) {
		playResults(results);
	}
}
