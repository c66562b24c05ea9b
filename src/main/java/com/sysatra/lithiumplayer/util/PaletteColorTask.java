/*
 * Picks an accent color from a bitmap on a background thread with AsyncTask and hands it to a
 * ColorResultListener from onPostExecute on the main thread. The starting value is the stored
 * theme color preference, or the default theme color resource when none is stored. A null bitmap
 * returns that value unchanged.
 */
package com.sysatra.lithiumplayer.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.graphics.Palette;
import android.util.Log;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayerlite.R;

import java.util.ArrayList;

public class PaletteColorTask extends AsyncTask<Void, Void, Integer> {

    private Bitmap bitmap = null;

    private ColorResultListener listener;

    public PaletteColorTask(Bitmap bitmap, ColorResultListener listener)
    {
        super();

        this.bitmap = bitmap;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids)
    {
        return extractColor(voids);
    }

    @Override
    protected void onPostExecute(Integer color)
    {
        deliverColor(color);
    }

    /**
     * Delivers a color to the listener
     */
    protected void deliverColor(Integer color)
    {
        // With no listener, the color is discarded.
        if (null != listener)
        {
            listener.onColorReady(color);
        }
    }

    /**
     * Extracts the color from the bitmap
     */
    protected Integer extractColor(Void... voids)
    {
        int color = MainApp.getDefaultPreferences().getInt(MainApp.getInstance().getString(R.string.pref_key_theme_color), MainApp.getInstance().getResources().getColor(R.color.default_theme_color));

        Log.d("TASK", "Bitmap: " + bitmap);

        if (null != bitmap)
        {
            // The palette is built from at most 10 colors. Of the four muted and vibrant swatches,
            // null ones are skipped and the most populated is kept; because of the strict
            // comparison, the earlier swatch in list order wins a tie.
            Palette palette = Palette.generate(bitmap, 10);

            ArrayList<Palette.Swatch> swatches = new ArrayList<>();
            swatches.add(palette.getDarkMutedSwatch());
            swatches.add(palette.getLightMutedSwatch());
            swatches.add(palette.getDarkVibrantSwatch());
            swatches.add(palette.getLightVibrantSwatch());

            int mostPopulation = 0;
            Palette.Swatch mostPopulated = null;
            if (0 == mostPopulation)
            {
                for (Palette.Swatch swatch : swatches)
                {
                    if (null != swatch && swatch.getPopulation() > mostPopulation)
                    {
                        mostPopulation = swatch.getPopulation();
                        mostPopulated = swatch;
                    }
                }
            }

            if (null != mostPopulated)
            {
                float[] hsv = new float[3];
                Color.colorToHSV(mostPopulated.getRgb(), hsv);
                // Forces full brightness but keeps hue and saturation. Example: (64, 32, 32) has
                // saturation 0.5 and value 0.25, which becomes about (255, 128, 128).
                hsv[2] = 1.0f;
                color = Color.HSVToColor(hsv);
            }
            else
            {
                // When none of the four swatches exists, the color comes from
                // DisplayUtils.getDominantColor.
                color = DisplayUtils.getDominantColor(bitmap);
            }
        }

        return color;
    }
}
