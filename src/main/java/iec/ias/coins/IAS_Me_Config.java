package iec.ias.coins;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import iec.ias.IASPurchaseActivity;
import iec.ias.R;
import iec.utils.Utils;
import iec.utils.inapp.IEC_NewListener;

/**
 * Buying coins through Google in-app billing (Purchase_IAB); the coins bought are credited to the account on
 * the server (addcoin, with the order id).
 */
public class IAS_Me_Config implements IAS_Purchase {

	/** The billing public key; a placeholder (the billing here is a stand-in). */
	public static String IAB_PUBLIC_KEY = "IAB_PUBLIC_KEY_PLACEHOLDER";

	/** "coins,sku" of the three coin sets (a coins value below 0 would be a subscription). */
	public static String[] IAB_COIN_SET_SKU = { "200,ias_coins_200", "600,ias_coins_600", "1000,ias_coins_1000" };

	private static final int[] BUTTONS = { R.id.ias_purchase_btn1, R.id.ias_purchase_btn2, R.id.ias_purchase_btn3 };

	private Purchase_IAB iab;

	@Override
	public String in_app_source() {
		return "google";
	}

	@Override
	public void in_app_init(Activity act) {
		if (iab == null) {
			iab = new Purchase_IAB(act, new Handler(act.getMainLooper()), newListener(act));
		}
	}

	@Override
	public void in_app_initPurchase(final Activity act, LinearLayout content) {
		// the billing setup starts with the coin sets shown (the activity calls in_app_init only when opened
		// without extras), so it is done before a coin set is bought
		in_app_init(act);
		if (content.findViewById(R.id.ias_purchase_btn1) == null) {
			// not added by the activity: add the purchase views here, with their buttons
			View.inflate(act, R.layout.ias_get_coin_purchase, content);
			for (int i = 0; i < BUTTONS.length; i++) {
				final int index = i;
				content.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((IASPurchaseActivity) act).purchaseStart(index);
					}
				});
			}
		}
	}

	@Override
	public void in_app_resume(Activity act) {
		// nothing to do: the billing helper needs no resume
	}

	@Override
	public void in_app_pause(Activity act) {
		// nothing to do: the billing helper needs no pause
	}

	@Override
	public void in_app_buycoin(final Activity act, final int index) {
		if (index < 0 || index >= IAB_COIN_SET_SKU.length) {
			return;
		}
		// the coins go to the account, so a login comes first
		IAS_Account.doIfLogin(act, new IAS_Account.OnLoginResultListener() {
			@Override
			public void onLoginResult(boolean success) {
				if (success) {
					in_app_init(act);
					String[] set = IAB_COIN_SET_SKU[index].split(",");
					iab.buyCoinSet(set[1], Integer.parseInt(set[0]));
				}
			}
		});
	}

	@Override
	public boolean in_app_activityresult(int requestCode, int resultCode, Intent data) {
		return iab != null && iab.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void in_app_destroy(Activity act) {
		if (iab != null) {
			iab.shouldBeCalledAfterDestroy();
			iab = null;
		}
	}

	private IEC_NewListener newListener(final Activity act) {
		return new IEC_NewListener() {
			@Override
			public void onPurchaseSuccess(int type, final int coins, String info) {
				if (coins <= 0) {
					return; // no subscriptions are sold here
				}
				// info: "packageName;sku;token;orderId"
				String[] parts = info.split(";");
				final String orderId = parts.length > 3 && parts[3].length() > 0 ? parts[3] : info;
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = IAS_SyncCoins.creditCoins(act, coins, orderId,
								IAS_ActivityRoot.COIN_CHANNEL_GOOGLE_PURCHASE);
						if (result.startsWith("success")) {
							Utils.toastShort(act, act.getString(R.string.you_ve_got) + coins + act.getString(R.string.got_coins));
						} else {
							Utils.toastShort(act, result);
						}
					}
				}).start();
			}

			@Override
			public void onPurchaseFail(String message) {
				// Purchase_IAB has told the user already
			}
		};
	}
}
