/*
 * Receives the loaded tracks of the playing album and shows them in a TrackPickerDialog titled
 * with that album, using the player's child fragment manager. It then recedes the player cover.
 */
package com.sysatra.lithiumplayer.fragments;

import android.support.v4.app.FragmentManager;

import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayer.ui.dialogs.TrackPickerDialog;

import java.util.ArrayList;

class AlbumTrackPickCallback implements OnTracksLoadedListener {
    final PlayerFragment playerFragment;

    AlbumTrackPickCallback(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void onTracksLoaded(ArrayList tracks) {
        FragmentManager fragmentManager = playerFragment.getChildFragmentManager();
        // Reads the static LithiumMusicService.currentTrack, so this relies on that track being
        // non-null when the tracks arrive.
        TrackPickerDialog.newInstance(tracks, LithiumMusicService.currentTrack.getAlbum())
                .show(fragmentManager, "fragment_dialog_pick_album_track");
        playerFragment.recedeCover();
    }
}
