/*
 * Static HTTP helpers that fetch a remote image at reduced size, or fetch text and parse it as
 * JSON. downloadJson builds on downloadString, which reads through openUrlStream. Most failures
 * become a null or empty result instead of an exception; only openUrlStream passes IOException on
 * to its caller.
 */
package com.sysatra.lithiumplayer.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	public static int calculateSampleSize(BitmapFactory.Options options,
			final int requestedWidth, final int requestedHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int sampleSize = 1;

		// The sample size doubles while both half dimensions, divided by it, still exceed the
		// request. For 2000x1000 with a request of 300x300, the halves are 1000x500: at 1 both
		// exceed 300, so it becomes 2; at 2, 500 exceeds 300 but 250 does not, so the result is 2.
		if (height > requestedHeight || width > requestedWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while (halfHeight / sampleSize > requestedHeight
					&& halfWidth / sampleSize > requestedWidth) {
				sampleSize *= 2;
			}
		}

		return sampleSize;
	}

	public static Bitmap downloadBitmap(final String url,
			final int requestedSize) {
		Bitmap bitmap = null;

		try {
			final URL imageUrl = new URL(url);
			final HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
			InputStream in = connection.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image bounds and uses up the stream. A second
			// connection to the same URL is therefore opened to decode the pixels at the chosen
			// sample size.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateSampleSize(options, requestedSize, requestedSize);
			connection.disconnect();

			final HttpURLConnection bmp_connection = (HttpURLConnection) imageUrl.openConnection();
			bitmap = BitmapFactory.decodeStream(bmp_connection.getInputStream(), new Rect(), options);
			bmp_connection.disconnect();
		} catch (Exception e) {

		}

		// Null when any step throws, because every exception above is caught and dropped.
		return bitmap;
	}

	public static String downloadString(final String url) {
		// A null or empty URL returns null without any network access.
		if (!TextUtils.isEmpty(url)) {
			final StringBuilder builder = new StringBuilder();

			try {
				final InputStream in = openUrlStream(url);

				if (in != null) {
					final BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));

					String line;

					// readLine strips line terminators, so the lines are joined with no newline
					// between them.
					while ((line = reader.readLine()) != null)
						builder.append(line);
					
					in.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
			}

			// Gives an empty string when openUrlStream returns null, and whatever was read before
			// an IOException.
			return builder.toString();
		}

		return null;
	}

	public static JSONObject downloadJson(final String url) {
		final String results = downloadString(url);

		// Null or empty text, and text that fails to parse as JSON, both give null.
		if (!TextUtils.isEmpty(results)) {
			try {
				return new JSONObject(results);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static InputStream openUrlStream(final String url)
			throws IOException {
		InputStream in = null;

		final URL imageUrl = new URL(url);
		final HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
		// Reads time out after 10 seconds and connects after 15 seconds; a timeout surfaces as an
		// IOException to the caller.
		connection.setReadTimeout(10000);
		connection.setConnectTimeout(15000);
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.connect();

		// HttpURLConnection throws FileNotFoundException for error statuses such as 404, and that
		// case becomes null. Other IOExceptions propagate to the caller.
		try {
			in = connection.getInputStream();
		} catch (final FileNotFoundException fnfe) {
			in = null;
		}

		return in;
	}
}
