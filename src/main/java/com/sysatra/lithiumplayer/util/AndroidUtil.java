/*
 * Static helpers that work from an Android Context: reading an asset into a string, posting and
 * cancelling notifications by id, starting a multi-file audio share, checking whether a service
 * class is running, and copying a set into an Integer array. The methods share no state, so each
 * can be called alone in any order.
 */
package com.sysatra.lithiumplayer.util;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sysatra.lithiumplayerlite.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class AndroidUtil {
	
	public static String readAssetText(Context context, String assetName) {
		String contents = null;
		InputStream stream = null;
		
		if(context != null && !TextUtils.isEmpty(assetName)) {
			try {
				stream = context.getAssets().open(assetName);
				
				if(stream != null) {
					// The buffer is sized from available() and filled by one read call, so the
					// text holds only the bytes that single read returns; new String uses the
					// platform default charset.
					byte[] buf = new byte[stream.available()];
					stream.read(buf);
					stream.close();
					contents = new String(buf);
				}
			} catch (IOException e) {
				// Asset does not exist
			}
		}
		
		// Null when the context is null, the name is null or empty, or the asset cannot be opened.
		return contents;
	}
	
	public static void cancelNotification(Context context, int notificationId) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(notificationId);
	}

	public static void showNotification(Context context, int notificationId,
			Notification notification) {
		((NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
				notificationId, notification);
	}

	/**
	 * Share the selected tracks
	 * 
	 * @param uris
	 *            list of uris
	 */
	public static void shareTracks(Context context, ArrayList uris) {
		// Does nothing for a null context or a null or empty list.
		if (context != null && uris != null && uris.size() > 0) {
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);

			// The list size both picks the plural form of the subject text and fills its format
			// argument, so three uris select the plural for a quantity of 3 and print 3.
			intent.putExtra(Intent.EXTRA_SUBJECT, String.format(context
					.getResources().getQuantityString(
							R.plurals.share_files_message, uris.size()),
					uris.size()));

			intent.setType("audio/*");

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			context.startActivity(intent);
		}
	}
	
	public static boolean isServiceRunning(Context context, Class service) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service; a match compares the class's fully
	    // qualified name with the running component's class name.
	    for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (service.getName().equals(info.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * A null set gives null; elements are cast to Integer in the set's iteration order, so any
	 * other element type throws ClassCastException.
	 */
	public static Integer[] toIntegerArray(final Set set) {
		Integer[] array = null;

		if (set != null) {
			array = new Integer[set.size()];

			int i = 0;

			for (final Iterator iterator = set.iterator(); iterator.hasNext();) {
				array[i] = (Integer) iterator.next();
				i++;
			}
		}

		return array;
	}
}
