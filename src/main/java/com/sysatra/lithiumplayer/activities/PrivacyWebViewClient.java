/*
 * Ties the privacy activity's progressBar1 to page loading: onPageStarted shows it and
 * onPageFinished sets it to GONE, so it is visible only while a page loads and takes no space
 * otherwise.
 */
package com.sysatra.lithiumplayer.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysatra.lithiumplayerlite.R;

class PrivacyWebViewClient extends WebViewClient {
	final PrivacyActivity activity;

	PrivacyWebViewClient(final PrivacyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		activity.findViewById(R.id.progressBar1).setVisibility(View.GONE);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	}
}
