// Stand-in for the Tapjoy SDK (com.tapjoy.TapjoyEarnedPointsNotifier). Here nobody earns points.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
