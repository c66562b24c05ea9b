package com.sysatra.lithiumplayer.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.sysatra.lithiumplayer.MainApp;
import com.sysatra.lithiumplayerlite.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Screen metrics, window insets, colour helpers and album-art decoding.
 * The artwork methods never return null: a missing cover gives a holder whose bitmap is null.
 */
public class DisplayUtils {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * Scaled by the display density and rounded. For example, 48 dp at density 2.0 gives 96 px.
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()));
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The shorter side of the screen in pixels, the same in both orientations.
	 */
	public static int getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return Math.min(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Width of one category tab of the library navigator (48 dp).
	 */
	public static int getTabSize(Context context) {
		return dpToPx(context, 48);
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isLargeScreen(Context context) {
		// The mask keeps only the size bits, so both LARGE and XLARGE screens count.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTablet(Context context) {
		// smallestScreenWidthDp is the shorter side in dp, so rotating the screen does not change
		// the result.
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static boolean isFullscreen(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static boolean isTranslucentNavigation(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
	}

	public static int getStatusBarHeight(Activity activity) {
		return getSystemDimension(activity.getResources(), "status_bar_height");
	}

	public static int getNavigationBarHeight(Activity activity) {
		return getSystemDimension(activity.getResources(), "navigation_bar_height");
	}

	public static int getActionBarHeight(Activity activity) {
		TypedValue tv = new TypedValue();
		if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
			// Converts the resolved dimension to whole pixels for this display.
			return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
		}
		// 0 when the theme has no actionBarSize.
		return 0;
	}

	/**
	 * Height covered at the top of a page: the status bar plus the toolbar over it.
	 */
	public static int getTopInset(Activity activity) {
		return getStatusBarHeight(activity) + getActionBarHeight(activity);
	}

	private static int getSystemDimension(Resources res, String name) {
		// getIdentifier gives 0 when the platform has no such dimension, and the height is then 0.
		int id = res.getIdentifier(name, "dimen", "android");
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	/**
	 * The colour with its alpha multiplied by the given factor (0..1).
	 */
	public static int applyAlpha(int color, float alpha) {
		// The cast truncates. For example, alpha 255 with factor 0.5 gives 127.
		return Color.argb((int) (Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * The average colour of the bitmap, as the bitmap shrunk to one pixel.
	 */
	public static int getDominantColor(Bitmap bitmap) {
		Bitmap pixel = Bitmap.createScaledBitmap(bitmap, 1, 1, true);
		int color = pixel.getPixel(0, 0);
		// createScaledBitmap can hand back the source itself, and recycling that would destroy the
		// caller's bitmap.
		if (pixel != bitmap) {
			pixel.recycle();
		}
		return color;
	}

	/**
	 * Decodes the album's cover subsampled to about the requested size; downsampled tells whether
	 * the bitmap was.
	 */
	public static BitmapHolder loadAlbumArt(long albumId, int width, int height) {
		// Starts empty, so every early return still gives a holder whose bitmap is null.
		BitmapHolder holder = new BitmapHolder(null, false);
		// Ids of 0 or below have no cover, and no query is made.
		if (albumId <= 0) {
			return holder;
		}
		Context context = MainApp.getInstance();
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size, so the sample size can be chosen before any
			// pixels are decoded.
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return holder;
			}
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inJustDecodeBounds = false;
			// The first pass used up the stream, so it is opened again for the real decode.
			options.inSampleSize = NetworkUtil.calculateSampleSize(options, width, height);
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return holder;
			}
			holder.bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A sample size above 1 means the decoder skipped pixels.
			holder.downsampled = options.inSampleSize > 1;
		} catch (IOException | RuntimeException e) {
			// Any read or decode failure gives a null bitmap, and downsampled stays false.
			holder.bitmap = null;
		}
		return holder;
	}

	/**
	 * The album's cover scaled to exactly the requested size.
	 */
	public static BitmapHolder loadScaledArtwork(long albumId, int width, int height) {
		BitmapHolder holder = loadAlbumArt(albumId, width, height);
		// Stretches to the exact size, so the aspect ratio is not kept. A bitmap already that size
		// is left as it is.
		if (holder.bitmap != null && (holder.bitmap.getWidth() != width || holder.bitmap.getHeight() != height)) {
			holder.bitmap = Bitmap.createScaledBitmap(holder.bitmap, width, height, true);
		}
		return holder;
	}

	/**
	 * Artwork for a collage cell of the given size.
	 */
	public static BitmapHolder getArtwork(long albumId, int width, int height) {
		return loadScaledArtwork(albumId, width, height);
	}

	/**
	 * The album's cover for the remote-control display, made to fit within the given size.
	 */
	public static BitmapHolder createArtwork(long albumId, int maxWidth, int maxHeight) {
		BitmapHolder holder = loadAlbumArt(albumId, maxWidth, maxHeight);
		Bitmap bitmap = holder.bitmap;
		// Only shrinks. Smaller covers are kept at their own size.
		if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
			// The smaller ratio fits both sides and keeps the shape. For example, 1000x500 into
			// 300x300 gives scale 0.3 and 300x150.
			float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
			// The lower bound of 1 keeps a very thin image from getting a zero side, which
			// createScaledBitmap rejects.
			holder.bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		}
		return holder;
	}
}
