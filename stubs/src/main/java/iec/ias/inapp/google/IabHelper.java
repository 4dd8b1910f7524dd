// Stand-in for the Google Play In-app Billing v3 client (IabHelper of the billing sample's util package), which
// Purchase_IAB drives. Payment is a service that is not rebuilt: here setup succeeds, the inventory holds no
// purchase and a purchase flow ends unpaid (a failure with the message "unpaid").
// Only test code may set testPaid: then launchPurchaseFlow succeeds with a Purchase and consuming it succeeds.
package iec.ias.inapp.google;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/** Set only by test code: purchases are then paid. */
	public static boolean testPaid = false;

	private static int orderCount = 0;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean debugLog = false;
	private boolean disposed = false;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	private void log(String msg) {
		if (debugLog) {
			Log.d("IabHelper", msg);
		}
	}

	/** Setup always succeeds; the listener is called at once. */
	public void startSetup(OnIabSetupFinishedListener listener) {
		log("stand-in setup");
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/** The inventory holds no purchase; the listener is called on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
							new Inventory());
				}
			}
		});
	}

	/**
	 * Ends at once: unpaid (failure, message "unpaid"), or when testPaid is set paid with a new Purchase of sku.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (testPaid) {
			long now = System.currentTimeMillis();
			String orderId;
			synchronized (IabHelper.class) {
				orderCount++;
				orderId = "stub-order-" + now + "-" + orderCount;
			}
			Purchase purchase = new Purchase(sku, context.getPackageName(), UUID.randomUUID().toString(), orderId, now);
			log("stand-in paid: " + purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			log("stand-in unpaid: " + sku);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "unpaid"), null);
		}
	}

	/** Consuming a purchase made here succeeds; the listener is called on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku "
							+ purchase.getSku()));
				}
			}
		});
	}

	/** @return false: no purchase screen is ever started, so no result is ours */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		disposed = true;
	}
}
