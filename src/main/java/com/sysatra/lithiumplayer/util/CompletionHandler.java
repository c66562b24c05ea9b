/*
 * Forwards message code 0 to the completion listener stored on LithiumMediaPlayer, passing the
 * most recently created player. Other codes are ignored, and so is code 0 when no listener is set.
 */
package com.sysatra.lithiumplayer.util;

import android.os.Handler;
import android.os.Message;

class CompletionHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0)
        {
            if (LithiumMediaPlayer.externalCompletionListener != null)
            {
                LithiumMediaPlayer.externalCompletionListener.onCompletion(LithiumMediaPlayer.activePlayer);
            }
        }
    }
}
