package iec.ias.coins;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

/** A way to buy coins, driven by IASPurchaseActivity and its subclasses. */
public interface IAS_Purchase {

	/** @return the name of this way of buying (a label of the analytics events) */
	String in_app_source();

	void in_app_init(Activity act);

	/** Sets up the purchase views (ias_get_coin_purchase) in content. */
	void in_app_initPurchase(Activity act, LinearLayout content);

	void in_app_resume(Activity act);

	void in_app_pause(Activity act);

	/** Buys the coin set index (0, 1 or 2). */
	void in_app_buycoin(Activity act, int index);

	/** @return whether the result was this purchase's */
	boolean in_app_activityresult(int requestCode, int resultCode, Intent data);

	void in_app_destroy(Activity act);
}
