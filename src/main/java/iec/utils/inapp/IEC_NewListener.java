package iec.utils.inapp;

/** The result of an in-app purchase of coins. */
public interface IEC_NewListener {
	/**
	 * @param type the kind of purchase
	 * @param coins the coins bought
	 * @param info "packageName;sku;token;orderId"
	 */
	void onPurchaseSuccess(int type, int coins, String info);

	void onPurchaseFail(String message);
}
