/*
 * Application object that publishes itself through a static instance in onCreate, then sets up the
 * app-wide singletons and an album-art bitmap cache. Static helpers such as getDefaultPreferences
 * read that instance, so they return null until onCreate has run, and the bitmap methods need the
 * cache that onCreate creates.
 */
package com.sysatra.lithiumplayer;

import android.app.ActivityManager;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.preference.PreferenceManager;

import com.sysatra.lithiumplayer.equalizer.EqualizerManager;
import com.sysatra.lithiumplayer.util.TextFormatter;
import com.sysatra.lithiumplayer.util.speech.SpeechManager;

import java.util.ArrayList;

public class MainApp extends Application {

    private static MainApp instance;
    public static boolean actionModeActive;
    public static DeviceType deviceType = DeviceType.UNDEF;
    private AlbumArtCache bitmapCache;
    private ArrayList pendingItems;

    public static MainApp getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPreferences() {
        SharedPreferences preferences;
        if (instance == null) {
            preferences = null;
        } else {
            preferences = PreferenceManager.getDefaultSharedPreferences(instance);
        }
        return preferences;
    }

    public static boolean isAtLeastKitKat() {
        boolean atLeastKitKat;
        // KITKAT is API level 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            atLeastKitKat = true;
        } else {
            atLeastKitKat = false;
        }
        return atLeastKitKat;
    }

    public Bitmap getBitmap(String key) {
        Bitmap bitmap;
        // A null key returns null without touching the cache.
        if (key == null) {
            bitmap = null;
        } else {
            bitmap = bitmapCache.get(key);
        }
        return bitmap;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        bitmapCache.put(key, bitmap);
    }

    public AlbumArtCache getBitmapCache() {
        return bitmapCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because ThemedSettings.initialize below reads preferences through
        // getDefaultPreferences, which returns null while instance is unset.
        instance = this;
        actionModeActive = false;
        EqualizerManager.getInstance();
        pendingItems = new ArrayList();
        ThemedSettings.initialize(this, getDefaultPreferences());
        SpeechManager.getInstance();
        TextFormatter.loadTypefaces(getApplicationContext());
        // Cache size is a quarter of the per-app memory class, which ActivityManager reports in
        // megabytes, so a 64 MB class gives 16.
        bitmapCache = new AlbumArtCache(this, ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass() / 4);
    }
}
