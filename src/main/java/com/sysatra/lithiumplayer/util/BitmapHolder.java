/*
 * Mutable holder pairing a bitmap with two markers; the constructor sets the bitmap and flagged,
 * and leaves downsampled false.
 */
package com.sysatra.lithiumplayer.util;

import android.graphics.Bitmap;

/**
 * Class that represents a bitmap-holder
 * 
 */
public class BitmapHolder {
	public Bitmap bitmap = null;
	public boolean downsampled = false;
	public Boolean flagged = false;

	public BitmapHolder(Bitmap bitmap, Boolean flagged) {
		this.bitmap = bitmap;
		this.flagged = flagged;
	}
}
