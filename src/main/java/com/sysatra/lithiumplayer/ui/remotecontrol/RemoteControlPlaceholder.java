/*
 * Empty package-private class with no fields or methods.
 */
package com.sysatra.lithiumplayer.ui.remotecontrol;

class RemoteControlPlaceholder {

}
