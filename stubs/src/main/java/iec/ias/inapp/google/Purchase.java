// Stand-in for the Google Play In-app Billing v3 helper classes (Purchase of the billing sample's util package).
// A purchase made by the IabHelper stand-in (only when test code set IabHelper.testPaid).
package iec.ias.inapp.google;

public class Purchase {
	private final String sku;
	private final String packageName;
	private final String token;
	private final String orderId;
	private final long purchaseTime;
	private final int purchaseState;

	Purchase(String sku, String packageName, String token, String orderId, long purchaseTime) {
		this.sku = sku;
		this.packageName = packageName;
		this.token = token;
		this.orderId = orderId;
		this.purchaseTime = purchaseTime;
		this.purchaseState = 0; // purchased
	}

	public String getSku() {
		return sku;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getToken() {
		return token;
	}

	public String getOrderId() {
		return orderId;
	}

	/** @return 0 purchased */
	public int getPurchaseState() {
		return purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	/** @return the purchase as the JSON Google Play would give */
	public String getOriginalJson() {
		return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
				+ "\",\"purchaseTime\":" + purchaseTime + ",\"purchaseState\":" + purchaseState
				+ ",\"purchaseToken\":\"" + token + "\"}";
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + getOriginalJson();
	}
}
