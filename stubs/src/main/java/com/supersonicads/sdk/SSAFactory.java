// Stand-in for the SupersonicAds SDK (com.supersonicads.sdk.SSAFactory). Here it hands out the video-less SSAPublisher.
package com.supersonicads.sdk;

import android.content.Context;

public class SSAFactory {
	private static SSAPublisher publisher;

	public static synchronized SSAPublisher getPublisherInstance(Context context) {
		if (publisher == null) {
			publisher = new SSAPublisher();
		}
		return publisher;
	}
}
