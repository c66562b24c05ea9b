/*
 * Runs when the cover's outgoing animation ends. It writes the current track's title, artist and
 * album into the text views, fades them back in over animationDuration and loads the new cover.
 * Online tracks get a fixed stream image, take the theme color as the override color and replay
 * coverInAnimation. Other tracks hand art loading to the app's bitmap cache together with
 * coverLoadListener. While the static coverReceded flag is set, the cover is scaled to 0.8 and the
 * album line also fades in.
 */
package com.sysatra.lithiumplayer.fragments;

import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayerlite.R;

class CoverSwapAnimationListener implements Animation.AnimationListener {
    final PlayerFragment playerFragment;

    CoverSwapAnimationListener(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        playerFragment.trackView.setText(playerFragment.currentTrack.getDisplayName());
        playerFragment.artistView.setText(playerFragment.currentTrack.getArtist());
        playerFragment.albumView.setText(playerFragment.currentTrack.getAlbum());
        // These animators are captured before the new fades start and are handed to the reset
        // listeners built below.
        ViewPropertyAnimator trackViewAnimator = playerFragment.trackView.animate();
        ViewPropertyAnimator artistViewAnimator = playerFragment.artistView.animate();
        ViewPropertyAnimator albumViewAnimator = playerFragment.albumView.animate();

        // Clears any animation still attached to the cover, so the replay or bitmap load below
        // starts on a view with nothing running.
        if (playerFragment.coverView.getAnimation() != null) {
            playerFragment.coverView.getAnimation().cancel();
            playerFragment.coverView.setAnimation(null);
        }

        if (PlayerFragment.coverReceded) {
            playerFragment.coverView.setScaleX(0.8f);
            playerFragment.coverView.setScaleY(0.8f);

            // An online track recedes the cover again after the scale is set.
            if (playerFragment.currentTrack.isOnline()) {
                playerFragment.recedeCover();
            }
        }

        // Each listener is removed before cancel, so the cancel does not fire onAnimationCancel on
        // a reset listener left over from an earlier swap.
        playerFragment.trackView.animate().setListener(null).cancel();
        playerFragment.artistView.animate().setListener(null).cancel();

        playerFragment.trackView.animate().setListener(new CoverSwapTrackResetListener(this, trackViewAnimator))
                .setDuration(playerFragment.animationDuration).alpha(1.0f);

        playerFragment.artistView.animate().setListener(new CoverSwapArtistResetListener(this, artistViewAnimator))
                .setDuration(playerFragment.animationDuration).alpha(1.0f);

        // The album line is only faded back in while the cover is receded.
        if (PlayerFragment.coverReceded) {
            playerFragment.albumView.animate().setListener(null).cancel();
            playerFragment.albumView.animate().setListener(new CoverSwapAlbumResetListener(this, albumViewAnimator))
                    .setDuration(playerFragment.animationDuration).alpha(1.0f);
        }

        long albumId = playerFragment.currentTrack.getAlbumId();
        if (playerFragment.currentTrack.isOnline()) {
            playerFragment.coverView.setImageResource(R.drawable.ic_cover_stream);
            ThemedSettings.getInstance();
            ThemedSettings.setOverrideColor(ThemedSettings.getInstance().getThemeColor());
            playerFragment.refreshTheme();
            // The animation is reset and its listener cleared, so it plays from the start without
            // calling back into a listener set earlier.
            playerFragment.coverInAnimation.reset();
            playerFragment.coverInAnimation.setAnimationListener(null);
            playerFragment.coverView.startAnimation(playerFragment.coverInAnimation);
            // Returning here keeps the bitmap cache from replacing the stream image.
            return;
        }
        MainApp.getInstance().getBitmapCache().setAlbumArt(playerFragment.coverView, albumId,
                playerFragment.currentTrack.getArtist(), playerFragment.currentTrack.getAlbum(), playerFragment.coverLoadListener);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
