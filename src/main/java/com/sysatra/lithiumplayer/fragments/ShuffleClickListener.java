/*
 * Click handler that flips PlaybackQueue's shuffle flag, then sets the shuffle button's icon from
 * the flag it reads back from the queue.
 */
package com.sysatra.lithiumplayer.fragments;

import android.view.View;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayerlite.R;

class ShuffleClickListener implements View.OnClickListener {
    final PlayerFragment playerFragment;

    ShuffleClickListener(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PlaybackQueue.getInstance().setShuffle(!PlaybackQueue.getInstance().isShuffle());
        // Reading the flag back after setting it keeps the icon tied to what the queue actually
        // holds.
        if (PlaybackQueue.getInstance().isShuffle()) {
            playerFragment.shuffleButton.setImageResource(R.drawable.ic_shuffle_on);
        } else {
            playerFragment.shuffleButton.setImageResource(R.drawable.ic_shuffle_off);
        }
    }
}
