// Stand-in for the Google Play In-app Billing v3 helper classes (Inventory of the billing sample's util package).
// Here the inventory holds no purchase: nothing is owned.
package iec.ias.inapp.google;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
