/*
 * Maps the newer engine's progress callbacks to handler messages: completion and failure both send
 * the finished event, and start sends nothing.
 */
package com.sysatra.lithiumplayer.util.speech;

import android.speech.tts.UtteranceProgressListener;

class ProgressListener extends UtteranceProgressListener {
    final ModernSpeechEngine engine;


    ProgressListener(ModernSpeechEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onDone(String utteranceId) {
        SpeechManager.getInstance().handler.sendEmptyMessage(0);
    }

    @Override
    public void onError(String utteranceId) {
        SpeechManager.getInstance().handler.sendEmptyMessage(0);
    }

    /**
     * Empty on purpose; the started event is already posted by speak() before speaking begins.
     */
    @Override
    public void onStart(String utteranceId) {
    }
}
