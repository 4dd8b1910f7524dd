package iec.inapps;

/**
 * Told by TapjoyMetapsIAB when coins have paid for an item: buyType and subId are the indexes of
 * the item in TapjoyMetapsParameters.coinCost.
 */
public interface IEC_Inapp_Result {
	public void onPurchaseSuccess(int buyType, int subId);
}
