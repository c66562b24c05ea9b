package com.sysatra.lithiumplayer.util;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.Prediction;
import android.text.TextUtils;
import android.widget.Toast;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ui.gestures.GestureItem;
import com.sysatra.lithiumplayerlite.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Singleton wrapper around a gesture library stored in the app's external cache directory.
 */
public class GestureManager {

	/**
	 * Minimum gesture length
	 */
	public static int minLength;
	
	/**
	 * Instance
	 */
	private static GestureManager instance;
	
	/**
	 * Gesture library
	 */
	private GestureLibrary library;
	
	/**
	 * Gesture file folder
	 */
	private final String gestureDir;

	/**
	 * Gesture file name
	 */
	private final String fileName;
	
	/**
	 * Singleton instance
	 */
	public GestureManager() {
		this.gestureDir = MainApp.getInstance().getExternalCacheDir() + "/gestures/";
		this.fileName = "gestures.dat";
		
		minLength = MainApp.getInstance().getResources()
				.getInteger(R.integer.gesture_min_length);
		
		// The file may not exist yet. In that case load leaves the library empty until the first
		// save.
		this.library = GestureLibraries.fromFile(new File(this.gestureDir + this.fileName));
		
		if(this.library != null)
			this.library.load();
	}
	
	/**
	 * Get the singleton instance
	 * 
	 * @return instance
	 */
	public static GestureManager getInstance() {
		// Lazy and unsynchronized, so the first call should come from a single thread.
		return instance == null ? instance = new GestureManager() : instance;
	}
		
	/**
	 * Parse the given type-string to enum
	 * 
	 * @param type type as string
	 * @return enum
	 */
	private GestureType parseType(String type) {
		// Names that are empty or do not match map to UNKNOWN rather than throwing.
		if(!TextUtils.isEmpty(type)) {
			for(GestureType item : GestureType.values()) {
				if(type.equals(item.name()))
					return item;
			}
		}
		return GestureType.UNKNOWN;
	}
	
	/**
	 * Get a readable label for the given {@link GestureType}
	 * 
	 * @param type {@link GestureType}
	 * @return label
	 */
	public static CharSequence getLabel(GestureType type) {
		if(type == null)
			type = GestureType.UNKNOWN;
		
		int resId = 0;
		
		switch(type) {
		case NEXT:
			resId = R.string.gesture_type_skipf;
			break;
		case PLAYPAUSE:
			resId = R.string.gesture_type_playpause;
			break;
		case PREV:
			resId = R.string.gesture_type_skipb;
			break;
		case RANDOM:
			resId = R.string.gesture_type_random;
			break;
		case UNKNOWN:
			resId = R.string.gesture_type_unknown;
			break;
		}
		
		// With every enum case mapped, null comes back only if a new GestureType is added without
		// a label.
		return resId == 0 ? null : MainApp.getInstance().getString(resId);
	}
	
	/**
	 * Check if a gesture has the right length to be added to the library
	 * 
	 * @param g {@link Gesture}
	 * @return true if it is long enough, otherwise false
	 */
	public static boolean isLongEnough(Gesture g) {
		// This test is strict (>), while addGesture rejects only when shorter (<). A gesture
		// exactly minLength long therefore fails this check but is still accepted by addGesture.
		return g != null && g.getLength() > minLength;
	}
	
	/**
	 * Add a new gesture to the library
	 * 
	 * @param type type of gesture
	 * @param g gesture
	 */
	public void addGesture(GestureType type, Gesture g) throws GestureTooShortException {
		if(g != null && this.library != null) {
			// minLength is set in the constructor, so it only holds a real value after getInstance
			// has run.
			if(g.getLength() < minLength)
				throw new GestureTooShortException(this);
			
			this.library.addGesture(type.name(), g);
			this.save();
		}
	}
		
	/**
	 * Try to recognize the given gesture. This will return {@link GestureType} "unknown" or
	 * the best match that has a rating of at least 1.0
	 * 
	 * @param g gesture
	 * @return the matching {@link GestureType}
	 */
	public GestureType recognize(Gesture g) {
		GestureType type = GestureType.UNKNOWN;
		
		if(this.library != null && g != null) {
			final ArrayList<Prediction> predictions = this.library.recognize(g);
			
			if(predictions != null && predictions.size() > 0) {
				for(Prediction item : predictions) {
					// Predictions are taken in list order, and the first with a score of at least
					// 1.0 wins.
					if(item.score >= 1.0) {
						type = this.parseType(item.name);
						break;
					}
				}
			}
		}
		
		return type;
	}
	
	/**
	 * Remove a gesture from the library
	 * 
	 * @param g gesture
	 * @param type type of the gesture
	 */
	public void removeGesture(GestureType type, Gesture g) {
		if(type != null && g != null && this.library != null) {
			this.library.removeGesture(type.name(), g);
			this.save();
		}
	}
	
	/**
	 * Save the library to persistent memory
	 * 
	 * @return true if the library was saved successfully, otherwise false
	 */
	public boolean save() {
		// Throws if the library is null, although the callers above guard against that.
		boolean isSaved = this.library.save();
		
		if(!isSaved) {
			final Context c = MainApp.getInstance();
			Toast.makeText(c, c.getString(R.string.error_storing_gestures), 
					Toast.LENGTH_LONG).show();
		}
		
		return isSaved;
	}
	
	/**
	 * Get an array with the stored gesture information
	 * 
	 * @return array with stored gestures
	 */
	public ArrayList getGestureRecords() {
		final ArrayList gestures = new ArrayList();
		
		// valueOf throws for any stored entry name that is not a GestureType constant.
		for(String type : this.library.getGestureEntries()) {
			for(Gesture g : this.library.getGestures(type)) {
				GestureItem gesture = new GestureItem(
						GestureType.valueOf(type), g);
				gestures.add(gesture);
			}
		}
		
		return gestures;
	}
}
