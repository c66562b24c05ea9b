package com.sysatra.lithiumplayer.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;

import com.sysatra.lithiumplayer.AlbumArtCache;
import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayer.playback.MediaStoreQueries;
import com.sysatra.lithiumplayer.util.DisplayUtils;
import com.sysatra.lithiumplayerlite.R;

import java.util.List;

//ArtLoadTask for 4-square collages
class ArtistArtLoadTask extends AsyncTask {

    private long artistId;
    private Paint paint;

    final ArtistImageView artistView;

    public ArtistArtLoadTask(ArtistImageView artistView, long artistId) {
        this.artistView = artistView;
        this.artistId = artistId;
        paint = new Paint();
    }

    /**
     * The arguments are not read; the albums come from the artist id passed to the constructor.
     */
    protected Bitmap composeCover(Long... albumArtIds){

        Bitmap cover = null;

        List<Long> possibleAlbums = MediaStoreQueries.getArtistAlbumIds(artistView.getContext(),
                artistId);

        //list contains valid items
        if (possibleAlbums != null){

            //Create a new Bitmap and pass it to a Canvas to draw on
            cover = Bitmap.createBitmap(artistView.getMeasuredWidth() + 1, artistView.getMeasuredHeight() + 1,
                    Bitmap.Config.ARGB_8888);
            // 2 - 4 items, create a quadrant bitmap
            boolean drawToCanvas = possibleAlbums.size() > 1;
            Canvas canvas = null;

            //set up a canvas
            if(drawToCanvas){
                canvas = new Canvas(cover);
            }

            int countToDraw = 4;
            countToDraw = Math.min(countToDraw, possibleAlbums.size());

            Bitmap thisArt = null;
            //get up to N images
            int j = 0;

            Rect source = new Rect();
            Rect target = new Rect();
            for (int i = 0; i < countToDraw ; i ++)
            {

                // Cells are half the view only for four albums; with two or three each slice is
                // full size.
                int cellWidth = drawToCanvas && (countToDraw > 3) ? artistView.getMeasuredWidth() / 2 :
                        artistView.getMeasuredWidth();

                int cellHeight = drawToCanvas && (countToDraw > 3) ? artistView.getMeasuredHeight() / 2 :
                        artistView.getMeasuredHeight();
                //First we look in the cache
                thisArt = MainApp.getInstance().getBitmap(AlbumArtCache.plainCacheKey(possibleAlbums.get(i)));
                // Cache miss: loads the artwork scaled to the cell size.
                if (thisArt == null){
                    //Do the actual art load
                    thisArt = DisplayUtils.getArtwork(possibleAlbums.get(i),cellWidth,cellHeight).bitmap;
                }

                //get an item to draw
                if(thisArt != null){
                    //We don't need the canvas if we only have one bitmap
                    if (drawToCanvas == false)
                        return thisArt;

                    source.set(0, 0, thisArt.getWidth(), thisArt.getHeight());

                    //If we have 2 or 3 images, we draw them as offset slices stacked down the cover

                    if (countToDraw < 4){

                        // Each slice moves down by cellHeight / count; for a 300px view with 3
                        // albums they start at 0, 100 and 200, later ones drawn over earlier ones.
                        target.set(0,
                            (cellHeight / countToDraw) * j,
                            cellWidth,
                            cellHeight + (cellHeight / countToDraw) * j);

                        canvas.drawBitmap(thisArt, source, target, paint);

                    }else {

                        // j counts only the images drawn, so a missing artwork doesn't leave a gap
                        // in the grid.
                        switch (j) {
                            case 0:
                                target.set(0, 0, cellWidth, cellHeight);
                                canvas.drawBitmap(thisArt, source, target, paint);
                                break;

                            case 1:
                                // cellWidth << 1 is twice the cell width, the right edge of the
                                // view.
                                target.set(cellWidth, 0, cellWidth << 1, cellHeight);
                                canvas.drawBitmap(thisArt, source, target, paint);
                                break;

                            case 2:
                                target.set(0, cellHeight, cellWidth, cellHeight << 1);
                                canvas.drawBitmap(thisArt, source, target, paint);
                                break;

                            case 3:
                                target.set(cellWidth, cellHeight, cellWidth << 1, cellHeight << 1);
                                canvas.drawBitmap(thisArt, source, target, paint);
                                break;

                        }

                    }
                    j++;

                }
            }
        }
        // Null when the album list is null; if every load failed it is the blank bitmap.
        return cover;
    }

    protected void onArtworkLoaded(Bitmap result){

        super.onPostExecute(result);
        // Don't cache things that don't exist
        if (result != null){
            // Cached under the artist key even when the view has moved on, so a later bind can
            // reuse it.
            MainApp.getInstance().putBitmap(AlbumArtCache.albumArtCacheKey(artistId), result);
        }

        // If the album art being loaded is still supposed to be on screen, set it.
        if ((Long) artistView.getTag() == artistId) {
            if (result != null) {
                Drawable oldArt = artistView.getDrawable();
                if (oldArt instanceof TransitionDrawable) {
                    // If something has already been set, transition to the new art
                    TransitionDrawable transitionDrawable = (TransitionDrawable) oldArt;
                    // Replaces the second layer and fades to it over 200 ms instead of swapping
                    // the image abruptly.
                    transitionDrawable.setDrawableByLayerId(R.id.item_two, new BitmapDrawable(artistView.getResources(), result));
                    transitionDrawable.startTransition(200);
                } else {
                    artistView.setImageBitmap(result);
                }
            } else {
                // No artwork at all shows the no-art placeholder.
                artistView.setImageResource(R.drawable.no_art);
            }
        }

    }

    @Override
    protected Object doInBackground(Object[] params){
        //Raw AsyncTask: execute() hands over an Object[], so copy it into a Long[] for the typed implementation
        return composeCover(java.util.Arrays.copyOf(params, params.length, Long[].class));

    }

    @Override
    protected void onPostExecute(Object result){
        onArtworkLoaded((Bitmap) result);

    }


}
