/*
 * Keeps a static typeface cache and date format, builds alphabetical index keys, and formats
 * durations in three styles. loadTypefaces must run first: until then getTypeface returns null,
 * applyTypeface does nothing, and formatDate has no date format to use. The duration formatters
 * split milliseconds with TimeUnit and switch to an hours field from one hour upward.
 */
package com.sysatra.lithiumplayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class TextFormatter {

	/**
	 * Maps each FontFace to its Typeface; it is null until loadTypefaces runs and is replaced on
	 * every call to it.
	 */
	private static HashMap typefaces;
	private static SimpleDateFormat dateFormat;

	public static Typeface getTypeface(final FontFace face) {
		// Null before loading and for any face missing from the map.
		return typefaces == null ? null : (Typeface) typefaces.get(face);
	}

	public static String formatDate(final long date) {
		// Formats as short weekday, day, short month, year, and 24-hour hour and minute, in the
		// default locale and time zone.
		return dateFormat.format(new Date(date));
	}

	// Index letter for a name, skipping a leading "THE " or "A "
	public static String getSectionKey(String name) {
		String key = "";

		if (!TextUtils.isEmpty(name)) {
			// replace rewrites each non-overlapping double space to a single one, so three spaces
			// still leave two; trim then strips the ends.
			name = name.toUpperCase().replace("  ", " ").trim();

			// Input made only of spaces gives "*".
			if (TextUtils.isEmpty(name))
				return "*";

			if (!TextUtils.isEmpty(name)) {
				// After "THE " or "A " is removed, the next character is used with no digit or
				// range check, so "THE 1975" gives "1". "THE" alone has no trailing space after
				// trim, so it gives "T".
				if (name.startsWith("THE "))
					name = name.substring(4, name.length());
				else if (name.startsWith("A "))
					name = name.substring(2, name.length());
				else if ("0123456789".contains(String.format("%s", name.charAt(0))))
					return "0-9";
				else if (name.charAt(0) < 'A')
					return "*";
				else if (name.charAt(0) > 'Z')
					return "#";

				key = String.format("%s", name.charAt(0));
			} else
				key = "-";
		}

		// Null or empty input reaches here with no key and gives "-".
		if (TextUtils.isEmpty(key))
			key = "-";

		return key;
	}

	@SuppressLint("SimpleDateFormat")
	public static void loadTypefaces(final Context context) {
		// Every face is loaded from the app's assets at once, so each later lookup is a map read.
		typefaces = new HashMap();
		typefaces.put(FontFace.ROBOTO_THIN, Typeface.createFromAsset(context
				.getAssets(), "Roboto-Thin.ttf"));
		typefaces.put(FontFace.ROBOTO_LIGHT, Typeface.createFromAsset(context
				.getAssets(), "Roboto-Light.ttf"));
		typefaces.put(FontFace.ROBOTO_BLACK, Typeface.createFromAsset(context
				.getAssets(), "Roboto-Black.ttf"));
		typefaces.put(FontFace.ROBOTO_BOLD, Typeface.createFromAsset(context
				.getAssets(), "Roboto-Bold.ttf"));
		typefaces.put(FontFace.ROBOTO_REGULAR, Typeface.createFromAsset(
				context.getAssets(), "Roboto-Regular.ttf"));
		typefaces.put(FontFace.ROBOTO_CONDENSED_LIGHT, Typeface
				.createFromAsset(context.getAssets(),
						"RobotoCondensed-Light.ttf"));
		typefaces.put(FontFace.ROBOTO_CONDENSED_BOLD, Typeface
				.createFromAsset(context.getAssets(),
						"RobotoCondensed-Bold.ttf"));

		typefaces.put(FontFace.PANDORA, Typeface.createFromAsset(context
				.getAssets(), "pandoralimiter_Teabeer.ttf"));


		// The date format is created here too, which is why formatDate depends on this call.
		dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm");
	}

	public static void applyTypeface(final TextView textView,
			final FontFace face) {
		// Leaves the view unchanged when it is null or when typefaces are not loaded yet.
		if ((textView == null) || (typefaces == null))
			return;

		textView.setTypeface((Typeface) typefaces.get(face));
	}

	public static String formatTimeLong(final long millis) {
		String timeStr = "";

		// Pads every field to two digits: 3,723,000 ms gives "01:02:03", and 125,000 ms gives
		// "02:05". Under an hour, minutes count the whole span.
		if (millis >= TimeUnit.HOURS.toMillis(1))
			timeStr = String.format("%02d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(millis),
					TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
		else
			timeStr = String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(millis),
					TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

		return timeStr;
	}

	public static String formatTime(final long millis) {
		String timeStr = "";

		// Same split as formatTimeLong with the leading field unpadded: 125,000 ms gives "2:05",
		// and 3,723,000 ms gives "1:02:03".
		if (millis >= TimeUnit.HOURS.toMillis(1))
			timeStr = String.format("%d:%02d:%02d",
					TimeUnit.MILLISECONDS.toHours(millis),
					TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
		else
			timeStr = String.format("%d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(millis),
					TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));

		return timeStr;
	}

	public static String formatTimeWithMillis(final long millis) {
		String timeStr = "";

		// Adds a three-digit millisecond field: 3,723,456 ms gives "1:02:03:456", and 65,432 ms
		// gives "1:05:432".
		if (millis >= TimeUnit.HOURS.toMillis(1))
			timeStr = String.format("%d:%02d:%02d:%03d",
					TimeUnit.MILLISECONDS.toHours(millis),
					TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
					millis % 1000L);
		else
			timeStr = String.format("%d:%02d:%03d",
					TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
					TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1),
					millis % 1000L);

		return timeStr;
	}
}
