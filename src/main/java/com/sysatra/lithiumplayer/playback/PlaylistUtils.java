package com.sysatra.lithiumplayer.playback;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.model.MediaType;
import com.sysatra.lithiumplayer.model.Track;

import java.util.ArrayList;
import java.util.Arrays;

public class PlaylistUtils {

	public static long getLastPlaylistId() {
		return MainApp.getDefaultPreferences().getLong(
				"pref_key_last_playlist_id", 0);
	}

	public static void setLastPlaylistId(long playlistId) {
		MainApp.getDefaultPreferences()
				.edit().putLong("pref_key_last_playlist_id", playlistId).apply();
	}

	public static void setLastPlaylistName(String name) {
		MainApp.getDefaultPreferences().edit()
				.putString("pref_key_last_playlist_name", name).apply();
	}

	public static String getLastPlaylistName() {
		return MainApp.getDefaultPreferences().getString(
				"pref_key_last_playlist_name", null);
	}

	/** Creates a new playlist with the given name.
	 * @param context
	 * @param playlistName Name of the new playlist.
	 * @return The id of the new playlist, 0 if the insert failed, or -1 if the name is empty or context is null. */
	public static long createPlaylist(Context context, String playlistName) {

		long playlistId = -1;

		if (!TextUtils.isEmpty(playlistName) && context != null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, playlistName);
			values.put(MediaStore.Audio.Playlists.DATE_ADDED, System
					.currentTimeMillis() / 1000);
			values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System
					.currentTimeMillis() / 1000);

			Uri uri = context.getContentResolver().insert(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
			// A null insert result gives 0, telling a failed insert apart from bad input (-1).
			playlistId = (uri == null) ? 0 : ContentUris.parseId(uri);
		}

		return playlistId;
	}

	/** Creates a playlist not from an existing Cursor,
	 * but with a list of Tracks.
	 * @param context
	 * @param playlistName
	 * @param tracks A list of {@link Track}s.
	 * @return The id of the playlist, -1 if the name is empty or context is null, or 0 if the
	 * playlist could not be created. */
	public static long createPlaylistWithTracks(Context context,
			String playlistName, ArrayList tracks) {

		long playlistId = -1;

		if (!TextUtils.isEmpty(playlistName) && context != null) {
			playlistId = PlaylistUtils.createPlaylist(context, playlistName);
			// Tracks are added only when the playlist was created.
			if (playlistId > 0) {
				PlaylistUtils.addTracksToPlaylist(context, playlistId, tracks);
			}
		}

		return playlistId;
	}

	public static boolean deletePlaylist(Context context, long playlistId) {
		boolean result = false;
		// Only positive ids are deleted; returns true once the delete is issued, whatever rows it
		// affected.
		if (playlistId > 0) {
			Uri uri = ContentUris.withAppendedId(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					playlistId);
			if (uri != null) {
				context.getContentResolver().delete(uri, null, null);
				result = true;
			}
		}
		return result;
	}

	/**
	 * @param context
	 * @param playlistId
	 * @param tracks A list of {@link Track}s.
	 * @return True on success, false otherwise. */
	public static boolean addTracksToPlaylist(Context context, long playlistId, ArrayList tracks) {

		boolean result = false;

		if (tracks != null && tracks.size() > 0) {

			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri(
					"external", playlistId);
			ContentResolver resolver = context.getContentResolver();

			// new members are appended after the existing ones
			int pos = countPlaylistTracks(context, playlistId);

			int inserted = 0;
			int idx = 0;
			ContentValues[] insertValues = new ContentValues[tracks.size()];
			for (Object _track : tracks) {
				Track track = (Track) _track;
				if (!MediaType.SECTION_HEADER.equals(track.getType())) {
					Log.d("TASK", "adding track id: " + track.getAudioId());
					insertValues[idx] = new ContentValues();
					insertValues[idx].put(
							MediaStore.Audio.Playlists.Members.AUDIO_ID,
							track.getAudioId());
					insertValues[idx].put(
							MediaStore.Audio.Playlists.Members.PLAY_ORDER,
							(pos++));
					idx++;
				}
			}
			// The array is trimmed to idx so header slots left null are not sent.
			inserted += resolver.bulkInsert(uri, Arrays.copyOf(insertValues, idx));
			if (inserted > 0) {
				result = true;
				resolver.notifyChange(uri, null);
			}
		}

		return result;
	}

	public static void renamePlaylist(Context context, long playlistId,
			String playlistName) {
		if (!TextUtils.isEmpty(playlistName) && context != null) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.NAME, playlistName);
			values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System
					.currentTimeMillis() / 1000);
			context.getContentResolver().update(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values,
					MediaStore.Audio.Playlists._ID + " = " + playlistId, null);
		}
	}

	public static void clearPlaylistTracks(Context context, long playlistId) {
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				playlistId);
		context.getContentResolver().delete(uri, null, null);
	}

	public static void replacePlaylistTracks(Context context, long playlistId,
			ArrayList tracks) {
		clearPlaylistTracks(context, playlistId);
		addTracksToPlaylist(context, playlistId, tracks);
	}

	public static int countPlaylistTracks(Context context, long playlistId){
		int result = 0;
		// Id 0 is counted; negative ids give 0.
		if (playlistId >= 0) {
			String CONTENT_URI = "content://media/external/audio/playlists/"
					+ playlistId + "/members";
			Uri uri = Uri.parse(CONTENT_URI);
			if (uri != null) {
				String[] limitRow = new String[] {
						MediaStore.Audio.Playlists.Members._ID,
				};
				Cursor cursor = context.getContentResolver().query(uri, limitRow, null, null, null);
				if(cursor != null){
					result = cursor.getCount();
					cursor.close();
				}
			}
		}
		return result;
	}
}
