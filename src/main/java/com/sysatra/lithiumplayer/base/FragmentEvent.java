package com.sysatra.lithiumplayer.base;

/**
 * An event an activity hands to its fragments through PreservedFragment.onFragmentEvent.
 */
public class FragmentEvent {
}
