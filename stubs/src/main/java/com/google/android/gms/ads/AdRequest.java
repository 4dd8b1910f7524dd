// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest).
// Here a request carries nothing; no ad is ever asked for.
package com.google.android.gms.ads;

public class AdRequest {
	/** The error code a failed load reports here: no ad to show. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
