// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.InterstitialAd, the old constructor-based API).
// Here no ad ever loads: loadAd tells the listener onAdFailedToLoad(ERROR_CODE_NO_FILL), isLoaded() is false and
// show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.d("InterstitialAd", "stand-in: no ad for " + adUnitId);
		if (listener != null) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
