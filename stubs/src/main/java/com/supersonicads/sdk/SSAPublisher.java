// Stand-in for the SupersonicAds rewarded-video SDK (com.supersonicads.sdk.SSAPublisher).
// Here there is no video: initRewardedVideo reports onRVNoMoreOffers, showRewardedVideo shows nothing and nothing is
// ever credited.
package com.supersonicads.sdk;

import java.util.Map;

import android.content.Context;
import android.util.Log;

import com.supersonicads.sdk.listeners.OnRewardedVideoListener;

public class SSAPublisher {
	SSAPublisher() {
	}

	public void initRewardedVideo(String applicationKey, String userId, Map<String, String> extraParameters,
			OnRewardedVideoListener listener) {
		listener.onRVNoMoreOffers();
	}

	public void showRewardedVideo() {
		Log.d("SSAPublisher", "stand-in: no video");
	}

	public void release(Context context) {
	}

	public void onResume(Context context) {
	}

	public void onPause(Context context) {
	}
}
