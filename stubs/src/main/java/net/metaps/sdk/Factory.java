// Stand-in for the Metaps offer-wall SDK (net.metaps.sdk.Factory).
// Here the offer wall credits nothing: the receiver given to initialize is never called, the install report finds
// nothing and launchOfferWall shows nothing.
package net.metaps.sdk;

import android.app.Activity;
import android.util.Log;

public class Factory {
	public static void initialize(Activity activity, Receiver receiver, String appId, int mode) {
	}

	public static void runInstallReport() {
	}

	public static void launchOfferWall(Activity activity, String endUserId, String scenario) {
		Log.d("metaps", "stand-in: no offer wall");
	}
}
