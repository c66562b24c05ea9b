/*
 * Handler that passes each message's what code to the manager's static event dispatch.
 */
package com.sysatra.lithiumplayer.util.speech;

import android.os.Handler;
import android.os.Message;

public class SpeechHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        SpeechManager.dispatchEvent(msg.what);
    }
}
