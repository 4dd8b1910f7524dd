// Stand-in for the Tapjoy SDK (com.tapjoy.TapjoySpendPointsNotifier). Here nothing can be spent.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
