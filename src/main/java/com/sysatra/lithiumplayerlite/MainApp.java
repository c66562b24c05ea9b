/*
 * Keeps a process-wide instance, set in onCreate, and a thumbnail cache sized to one eighth of the
 * memory class; loadThumbnail tags an ImageView with its id and requests a 150x150 load, and
 * onLowMemory empties the cache.
 */
package com.sysatra.lithiumplayerlite;

import android.app.ActivityManager;
import android.app.Application;
import android.widget.ImageView;

public class MainApp extends Application {
	private static MainApp instance;
	private ThumbnailCache cache;
	
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static MainApp getInstance() {
		return instance;
	}
	
	
	public final void loadThumbnail(final ImageView imageView, final long id) {
		imageView.setTag(id);
		cache.load(id, 150, 150, imageView);
	}
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		instance = this;
		
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		//Set cache size to 1/8 of the app's memory class.
		cache = new ThumbnailCache( activityManager.getMemoryClass() / 8 );
	}
	
	
	@Override
	public void onLowMemory() {
		cache.clear();
	}
}
