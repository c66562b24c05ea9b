/*
 * Receives the result of one art load and names the placeholder to show meanwhile; loaders call
 * setAlbumId just before onArtLoaded.
 */
package com.sysatra.lithiumplayer;

public abstract class ArtLoadCallback {

    protected long albumId;

    public ArtLoadCallback(long albumId) {
        this.albumId = albumId;
    }

    public abstract void onArtLoaded(String cacheKey, boolean success);
    /**
     * Zero or less selects the default crossfade placeholder.
     */
    public abstract int getPlaceholderResId();
    public ArtLoadCallback setAlbumId(long albumId) {
        this.albumId = albumId;
        return this;
    }
}
