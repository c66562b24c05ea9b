/*
 * Loads album art off the UI thread for one ArtLoadRequest and shows it on the UI thread.
 * doInBackground skips stale requests, decodes through DisplayUtils at the request's size, and
 * caches the result under the downsampled or plain key as the holder reports. It then chooses a
 * TransitionDrawable. onPostExecute rechecks staleness, applies the bitmap or the no-cover image,
 * and notifies the callback. The request and cacheKey fields carry state between the two steps.
 */
package com.sysatra.lithiumplayer;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;

import com.sysatra.lithiumplayer.util.BitmapHolder;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

class ArtLoadTask extends AsyncTask<ArtLoadRequest, Void, Bitmap> {

    final AlbumArtCache cache;

    private ArtLoadRequest request;
    /**
     * Set only when a bitmap was decoded, so it is null on every failure path.
     */
    private String cacheKey;
    private TransitionDrawable transition = null;

    ArtLoadTask(AlbumArtCache cache) {
        super();
        this.cache = cache;
    }


    protected Bitmap doInBackground(ArtLoadRequest... params) {
        request = params[0];
        BitmapHolder result = request.isStale() ? null : DisplayUtils.loadAlbumArt(request.albumId, request.width, request.height);
        if (result != null && result.bitmap != null) {
            final Bitmap ret = result.bitmap;
            cacheKey = result.downsampled ? cache.downsampledCacheKey(request.albumId) : AlbumArtCache.plainCacheKey(request.albumId);

            cache.put(cacheKey, ret);

            // Reuses the crossfade drawable placed as the placeholder, so the fade starts from
            // what is on screen.
            if (request.imageView.getDrawable() != null && request.imageView.getDrawable() instanceof TransitionDrawable) {
                transition = (TransitionDrawable) request.imageView.getDrawable();
            } else if (request.callback == null || request.callback.getPlaceholderResId() <= 0) {
                transition = (TransitionDrawable) request.imageView.getContext().getResources().getDrawable(R.drawable.album_transition);
                transition.setCrossFadeEnabled(true);

            }
        }
        return result == null ? null : result.bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // The view may have been rebound during the decode; a stale result is dropped, though it
        // stays cached.
        if (!request.isStale()) {
            if (bitmap != null) {
                if (transition != null) {
                    // The item_two layer receives the art, then fades in over 200 ms.
                    transition.setDrawableByLayerId(R.id.item_two, new BitmapDrawable(request.imageView.getResources(), bitmap));
                    request.imageView.setImageDrawable(transition);
                    transition.startTransition(200);
                } else {
                    request.imageView.setImageBitmap(bitmap);
                }
                if (request.callback != null) {
                    request.callback.setAlbumId(request.albumId);
                    request.callback.onArtLoaded(cacheKey, true);
                }
            } else {
                request.imageView.setImageResource(R.drawable.no_cover);

                if (request.callback != null) {
                    request.callback.setAlbumId(request.albumId);
                    request.callback.onArtLoaded(cacheKey, false);
                }
            }
        }
    }
}
