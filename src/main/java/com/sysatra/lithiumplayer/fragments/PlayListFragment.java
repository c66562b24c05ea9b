/*
 * Adds a banner ad to BasePlayListFragment, requesting a new ad each time action mode is enabled.
 * `adView` is found in `onViewCreated`, so it must exist before `enableActionMode` runs.
 */
package com.sysatra.lithiumplayer.fragments;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sysatra.lithiumplayerlite.R;

public class PlayListFragment extends BasePlayListFragment {
	private AdView adView;
	@Override
	public void enableActionMode() {
		super.enableActionMode();
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adView = (AdView)view.findViewById(R.id.ad);
	}
}
