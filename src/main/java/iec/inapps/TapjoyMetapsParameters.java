/*
 * Constants that TapjoyMetapsIAB gets by implementing this interface: SDK credentials, the Metaps
 * country list, offer-wall identifiers, the default free coins and the price tables. coinCost and
 * stringA_id are parallel tables read with the same [type][sub] indices.
 */
package iec.inapps;

import iec.photo.mytext.R;

public interface TapjoyMetapsParameters {
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	// tapjoy
	String tapjoyAppId = "YOUR_TAPJOY_APP_ID";
	String tapjoyScrectKey = "YOUR_TAPJOY_SECRET_KEY";
	
	//metaps
	public final static String metapsCountries[] = { "AT", "AU", "BE", "BO",
			"BR", "CA", "CH", "CZ", "DE", "DK", "ES", "FI", "FR", "GB", "HK",
			"HR", "ID", "IE", "IL", "IN", "IT", "JP", "KR", "MO", "MX", "MY",
			"NL", "NO", "NZ", "NZ", "PH", "PK", "PT", "RO", "RU", "SE", "SG",
			"TH", "TW", "UK", "US", "VN" };

	/**
	 * endUserId and scenario are passed to Factory.launchOfferWall.
	 */
	String endUserId = "DEFAULT";
	String scenario = "REWARD01";
	public final static String METAPS_APP_ID = "YOUR_METAPS_APP_ID";
	public final static String METAPS_APP_KEY = "YOUR_METAPS_APP_KEY";
	public final static String METAPS_CLIENT_ID = "YOUR_METAPS_CLIENT_ID";
	
	String sponsorPayId = "YOUR_SPONSORPAY_APP_ID";
	String sponsorPaySecurity = "YOUR_SPONSORPAY_SECURITY_TOKEN";
	
	/**
	 * Log tag used by debug and toastDebug.
	 */
	String TAG = "In App Billing";
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	// coin offline begin
	final static int COIN_FREE = 10; // default free coins
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	// coin begin
	final static int car_plane_unlock_cost= 18; // cost of the fixed-price unlock
    
    // coins per item, indexed by buy type and sub id
	final static int coinCost[][]=new int[][]{
			new int[0],
			new int[]{8,12,8,12,8,8},
	};

	// item name string per buy type and sub id
	final static int stringA_id[][]=new int[][]{
			new int[0],
			new int[]{R.string.string_buy1_dokuyi_1,R.string.string_buy1_dokuyi_2,R.string.string_buy1_dokuyi_3,
				R.string.string_buy1_dokuyi_4,R.string.string_buy1_dokuyi_5,R.string.string_buy1_dokuyi_6},
	};
}
