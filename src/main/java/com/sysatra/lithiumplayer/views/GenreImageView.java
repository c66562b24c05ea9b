/*
 * Square image view that shows a genre's cached picture, looked up by the genre cache key, or a
 * transition placeholder while a background task loads it.
 */
package com.sysatra.lithiumplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.sysatra.lithiumplayer.AlbumArtCache;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayerlite.R;

public class GenreImageView extends WrappingQuadraticImageView {
    final int placeholderResId = R.drawable.no_art;
    /**
     * Zero at start, so setGenreId(0) on a new view changes nothing.
     */
    private long genreId;

    public GenreImageView(Context context) {
        super(context);
    }

    public GenreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenreImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGenreId(long id) {
        // Only a change of id triggers a cache lookup and, on a miss, a new load task.
        if (id != genreId) {
            this.genreId = id;
            Bitmap bitmap = MainApp.getInstance().getBitmap(AlbumArtCache.genreCacheKey(id));
            // The tag records the id shown, cached or not, so a late load for an earlier genre can
            // be told apart.
            setTag(id);
            if (bitmap == null) {
                // The placeholder replaces the previous genre's image while the load runs.
                setImageDrawable(this.getResources().getDrawable(R.drawable.album_transition));
                new GenreArtLoadTask(this, id).execute(id);
            }
            if (bitmap != null) {
                super.setImageBitmap(bitmap);
            }
        }

    }
}
