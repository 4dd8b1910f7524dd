/*
 * Google in-app purchase version of IASPurchaseActivity. It hands purchase setup, buying, results
 * and lifecycle events to an IAS_Me_Config stored in myPurchase, which is created before
 * super.onCreate runs. On resume and pause it also drives the free-coin offer walls and the
 * rewarded-video SDK when their channels are enabled.
 */
package iec.ias;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import iec.ias.coins.IAS_Me_Config;

/**
 * support Google iap
 */
public class IASGooglePurchaseActivity extends IASPurchaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.myPurchase = new IAS_Me_Config();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initPurchaseViews(LinearLayout content) {
		this.myPurchase.in_app_initPurchase(this, content);
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.myPurchase.in_app_resume(this);
		if (ChannelFree > 0) {
			checkMetapsTapjoy();
		}
		
		// The rewarded-video SDK is resumed and paused only when its free channel flag is set.
		if(isChannelFree(CHANNEL_FREE_SUPERSONICS))
			supersonics_resume();
	}

	@Override
	protected void onPause() {
		this.myPurchase.in_app_pause(this);
		
		if(isChannelFree(CHANNEL_FREE_SUPERSONICS))
			supersonics_pause();
		
		super.onPause();
	}

	@Override
	public void purchaseStart(int position) {
		this.myPurchase.in_app_buycoin(this, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When myPurchase handles the result and returns true, the base class handler is skipped.
		if (!this.myPurchase.in_app_activityresult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		this.myPurchase.in_app_destroy(this);
		super.onDestroy();
	}

}
