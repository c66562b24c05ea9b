/*
 * Click handler that reads the repeat toggle's state and sets the matching PlaybackQueue repeat
 * mode: 0 gives off, 1 gives all and 2 gives one.
 */
package com.sysatra.lithiumplayer.fragments;

import android.view.View;

import com.sysatra.lithiumplayer.playback.PlaybackQueue;
import com.sysatra.lithiumplayer.playback.RepeatMode;

class RepeatClickListener implements View.OnClickListener {
    final PlayerFragment playerFragment;

    RepeatClickListener(PlayerFragment fragment) {
        playerFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Maps the toggle's current state to the repeat mode to apply
        switch (playerFragment.repeatToggle.getState()) {
            // A state outside 0 to 2 matches no case and leaves the repeat mode as it was.
            case 0:
                PlaybackQueue.getInstance().setRepeatMode(RepeatMode.OFF);
                break;
            case 1:
                PlaybackQueue.getInstance().setRepeatMode(RepeatMode.ALL);
                break;
            case 2:
                PlaybackQueue.getInstance().setRepeatMode(RepeatMode.ONE);
                break;
        }
    }
}
