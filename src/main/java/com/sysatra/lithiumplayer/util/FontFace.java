package com.sysatra.lithiumplayer.util;

/**
 * Enum that represents available font faces for the app
 * 
 */
public enum FontFace {
	/**
	 * Roboto_Thin fontface.
	 */
	ROBOTO_THIN,

	/**
	 * Roboto_Light font face.
	 */
	ROBOTO_LIGHT,

	/**
	 * Roboto_Black font face.
	 */
	ROBOTO_BLACK,

	/**
	 * Roboto_Bold font face.
	 */
	ROBOTO_BOLD,

	/**
	 * Roboto_Regular font face.
	 */
	ROBOTO_REGULAR,

	/**
	 * Roboto_Condensed_Light font face.
	 */
	ROBOTO_CONDENSED_LIGHT,

	/**
	 * Roboto_Condensed_Bold font face.
	 */
	ROBOTO_CONDENSED_BOLD,

	/**
	 * Pandora font face.
	 */
	PANDORA

}
