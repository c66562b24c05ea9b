/*
 * Empty package-private class with no fields, methods or state.
 */
package com.sysatra.lithiumplayer.views;

class PlaceholderHolder {

}
