/*
 * Speech engine for older platform levels; it turns the older utterance-completed callback into a
 * finished event on the shared manager's handler.
 */
package com.sysatra.lithiumplayer.util.speech;

import android.annotation.TargetApi;
import android.os.Build;
import android.speech.tts.TextToSpeech;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LegacySpeechEngine extends SpeechManager implements TextToSpeech.OnUtteranceCompletedListener {
    public LegacySpeechEngine() {

    }

    @Override
    protected void initTts() {
        super.initTts();
        if (this.tts != null) {
            this.tts.setOnUtteranceCompletedListener(this);
        }
    }

    @Override
    public void onUtteranceCompleted(String utteranceId) {
        // Posting instead of calling dispatchEvent directly hands the event to the handler's
        // thread.
        SpeechManager.getInstance().handler.sendEmptyMessage(0);
    }
}
