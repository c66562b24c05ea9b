/*
 * Singleton that announces tracks by voice through the platform text-to-speech engine and reports
 * the start and end of announcements to registered listeners. getInstance picks the engine
 * subclass by platform level and creates the engine lazily while announcements are enabled; onInit
 * then gathers usable locales, applies the stored language and marks the engine ready. speak
 * records the track, posts a started message and speaks, and the subclass callbacks post a
 * finished message; both reach dispatchEvent through the handler. A speak call before the engine
 * is ready only stores the track, which onInit then replays.
 */
package com.sysatra.lithiumplayer.util.speech;

import android.os.Build;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.ThemedSettings;
import com.sysatra.lithiumplayer.model.Track;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;

public class SpeechManager implements TextToSpeech.OnInitListener {

    protected SpeechHandler handler;
    protected Track currentTrack;
    protected TextToSpeech tts;
    protected static SpeechManager instance;
    protected ArrayList<SpeechListener> listeners;
    /**
     * Parameters passed to the engine's speak call; the utterance id entry is overwritten on each
     * announcement.
     */
    HashMap utteranceParams = new HashMap();
    /**
     * Set to true only at the end of a successful onInit; until then speak and stop leave the
     * engine alone.
     */
    private boolean ttsReady = false;
    /**
     * Locales the engine reported usable, filled on the first successful init.
     */
    private ArrayList availableLocales;
    private Locale currentLocale;

    public SpeechManager() {
        this.handler = new SpeechHandler();
        this.availableLocales = new ArrayList();
        this.listeners = new ArrayList();
    }

    public static SpeechManager getInstance() {
        // Created on first use: levels above Ice Cream Sandwich get the progress-listener engine,
        // lower levels the completion-listener one.
        if (instance == null) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                instance = new ModernSpeechEngine();
            else instance = new LegacySpeechEngine();
        }
        // The engine is created on any call while it does not exist and announcements are enabled,
        // so turning the setting on later still gets an engine on the next call.
        if (instance.tts == null && ThemedSettings.getInstance().voiceAnnounceEnabled) {
            instance.initTts();
        }
        return instance;
    }

    // what: 0 = utterance finished, 1 = utterance started
    static void dispatchEvent(int what) {
        // Listeners receive currentTrack, which speak() sets before posting the start; the finish
        // clears it so onInit will not replay it. Codes other than 0 and 1 are ignored.
        if (getInstance().listeners == null) {
            return;
        }

        switch (what) {
            case 0:
                for (SpeechListener listener : getInstance().listeners) {
                    listener.onSpeakFinished(getInstance().currentTrack);
                }
                getInstance().currentTrack = null;
                break;
            case 1:
                for (SpeechListener listener : getInstance().listeners) {
                    listener.onSpeakStarted(getInstance().currentTrack);
                }
                break;
        }
    }

    public static void addListener(SpeechListener listener) {
        // Null and already-registered listeners are ignored, so a listener is notified at most
        // once per event.
        if (getInstance().listeners == null || listener == null || getInstance().listeners.contains(listener)) {
            return;
        }

        getInstance().listeners.add(listener);
    }

    public static void removeListener(SpeechListener listener) {
        // Removing a null or unregistered listener does nothing.
        if (getInstance().listeners == null || listener == null || !getInstance().listeners.contains(listener)) {
            return;
        }

        getInstance().listeners.remove(listener);
    }

    /**
     * Matches by display name in the default locale, the same form setLanguage stores; returns
     * null when nothing matches, which setLanguage turns into the default locale.
     */
    public Locale findLocale(String name) {
        Iterator iterator = this.availableLocales.iterator();
        while (iterator.hasNext()) {
            Locale next = (Locale) iterator.next();
            if (next.getDisplayName().equals(name)) {
                return next;
            }
        }
        return null;
    }

    public void setLanguage(Locale language) {
        // A null language falls back to the default locale, for the engine and the stored
        // preference.
        this.currentLocale = language == null ? Locale.getDefault() : language;
        if (this.tts != null) {
            this.tts.setLanguage(this.currentLocale);
        }
        MainApp.getDefaultPreferences().edit()
                .putString(MainApp.getInstance().getString(R.string.pref_key_voice_announce_language), this.currentLocale.getDisplayName())
                .apply();
    }

    public boolean speak(Track track) {
        // Returns false only when announcements are off or the track is null; it returns true even
        // when the text is empty or the engine is not ready yet.
        if (!ThemedSettings.getInstance().voiceAnnounceEnabled || track == null) {
            return false;
        }

        String textToSay = buildSpeechText(track);
        if (!TextUtils.isEmpty(textToSay)) {
            // The track is stored before the readiness check, so onInit can speak it once the
            // engine finishes starting.
            getInstance().currentTrack = track;
            if (this.ttsReady && this.tts != null) {
                // Stopping first ends the previous utterance before the new start event is posted.
                if (this.tts.isSpeaking()) {
                    this.tts.stop();
                }
                // The utterance id is derived from the text; without an id the engine does not
                // report completion or progress for the utterance.
                utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, MediaStore.Audio.keyFor(textToSay));
                // The start message is posted just before speaking, so listeners learn of the
                // start through the handler rather than the engine.
                getInstance().handler.sendEmptyMessage(1);
                this.tts.speak(textToSay, TextToSpeech.QUEUE_FLUSH, utteranceParams);
            }
        }
        return true;
    }

    private String buildSpeechText(Track track) {

        // Joins artist, title and album with no separator, each only if its setting is on, and a
        // null artist adds nothing. With only the title on and a title of Song the result is Song;
        // with every setting off it is empty, and speak then says nothing.
        String text = "";
        if (track != null && ThemedSettings.getInstance().voiceAnnounceArtist) {
            text += track.getArtist() == null ? "" : track.getArtist();
        }
        if (track != null && ThemedSettings.getInstance().voiceAnnounceTitle) {
            text += track.getDisplayName();
        }
        if (track != null && ThemedSettings.getInstance().voiceAnnounceAlbum) {
            text += track.getAlbum();
        }
        return text.trim();
    }

    protected void initTts() {
        // The engine starts asynchronously and calls onInit on the shared instance when done;
        // subclasses attach their listener right after this returns.
        instance.tts = new TextToSpeech(MainApp.getInstance(), instance);
    }

    public String[] getLocaleNames() {
        // Display names in the same order as availableLocales; the array is empty until the first
        // successful init.
        String[] list = new String[this.availableLocales.size()];
        int i = 0;
        Iterator iterator = this.availableLocales.iterator();
        while (iterator.hasNext()) {
            list[i] = ((Locale) iterator.next()).getDisplayName();
            i++;
        }
        return list;
    }

    public Locale getCurrentLocale() {
        return this.currentLocale;
    }

    public void stop() {
        // Clearing the track also keeps onInit from replaying it if stop comes before the engine
        // is ready.
        getInstance().currentTrack = null;
        if (this.ttsReady && this.tts != null) {
            this.tts.stop();
        }
    }

    @Override
    public void onInit(int status) {

        // On failure the engine stays unready, so speak only records tracks and stop does nothing
        // with the engine.
        if (status != TextToSpeech.SUCCESS) {
            this.ttsReady = false;
            return;
        }
        int availability;
        // The scan runs only while the list is empty, so a repeated init keeps the earlier list.
        if (this.availableLocales.size() == 0) {
            Iterator iterator = Arrays.asList(Locale.getAvailableLocales()).iterator();
            while (iterator.hasNext()) {
                Locale next = (Locale) iterator.next();
                try {
                    // getISO3Country throws MissingResourceException for locales without a
                    // three-letter code; those, like any engine error during the check, count as
                    // unsupported.
                    if (next.getISO3Country() == null) {
                        availability = TextToSpeech.LANG_NOT_SUPPORTED;
                    } else {
                        try {
                            availability = this.tts.isLanguageAvailable(next);
                        } catch (Exception e) {
                            availability = TextToSpeech.LANG_NOT_SUPPORTED;
                        }
                    }
                } catch (MissingResourceException e) {
                    availability = TextToSpeech.LANG_NOT_SUPPORTED;
                }
                // Any of the three available levels is accepted, so support for the language alone
                // is enough.
                if (availability == TextToSpeech.LANG_AVAILABLE
                        || availability == TextToSpeech.LANG_COUNTRY_AVAILABLE
                        || availability == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                    this.availableLocales.add(next);
                }
            }
        }
        // A stored name that matches no usable locale falls back to the default locale through
        // setLanguage, which also rewrites the preference.
        setLanguage(findLocale(ThemedSettings.getInstance().voiceAnnounceLanguage));
        this.ttsReady = true;
        // Replays a track that was requested before the engine was ready.
        if (getInstance().currentTrack != null) {
            speak(getInstance().currentTrack);
        }
    }
}
