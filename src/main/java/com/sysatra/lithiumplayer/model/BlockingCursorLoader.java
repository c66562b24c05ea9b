/*
 * Extends the support CursorLoader with a tag naming the kind of load. It delays the background
 * query by polling MediaStoreQueries.isExternalMediaScanned and runs the query only after that
 * call returns false.
 */
package com.sysatra.lithiumplayer.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sysatra.lithiumplayer.loader.LoaderType;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;

public class BlockingCursorLoader extends android.support.v4.content.CursorLoader {
	
	public LoaderType loaderType;
	
	public BlockingCursorLoader(LoaderType loaderType, Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		this.loaderType = loaderType;
	}

	@Override
	public Cursor loadInBackground() {
		// wait until the media store is available before querying
		while (MediaStoreQueries.isExternalMediaScanned(getContext())) {
			// wait needs this object's monitor, and the 200 ms timeout makes each pass behave like
			// a sleep between polls.
			synchronized (this) {
				try {
					this.wait(200);
				} catch (InterruptedException e) {
					// An interrupt is only printed, and the loop keeps polling.
					e.printStackTrace();
				}
			}
		}
		return super.loadInBackground();
	}
}
