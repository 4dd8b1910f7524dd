// Stand-in for Google Analytics for Android v2 (com.google.analytics.tracking.android.EasyTracker).
// Here events are only logged; nothing is sent anywhere.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static EasyTracker instance;
	private static Tracker tracker;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	/**
	 * The context is ignored in this stub, while the library's EasyTracker reads its settings
	 * through it.
	 */
	public void setContext(Context context) {
	}

	public void activityStart(Activity activity) {
		Tracker.log("activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Tracker.log("activityStop " + activity.getClass().getSimpleName());
	}
}
