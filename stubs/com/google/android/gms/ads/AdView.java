// Stand-in for the Google Mobile Ads SDK's AdView (play-services-ads). The real SDK is not part of
// the build; this is a plain, empty banner container that loads and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		// Attributes such as adSize and adUnitId are ignored here, while the SDK's AdView reads
		// them from the layout.
		super(context, attrs);
	}

	/** Requests no ad: the banner stays empty. */
	public void loadAd(AdRequest request) {
	}
}
