/*
 * Keeps decoded album and genre art in a memory cache bounded by bitmap bytes, and binds it to
 * ImageViews. A bind tags the view with the source id. If a cached bitmap is large enough, it is
 * shown at once. Otherwise a placeholder is shown, and an ArtLoadRequest is handed to ArtLoadTask,
 * which decodes in the background, stores the result under one of these keys and updates the view
 * only if its tag still matches. A callback, when given, hears of every outcome, including
 * immediate ones.
 */
package com.sysatra.lithiumplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.TransitionDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.sysatra.lithiumplayerlite.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AlbumArtCache extends LruCache<String,Bitmap>  {
    private Bitmap noArtBitmap;
    private ExecutorService executor = new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(), Runtime.getRuntime().availableProcessors(), TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new ThreadPoolExecutor.CallerRunsPolicy());

    public static String genreCacheKey(long genreId) {
        return "gnre" + genreId;
    }

    public static String albumArtCacheKey(long albumId) {
        return "art" + albumId;
    }

    public static String plainCacheKey(long albumId) {
        return "r" + albumId;
    }

    public final String downsampledCacheKey(long albumId) {
        return "ds" + albumId;
    }

    public AlbumArtCache(Context context, final int cacheSizeMB) {
        // The limit is in bytes to match sizeOf; e.g. 8 MB gives 8 × 1024 × 1024 = 8388608.
        super(cacheSizeMB * 1024 * 1024);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 takes two bytes per pixel and has no alpha.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inDither = false;
        noArtBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_art, opts);
    }

    protected int sizeOf (String key, Bitmap value) {
        // Counts real pixel bytes, e.g. a 300×300 RGB_565 bitmap has 600 row bytes and weighs
        // 180000.
        return value.getRowBytes() * value.getHeight();
    }


    public void loadAlbumArt(ImageView iv, long sourceId, String cacheKey1, String cacheKey2) {
        if (iv != null) {
            iv.setTag(Long.valueOf(sourceId));
            loadAlbumArtWithCallback(iv, sourceId, cacheKey1, cacheKey2, null);
        }
    }

    public void setAlbumArt(ImageView iv, long sourceId, String cacheKey1, String cacheKey2, ArtLoadCallback callback) {
        if (iv != null) {
            iv.setTag(Long.valueOf(sourceId));
            loadAlbumArtWithCallback(iv, sourceId, cacheKey1, cacheKey2, callback);
        }
    }

    /**
     * iv must be non-null here; the two wrappers above check that and tag the view first.
     */
    public void loadAlbumArtWithCallback(ImageView iv, long sourceId, String cacheKey1, String cacheKey2, ArtLoadCallback callback) {
        if (sourceId > 0) {
            // The downsampled copy is preferred, but if it is absent or narrower than half the
            // view's measured width, the full-size key is tried; e.g. a 150 px copy in a 400 px
            // view (150 < 200) falls through, and if no full-size copy exists a new load starts.
            String key = downsampledCacheKey(sourceId);
            Bitmap b =  get(key);
            if (b == null || b.getWidth() < (iv.getMeasuredWidth() * 0.5f)) {
                key = plainCacheKey(sourceId);
                b = get(key);
            }
            if (b != null) {
                iv.setImageBitmap(b);
                iv.setVisibility(View.VISIBLE);
                if (callback != null) {
                    callback.setAlbumId(sourceId);
                    callback.onArtLoaded(key, true);
                }
            } else {
                // With no callback or a zero placeholder id, the crossfade drawable goes in so
                // ArtLoadTask can fade the loaded art into it.
                int placeholderId = callback == null ? 0 : callback.getPlaceholderResId();
                if (placeholderId == 0) {
                    TransitionDrawable drawable = (TransitionDrawable) iv.getResources().getDrawable(R.drawable.album_transition);
                    drawable.setCrossFadeEnabled(true);
                    iv.setImageDrawable(drawable);
                } else {
                    iv.setImageResource(placeholderId);
                }
                (new ArtLoadTask(this)).execute(new ArtLoadRequest(this, sourceId, cacheKey1, cacheKey2, iv, callback));
            }
        } else {
            // Ids of zero or below have nothing to load, so the callback gets failure with a null
            // key.
            iv.setImageResource(R.drawable.no_cover);
            iv.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.setAlbumId(sourceId);
                callback.onArtLoaded(null, false);
            }
        }
    }
}
