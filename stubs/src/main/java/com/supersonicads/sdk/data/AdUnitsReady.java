// Stand-in for the SupersonicAds SDK (com.supersonicads.sdk.data.AdUnitsReady). Here never handed out: there is no video.
package com.supersonicads.sdk.data;

public class AdUnitsReady {
	private final String numOfAdUnits;

	public AdUnitsReady(String numOfAdUnits) {
		this.numOfAdUnits = numOfAdUnits;
	}

	public String getNumOfAdUnits() {
		return numOfAdUnits;
	}
}
