/*
 * Callbacks for the start and end of a spoken track announcement.
 */
package com.sysatra.lithiumplayer.util.speech;

import com.sysatra.lithiumplayer.model.Track;

public interface SpeechListener {
    void onSpeakFinished(Track speechTrack);

    void onSpeakStarted(Track speechTrack);
}
