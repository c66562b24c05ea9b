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

/**
 * Holds process-wide state. instance is null until onCreate runs.
 */
public class MainApp extends Application {

    private static MainApp instance;
    public static boolean initialized;
    public static DeviceType themeMode = DeviceType.UNDEF;
    private AlbumArtCache bitmapCache;
    private ArrayList pendingItems;

    public static MainApp getInstance() {
        return instance;
    }

    public static SharedPreferences getDefaultPreferences() {
        SharedPreferences defaultsharedpreferences;
        // Returns null before onCreate, so callers must handle a missing preferences object.
        if (instance == null) {
            defaultsharedpreferences = null;
        } else {
            defaultsharedpreferences = PreferenceManager.getDefaultSharedPreferences(instance);
        }
        return defaultsharedpreferences;
    }

    public static boolean isAtLeastKitKat() {
        boolean flag;
        // API level 19 is KitKat.
        if (Build.VERSION.SDK_INT >= 19) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    public Bitmap getBitmap(String s) {
        Bitmap bitmap;
        if (s == null) {
            bitmap = null;
        } else {
            // A null key returns null without touching the cache.
            bitmap = (Bitmap) bitmapCache.get(s);
        }
        return bitmap;
    }

    public void putBitmap(String s, Bitmap bitmap) {
        // bitmapCache is only set in onCreate, so calls made before then would hit a null cache.
        bitmapCache.put(s, bitmap);
    }

    public AlbumArtCache getBitmapCache() {
        return bitmapCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first so that the initializers below can reach getDefaultPreferences().
        instance = this;
        initialized = false;
        EqualizerManager.getInstance();
        pendingItems = new ArrayList();
        ThemedSettings.initialize(this, getDefaultPreferences());
        SpeechManager.getInstance();
        TextFormatter.loadTypefaces(getApplicationContext());
        // The cache gets a quarter of the memory class, which is in megabytes. A 64 MB memory
        // class gives a size argument of 16.
        bitmapCache = new AlbumArtCache(this, ((ActivityManager) getSystemService("activity")).getMemoryClass() / 4);
    }
}
