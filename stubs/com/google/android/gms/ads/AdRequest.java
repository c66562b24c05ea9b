// Stand-in for the Google Mobile Ads SDK's AdRequest (play-services-ads), the value that
// AdView.loadAd takes. It carries nothing because the stand-in AdView loads nothing.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder() {
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
