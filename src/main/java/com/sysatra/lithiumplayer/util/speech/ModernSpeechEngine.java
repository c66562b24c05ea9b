/*
 * Speech engine for newer platform levels that attaches a progress listener after the base class
 * creates the engine.
 */
package com.sysatra.lithiumplayer.util.speech;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class ModernSpeechEngine extends SpeechManager {

    @Override
    protected void initTts() {
        super.initTts();
        if (this.tts != null) {
            this.tts.setOnUtteranceProgressListener(new ProgressListener(this));
        }
    }
}
