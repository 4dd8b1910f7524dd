// Stand-in for the Tapjoy SDK (com.tapjoy.TapjoyNotifier). Here the balance is always 0 points.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
