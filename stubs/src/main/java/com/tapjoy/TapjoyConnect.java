// Stand-in for the Tapjoy offer-wall SDK (com.tapjoy.TapjoyConnect).
// Here the offer wall credits nothing: the balance is always 0, no points are ever earned, showOffers shows nothing
// and spending fails.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
	private static TapjoyConnect instance;

	private TapjoyConnect() {
	}

	public static synchronized void requestTapjoyConnect(Context context, String appId, String secretKey) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
	}

	public static synchronized TapjoyConnect getTapjoyConnectInstance() {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		return instance;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints("coins", 0);
	}

	public void showOffers() {
		Log.d("TapjoyConnect", "stand-in: no offer wall");
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		notifier.getSpendPointsResponseFailed("Balance too low: 0 points");
	}
}
