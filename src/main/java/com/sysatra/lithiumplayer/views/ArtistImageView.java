/*
 * Square image view that shows an artist's cached picture, or a transition placeholder while a
 * background task loads it.
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.sysatra.lithiumplayer.AlbumArtCache;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayerlite.R;

public class ArtistImageView extends WrappingQuadraticImageView {
    final int placeholderResId = R.drawable.no_art;
    /**
     * Starts at 0, so setArtistId(0) on a fresh view counts as already shown and loads nothing.
     */
    private long artistId;

    public ArtistImageView(Context context) {
        super(context);
    }

    public ArtistImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtistImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setArtistId(long id) {
        // A repeated call with the same id returns at once, so a lookup and load happen at most
        // once per change of id.
        if (id != this.artistId) {
            this.artistId = id;
            Bitmap bitmap = MainApp.getInstance().getBitmap(AlbumArtCache.albumArtCacheKey(id));
            // The tag records the id shown, cached or not, so the load task can tell whether the
            // view was reused for another artist.
            setTag(id);
            if (bitmap == null) {
                // The placeholder replaces the previous artist's image while the load runs.
                setImageDrawable(this.getResources().getDrawable(R.drawable.album_transition));
                new ArtistArtLoadTask(this, id).execute(id);
            }
            if (bitmap != null)
                super.setImageBitmap(bitmap);
        }
    }
}
