/*
 * Toggles playback when a play/pause icon is tapped.
 */
package com.sysatra.lithiumplayer.adapters;

import android.view.View;
import android.widget.ImageView;

import com.sysatra.lithiumplayer.services.LithiumMusicService;
import com.sysatra.lithiumplayerlite.R;

class PlayPauseClickListener implements View.OnClickListener {
    final TrackAdapter adapter;

    PlayPauseClickListener(TrackAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The icon is swapped before the toggle is sent, so it shows the opposite of the state the
     * service reported at the click.
     */
    @Override
    public void onClick(final View v) {
            ((ImageView) v).setImageResource(LithiumMusicService.isPlaying() ? R.drawable.ic_play : R.drawable.ic_pause);
            LithiumMusicService.sendToggle();
    }
}
