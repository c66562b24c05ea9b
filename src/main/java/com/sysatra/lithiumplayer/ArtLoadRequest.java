/*
 * Describes one pending art load: the target view, its measured size, the cache keys and the
 * callback. Constructing it tags the view with the album id, which is what later lets a finished
 * load tell whether the view still wants it.
 */
package com.sysatra.lithiumplayer;

import android.widget.ImageView;

class ArtLoadRequest {
    final AlbumArtCache owner;

    public long albumId;
    public final String primaryKey;
    public final String secondaryKey;
    public int width;
    public int height;
    public ImageView imageView;
    public ArtLoadCallback callback;

    public ArtLoadRequest(AlbumArtCache cache, long albumId, String primaryKey, String secondaryKey, ImageView imageView, ArtLoadCallback callback) {
        this.owner = cache;
        this.albumId = albumId;
        // The size is captured now because the decode runs later, on another thread.
        this.width = imageView.getMeasuredWidth();
        this.height = imageView.getMeasuredHeight();
        this.imageView = imageView;
        this.callback = callback;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        // Re-tagging makes this the newest request for the view, so any earlier one turns stale.
        this.imageView.setTag(Long.valueOf(albumId));

    }
    public boolean isStale() {
        return ((Long) imageView.getTag()).longValue() != albumId; // the view has been reassigned to another album
    }
}
