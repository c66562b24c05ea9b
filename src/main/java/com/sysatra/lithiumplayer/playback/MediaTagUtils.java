/*
 * Reads and writes the tags of the audio file behind a MediaStore track id. getFilePath queries
 * the DATA column for the track, and readTags and writeTags pass the resulting File to aq.a.
 * readTags wraps the first non-null af among the ag fields f, d and c in a TrackTags, or returns
 * null. writeTags writes the af to the file, then copies its non-empty values into the TITLE,
 * ALBUM and ARTIST columns and announces the change.
 */
package com.sysatra.lithiumplayer.playback;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import b.af;
import b.ag;
import b.aq;

import java.io.File;
import java.io.IOException;

public class MediaTagUtils {
	
	public static TrackTags readTags(Context context, long trackId) {		
		af result = null;
		File file = getFilePath(context, trackId);
		
		if (file != null) {
			
			aq tagger = new aq();
			ag audioFile = null;
			try{				
				// An IOException leaves audioFile null, so the method returns null.
				audioFile = tagger.a(file);
			}catch(IOException e){
				// probably file can't be read or does not exist
			}
			
			if (audioFile != null) {
				// f is checked first, then d, then c, so f wins when several are set.
				if (audioFile.f != null){
					result = audioFile.f;
				} else if (audioFile.d != null) {
					result = audioFile.d;
				} else if (audioFile.c != null) {
					result = audioFile.c;
				}
			}
		}
		return result == null ? null : new TrackTags(result);
	}
	
	public static boolean writeTags(Context context, long trackId, af trackInfo) {
		boolean result = false;
		
		// write tags to file first
		File file = getFilePath(context, trackId);
		if (file != null && trackInfo != null) {
		
			aq tagger = new aq();
			ag audioFile;
			try{
				audioFile = tagger.a(file);
			}catch(IOException e){
				return false;
			}
			
			// If aq.a returns null without throwing, the file write is skipped but the MediaStore
			// update still runs and true is returned.
			if(audioFile != null){
				try{					
					tagger.a(file, audioFile, trackInfo);
				}catch (b.g e){
					return false;
				}catch(IOException e){
					return false;
				}
			}
			
			// write tags to media store (android)
						
			if (trackId >= 0){
				Uri uri = ContentUris.withAppendedId(
				      android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
				      trackId);
				
				ContentValues values = new ContentValues();
				// Null or empty values are left out, so they never blank an existing column.
				if(!TextUtils.isEmpty(trackInfo.a()))
	                values.put(MediaStore.Audio.Media.TITLE, trackInfo.a());
	            
	            if(!TextUtils.isEmpty(trackInfo.c()))
	                values.put(MediaStore.Audio.Media.ALBUM, trackInfo.c());
	            
	            if (!TextUtils.isEmpty(trackInfo.b()))
	                values.put(MediaStore.Audio.Media.ARTIST, trackInfo.b());
	            
	            context.getContentResolver().update(uri, values, null, null);
	            
	            // notify observers that the media library changed
	            context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
				
			}
            
			result = true;
		}
		
		return result;
	}
	
	private static File getFilePath(Context context, long trackId){
		File result = null;
		String filePath = null;
		
		String[] projection = new String[] { MediaStore.Audio.Media.DATA };
		Uri uri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
		
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		try{
			if(cursor != null && cursor.moveToFirst()){
				// Only the first row is read; a failed query, a missing row or any exception
				// leaves filePath null, so callers return null or false.
				filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
			}
		}catch(Exception e){
		} finally {
			if(cursor != null && !cursor.isClosed()){
				cursor.close();
			}
		}
				
		if (filePath != null){
			result = new File(filePath);
		}
		return result;
	}
	

}
