package com.sysatra.lithiumplayer.adapters;

/**
 * Declares an empty package-private class with no fields, methods or behavior.
 */
class PlaceholderOne{
}
