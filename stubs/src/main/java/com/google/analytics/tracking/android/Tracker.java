// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.Tracker).
// Here sendEvent only logs the event; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	static void log(String msg) {
		Log.d("EasyTracker", msg);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		log("event " + category + " / " + action + " / " + label + " / " + value);
	}
}
