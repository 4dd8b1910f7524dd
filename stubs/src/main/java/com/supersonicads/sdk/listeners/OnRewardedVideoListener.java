// Stand-in for the SupersonicAds SDK (com.supersonicads.sdk.listeners.OnRewardedVideoListener).
// Here only onRVNoMoreOffers is ever called: there is no video.
package com.supersonicads.sdk.listeners;

import com.supersonicads.sdk.data.AdUnitsReady;

public interface OnRewardedVideoListener {
	void onRVAdClosed();

	void onRVAdCredited(int amount);

	void onRVGeneric(String tag, String data);

	void onRVInitFail(String message);

	void onRVInitSuccess(AdUnitsReady adUnitsReady);

	void onRVNoMoreOffers();
}
