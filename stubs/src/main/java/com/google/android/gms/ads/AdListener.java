// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads, the old InterstitialAd API).
// Here no ad ever loads: InterstitialAd.loadAd makes the listener hear onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
