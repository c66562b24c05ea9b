/*
 * Adds nothing of its own; all of its behaviour comes from EqualizerFragment.
 */
package com.sysatra.lithiumplayer.fragments;

public class PlaylistFragment extends EqualizerFragment {

}
