/*
 * Sells in-app items for coins kept in SharedPreferences: free coins under "coinfree" and earned
 * coins under COIN_PREF_NAME. askConnect records the buy type and sub id, then checkMyPointToBuy
 * and handlePointGet compare the combined balance with the price from coinCost or the fixed unlock
 * cost. If the balance covers it, free coins are spent first, then earned ones, and resultHandle
 * is told. If it falls short, the offer wall opens and waitForUpdate is set, so that
 * updatePointsIfNeed can refresh the points later. Offer-wall SDK callbacks add earned coins, and
 * all dialog and toast work is posted through the Handler hr.
 */
package iec.inapps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import iec.ias.R;
import iec.photo.mytext.MainActivity;
import iec.tools.Func;
import iec.utils.Utils;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

public class TapjoyMetapsIAB implements TapjoyMetapsParameters {
	Activity act;
	/**
	 * True while an offer wall is open for a purchase the balance could not cover; it is cleared
	 * when points are credited or a new purchase starts.
	 */
	boolean waitForUpdate = false;
	private Handler hr;
	
	/**
	 * -1 selects the fixed-price unlock; 0 to coinCost.length-1 index the rows of coinCost and
	 * stringA_id, and curBuySubId indexes within that row.
	 */
	private int curBuyType=-1;
	private int curBuySubId=0;
	
	SharedPreferences sPref;
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	// tapjoy begin
	
    TapjoyEarnedPointsNotifier earnedListener = new TapjoyEarnedPointsNotifier() {
		@Override
		public void earnedTapPoints(int amount) {
			toast(act.getString(iec.ias.R.string.you_ve_got)+ amount +act.getString(iec.ias.R.string.got_coins));
			// Adds the Tapjoy award to the stored earned balance, e.g. 5 stored plus 3 earned
			// stores 8; the free coins are not touched.
			int coins = getRealCoins();
			SharedPreferences.Editor edit = sPref.edit();
			edit.putInt(COIN_PREF_NAME, (coins + amount));
			edit.commit();
		}
	};
	
    private TapjoySpendPointsNotifier spendNotify = new TapjoySpendPointsNotifier() {
		@Override
		public void getSpendPointsResponseFailed(String error) {
		}
		@Override
		public void getSpendPointsResponse(String currencyName, int pointTotal) {
		}
	};
	
	/**
	 * Receives the answer to getTapPoints from updatePointsIfNeed; on success the Tapjoy total
	 * goes to handlePointGet, which adds the free coins to it.
	 */
	TapjoyNotifier getNotify = new TapjoyNotifier(){
		@Override
		public void getUpdatePoints(String currencyName, int pt) {
			dismissLoading();
			handlePointGet(pt);
		}
		@Override
		public void getUpdatePointsFailed(String s) {
			dismissLoading();
			toast(s);
		}
	};
	
	// tapjoy END
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	// IEC Coin Module
	// 1 uses Tapjoy, 2 uses no offer wall, anything else uses Metaps
	final int offerWallType=0;
	final String COIN_PREF_NAME = "metapscoin";
	
	IEC_Inapp_Result resultHandle;
	public TapjoyMetapsIAB(Activity act,Handler hr,IEC_Inapp_Result resultHandle)
	{
		this.resultHandle = resultHandle;
		initIAB(act,hr);
	}
	
	/**
	 * Does nothing unless waitForUpdate is set. After 5000 ms it shows coin_delay, but only if the
	 * flag is still set and the activity is alive, meaning no credit arrived in the meantime.
	 */
	public void updatePointsIfNeed()
	{
		if(waitForUpdate){
			hr.postDelayed(new Runnable(){
				@Override
				public void run() {
					if(waitForUpdate && !act.isFinishing()){
						dismissLoading();
						toast(act.getString(R.string.coin_delay));
					}
				}
			},5000);
			if(offerWallType == 2)
				; // no offer wall, nothing to refresh
			else if(offerWallType == 1)
				TapjoyConnect.getTapjoyConnectInstance().getTapPoints(getNotify);
			else
				Factory.runInstallReport();
		}
	}
	
	public int getRealCoins(){
		return sPref.getInt(COIN_PREF_NAME, 0);
	}
	
	private ProgressDialog myDialog = null;
	/**
	 * Must run before any other method, because toast, the dialogs and the coin reads all use hr,
	 * act and sPref set here.
	 */
	private void initIAB(final Activity act,final Handler hr) {	
		this.hr=hr;
		this.act=act;
		sPref = Func.getPrefer(act);
		if(offerWallType == 2)
		{
			
		}
		else if(offerWallType == 1)
		{
	    	TapjoyConnect.requestTapjoyConnect(act, tapjoyAppId, tapjoyScrectKey);
        	TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(earnedListener);
		}
		else    //META 逻辑
		{
			// Metaps setup runs on a new thread. Exceptions are printed, and Utils.dismissLoading
			// runs in finally either way.
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						Factory.initialize(act, new Receiver() {
							@Override
							public boolean retrieve(int amount, Offer offer) {
								// Credits the Metaps amount to the earned balance, clears
								// waitForUpdate so the 5-second delay toast stays quiet, and
								// refreshes the coin text in MainActivity.
								dismissLoading();
								
								toast(act.getString(R.string.you_ve_got)+  amount +act.getString(R.string.got_coins));
								waitForUpdate = false;
								int coins = getRealCoins();
								SharedPreferences.Editor edit = sPref.edit();
								edit.putInt(COIN_PREF_NAME, (coins + amount));
								edit.commit();
								MainActivity.mAct.updateCoinsStr();
								return true;
							}
							@Override
							public boolean finalizeOnError(Offer offer) {
								return true;
							}
						}, METAPS_APP_ID,1);
						Factory.runInstallReport();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Utils.dismissLoading();
					}
				}
				});
			t.start();
		}
	}
	
    /**
     * pt holds earned points only, and the free coins are added first. While waiting, a balance
     * that is still short returns quietly instead of reopening the wall: with a cost of 12, 7
     * earned plus 3 free gives 10, which returns.
     */
    private void handlePointGet(int pt) {
		pt += getCoinFree();

		if(waitForUpdate){
			waitForUpdate = false;
			int temp_coin;
			// The price is coinCost[type][sub] for an in-range type, otherwise the fixed unlock
			// cost of 18.
			if(curBuyType>=0 && curBuyType < coinCost.length)
				temp_coin = coinCost[curBuyType][curBuySubId];
			else temp_coin = car_plane_unlock_cost;
			if(pt < temp_coin)
				return;
		}
		
		final int point = pt;
		hr.post(new Runnable(){
			@Override
			public void run()
			{
				int coinSpend; //保存此次提交需要花多少钱
				if(curBuyType>=0 && curBuyType < coinCost.length){
					coinSpend = coinCost[curBuyType][curBuySubId];		
					if(point>=coinSpend) {
						String message = act.getString(R.string.string_1)+point+act.getString(R.string.string_2b)+coinSpend
								+act.getString(R.string.string_3b)+act.getString(stringA_id[curBuyType][curBuySubId]);
					}
					else {
						String message = act.getString(R.string.string_1)+point+act.getString(R.string.string_2)+(coinSpend-point)
								+act.getString(R.string.string_3)+act.getString(stringA_id[curBuyType][curBuySubId]);
					}
				}
				else{
					coinSpend = car_plane_unlock_cost;
					// The unlock path sets curBuyType to 0 here, so a later onPurchaseSuccess
					// reports type 0.
					curBuyType = 0;
					String str = String.format(act.getString(R.string.string_unlock1),getCoinFree() + getRealCoins(),car_plane_unlock_cost);
				}
				
					
				if(!act.isFinishing())
				{
					// A short balance opens the configured offer wall and sets waitForUpdate, so
					// the next updatePointsIfNeed refreshes the points.
					if(point < coinSpend)
					{
						if(offerWallType == 2)
						{
						}
						else if(offerWallType == 1)
							TapjoyConnect.getTapjoyConnectInstance().showOffers();
						else
							goMetapsOfferWall();
						waitForUpdate = true;
					}
					else{
						showLoading();
						// coinFreeNow was cached by the getCoinFree call at the top of
						// handlePointGet. With a cost of 12, 10 free and 5 earned, spendCoinFree
						// returns 2 and spendCoinReal leaves 3 earned.
						if(coinFreeNow > 0)
							coinSpend = spendCoinFree(coinSpend);
						
						if(coinSpend>0)
							spendCoinReal(coinSpend);
						else{
							dismissLoading();
							onPurchaseSuccess();
						}
					}
				}
			}
		});
	}
	
    public void goMetapsOfferWall(){
    	try {
    		Factory.launchOfferWall(act, endUserId, scenario);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
    
    /**
     * Clears any earlier wait so the new purchase is checked from scratch.
     */
    private void startPurchased(){
    	waitForUpdate = false;
    	checkMyPointToBuy();
    }
    
    /**
     * In-range types pass the earned balance to handlePointGet, and all three offerWallType
     * branches do the same. Other types take the unlock path directly on the calling thread.
     */
    private void checkMyPointToBuy(){
		if(curBuyType>=0 && curBuyType < coinCost.length){
			if(offerWallType == 2){
				handlePointGet(getRealCoins());
			}
			else if(offerWallType == 1){
				handlePointGet(getRealCoins());
			}
			else{
				handlePointGet(getRealCoins());
			}
		}
		else{
			curBuyType=-1;
			String format = String.format(act.getString(R.string.string_unlock1),getCoinFree() + getRealCoins(),car_plane_unlock_cost);
			if(getCoinFree() + getRealCoins() >= car_plane_unlock_cost){
				// With 10 free and 12 earned against 18, the free coins drop to 0 and the
				// remaining 8 come from earned coins, leaving 4.
				int rest = spendCoinFree(car_plane_unlock_cost);
				if(rest > 0)
					spendCoinReal(rest);
				else
					onPurchaseSuccess();
			}
			else if(!act.isFinishing()){
				if(offerWallType == 2)
				{
				}
				else if(offerWallType == 1)
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
				else
					goMetapsOfferWall();
				waitForUpdate = true;
			}
		}
    }
	
	public void askConnect(int type) {
		askConnect(type,0);
	}
	
	/**
	 * Starts a purchase only if both the type and the sub id index coinCost. Other values update
	 * curBuyType and do nothing else, and curBuySubId changes only for an in-range type.
	 */
	public void askConnect(int type, int sub) {
		curBuyType = type;
		if(curBuyType == -1)
			checkMyPointToBuy();
		else if(curBuyType >= 0 && curBuyType <= coinCost.length-1)
		{
			curBuySubId = sub;
			if(curBuySubId >= 0 && curBuySubId <= coinCost[curBuyType].length-1)
				startPurchased();
		}
	}
	
	private void onPurchaseSuccess(){
		if(resultHandle!=null)
			resultHandle.onPurchaseSuccess(curBuyType,curBuySubId);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	// coin manage and tool
	
	private int coinFreeNow=0;
	/**
	 * Also refreshes the coinFreeNow cache; it returns COIN_FREE until "coinfree" has been
	 * written.
	 */
	public int getCoinFree() {
		coinFreeNow = sPref.getInt("coinfree", COIN_FREE);
		return coinFreeNow;
	}
	
	/**
	 * Returns the part of the cost the free coins did not cover. With 10 free, a cost of 8 stores
	 * 2 and returns 0, while a cost of 12 stores 0 and returns 2.
	 */
	private int spendCoinFree(int coinSpend){
		int rest = 0;
		SharedPreferences.Editor edit = sPref.edit();
		if(getCoinFree()<coinSpend){
			edit.putInt("coinfree", 0);
			edit.commit();
			rest = coinSpend - coinFreeNow;
		}
		else{
			edit.putInt("coinfree", coinFreeNow - coinSpend);
			edit.commit();
		}
		return rest;
	}
	
	/**
	 * If earned coins are short, nothing is deducted and no success is reported; only the
	 * shortfall is returned. Otherwise it deducts the coins, also spends Tapjoy points when
	 * offerWallType is 1, and reports success.
	 */
	private int spendCoinReal(int coinSpend){
		int rest = 0;
		int coinNow = getRealCoins();
		if(coinSpend>coinNow)
		{
			rest = coinSpend - coinNow;
		}
		else
		{
			if(offerWallType == 1)
			{
				TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(coinSpend,spendNotify);
			}
			
			SharedPreferences.Editor edit = sPref.edit();
			edit.putInt(COIN_PREF_NAME, (coinNow - coinSpend));
			edit.commit();
			dismissLoading();
			onPurchaseSuccess();
		}
		return rest;
	}
	
	/**
	 * Case-insensitive match against metapsCountries; null yields false.
	 */
	public static boolean containCountryMetaps(String mCountry) {
		for (String m : metapsCountries) {
			if (m.equalsIgnoreCase(mCountry)) {
				return true;
			}
		}
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	//general tool
	
	private void toastDebug(String debug_data) {
		toast(debug_data);
		Log.d(TAG, debug_data);
	}

	public static void debug(String debug_data) {
		Log.d(TAG, debug_data);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	private void toast(final String debug_data) {
		// Posting through hr lets SDK callbacks on other threads show toasts.
		hr.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(act, debug_data, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	void showLoading() {
		showLoading("loading");
	}
	
	/**
	 * Creates a non-cancelable dialog only when none is showing, so repeated calls do not stack
	 * dialogs.
	 */
	void showLoading(final String tipString) {
		hr.post(new Runnable() {
			@Override
			public void run() {
				if (myDialog == null || !myDialog.isShowing()) {
					try {
						myDialog = ProgressDialog.show(act, "", tipString);
						myDialog.setCancelable(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	void dismissLoading() {
		// Posted to the same hr as showLoading, so a dismiss queued after a show runs after it.
		hr.post(new Runnable() {
			@Override
			public void run() {
				if (myDialog != null && myDialog.isShowing()) {
					try {
						myDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
