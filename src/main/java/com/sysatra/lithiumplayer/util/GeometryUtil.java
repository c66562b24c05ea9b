/*
 * In-place RectF shifting and shrinking, plus a logarithmic scale factor.
 */
package com.sysatra.lithiumplayer.util;

import android.graphics.RectF;

public class GeometryUtil {

	public static float getLogFactor(float baseCenter, float baseSize) {
		// Gives 1 - log(c - s) / log(c), or 1 when the two are equal; c = 100 and s = 90 give 1 -
		// log 10 / log 100 = 0.5.
		return baseSize != baseCenter ? 1.0f - (float) (Math.log(baseCenter - baseSize) / Math.log(baseCenter)) : 1.0f;
	}
	
	public static void insetRect(RectF rect, float factor) {
		// Each side moves in by size * (1 - factor), so a width of 100 with factor 0.75 loses 25
		// per side and ends at 50.
		float scaleX = rect.width() * (1.0f - factor);
		float scaleY = rect.height() * (1.0f - factor);
		
		rect.left += scaleX;
		rect.right -= scaleX;
		rect.top += scaleY;
		rect.bottom -= scaleY;
	}
	
	public static void offsetRect(RectF rect, int offsetX, int offsetY) {
		rect.left += offsetX;
		rect.right += offsetX;
		rect.top += offsetY;
		rect.bottom += offsetY;
	}
}
