/*
 * Declares an empty package-private class with no fields or behavior.
 */
package com.sysatra.lithiumplayer.adapters;

class EmptyBase {
}
