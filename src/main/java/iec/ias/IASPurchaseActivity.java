/*
 * Abstract coin screen that stacks a free-coin section, an "or" divider and purchase views into
 * one layout. The mix depends on the "metaps" and "google" intent extras and the saved ChannelFree
 * value. Subclasses supply initPurchaseViews and purchaseStart. The shared listener logs an
 * analytics event, then calls purchaseStart with 0, 1 or 2 for the three packs, or opens offer
 * walls and videos after IAS_Account.doIfLogin succeeds. The static myPurchase must be set before
 * the screen opens, because the click handlers and onCreate use it.
 */
package iec.ias;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.ias.coins.IAS_Purchase;
import iec.ias.items.GeneralProduct;
import iec.utils.Utils;

import java.util.Locale;

public abstract class IASPurchaseActivity extends IAS_ActivityRoot{
	/**
	 * Static, so one purchase helper is shared by every instance.
	 */
	static IAS_Purchase myPurchase;
	View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.ias_purchase_btn1==v.getId()){
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin_200", "channel_"+myPurchase.in_app_source(), 1L);
				purchaseStart(0);
			}
			else if(R.id.ias_purchase_btn2==v.getId()){
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin_600", "channel_"+myPurchase.in_app_source(), 1L);
				purchaseStart(1);
			}
			else if(R.id.ias_purchase_btn3==v.getId()){
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin_1000", "channel_"+myPurchase.in_app_source(), 1L);
				purchaseStart(2);
			}
			else if(R.id.ias_daily_coin==v.getId()){
				EasyTracker.getTracker().sendEvent("ias_actions", "click_daily_coin", "click", 1L);
			}
			else if(R.id.ias_go_offerwall==v.getId()){
				final SharedPreferences spref = v.getContext().getSharedPreferences("metaps_tapjoy", 0);
				IAS_Account.doIfLogin(IASPurchaseActivity.this, new IAS_Account.OnLoginResultListener() {
					
					@Override
					public void onLoginResult(boolean isSuccess) {
						if(isSuccess){
							// rotate through the offer walls, skipping channels that are not enabled
							int currentIndex = spref.getInt("metapsS", 0);
							int i=0;
							while(true){
								if(currentIndex==0){
									if(Utils.isRoot() || !isChannelFree(CHANNEL_FREE_METAPS)){
										//next
									}
									else{
										break;
									}
								}
								else if(currentIndex==1){
									if(!isChannelFree(CHANNEL_FREE_TAPJOY)){
										//next
									}			
									else{
										break;
									}
								}
								else if(currentIndex==2){
									if(!isChannelFree(CHANNEL_FREE_SPONSOR_PAY)){
										//next
									}			
									else{
										break;
									}
								}
								
								i++;
								if(i>3){
									return;
								}
								else{
									currentIndex=(currentIndex+1)%3;
								}
							}
							// Saves the index after the one shown, so the next tap starts at the
							// following wall; with 2 shown, 0 is saved.
							spref.edit().putInt("metapsS", (currentIndex+1)%3).commit();						
							switch(currentIndex){
							case 0:
								EasyTracker.getTracker().sendEvent("ias_actions", "click_redeem", "go_metaps_offerwall", 1L);
								metaps_showOfferWall();
								break;
							case 1:
								EasyTracker.getTracker().sendEvent("ias_actions", "click_redeem", "go_tapjoy_offerwall", 1L);
								tapjoy_showOfferWall();
								break;
							default:
								EasyTracker.getTracker().sendEvent("ias_actions", "click_redeem", "go_sponsorPay_offerwall", 1L);
								sponsorPay_showOfferWall();
								break;
							}
						}
					}
				});				
			}
			else if(R.id.ias_watch_video_img==v.getId()){
				// The video button stays disabled until supersonics reports a ready video, so taps
				// before then are ignored.
				if(v.isEnabled()){
					IAS_Account.doIfLogin(IASPurchaseActivity.this, new IAS_Account.OnLoginResultListener() {
						
						@Override
						public void onLoginResult(boolean isSuccess) {
							if(isSuccess){
								supersonics_showVideo();
							}
						}
					});
				}
			}
		}
	};
	
	ImageView videoButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ias_get_coin);
		
		findViewById(R.id.ias_daily_coin).setOnClickListener(ocl);
		
		// A positive saved "channel" value enables the free-coin section; the default is 0.
		ChannelFree = getSharedPreferences(GeneralProduct.IAS_SAVE_NAME, 0).getInt("channel", 0);
		boolean isFreeCoinEnable=false;
		LinearLayout content = (LinearLayout)findViewById(R.id.ias_purchase_content); 
		Bundle extraBundle = getIntent().getExtras();
		// With extras, "metaps" plus a positive ChannelFree adds the free section, and "google"
		// adds purchase views, with a divider when free is shown. If neither applies, free,
		// divider and purchase are all built. Only the no-extras path inits billing, inflates the
		// purchase layout and sizes the buttons.
		if(extraBundle!=null){
			if(extraBundle.containsKey("metaps")){
				if(ChannelFree>0){
					isFreeCoinEnable=true;
				}				
			}
			
			if(isFreeCoinEnable){
				initFreeCoin(content);
			}
			
			if(extraBundle.containsKey("google")){
				if(isFreeCoinEnable){
					initOR(content);
				}
				initPurchaseViews(content);
			}
			else if(!isFreeCoinEnable){
				initFreeCoin(content);
				initOR(content);
				initPurchaseViews(content);				
			}
			
		}
		else{
			if(ChannelFree>0){
				initFreeCoin(content);
				initOR(content);
			}
			
			myPurchase.in_app_init(this);
			
			View.inflate(IASPurchaseActivity.this, R.layout.ias_get_coin_purchase, content);
			initPurchaseViews(content);
			
			initBtnViews();
		}
	}
	
	void initBtnViews(){
		View coin200 = findViewById(R.id.ias_purchase_btn1);
		View coin600 = findViewById(R.id.ias_purchase_btn2);
		View coin1000 = findViewById(R.id.ias_purchase_btn3);
		
		// For example, width 720 gives a title minimum of 51, and each pack button a minimum of 72
		// with 9 px vertical padding.
		int width=Utils.getSupportScreenWidth(this);
		findViewById(R.id.ias_purchase_title).setMinimumHeight(width/14);
		coin200.setMinimumHeight(width/10);
		coin200.setPadding(0, width/80, 0, width/80);
		coin600.setMinimumHeight(width/10);
		coin600.setPadding(0, width/80, 0, width/80);
		coin1000.setMinimumHeight(width/10);
		coin1000.setPadding(0, width/80, 0, width/80);
		
		coin200.setOnClickListener(ocl);
		coin600.setOnClickListener(ocl);
		coin1000.setOnClickListener(ocl);
	}
	
	public abstract void initPurchaseViews(LinearLayout content);
	
	private void initFreeCoin(LinearLayout content){
		View.inflate(this, R.layout.ias_get_coin_free, content);
		String locale = Locale.getDefault().getLanguage();
		int width = Utils.getSupportScreenWidth(content.getContext());
		findViewById(R.id.ias_go_offerwall).setOnClickListener(ocl);
		findViewById(R.id.ias_go_offerwall).setMinimumHeight(width/10);
		// Languages containing "zh" get a shorter intro (width/15 instead of width/10).
		content.findViewById(R.id.ias_get_coin_free_intro).setMinimumHeight(locale.contains("zh")?(width/15):(width/10));
		LinearLayout chartLayout = (LinearLayout)content.findViewById(R.id.ias_get_coin_free_charts);
		for(int i=0; i<chartLayout.getChildCount(); i++){
			chartLayout.getChildAt(i).setMinimumHeight(width/4);
		}
		LinearLayout flowLayout = (LinearLayout)content.findViewById(R.id.ias_get_coin_free_flows);
		for(int i=0; i<flowLayout.getChildCount(); i++){
			flowLayout.getChildAt(i).setMinimumHeight(width/8);
		}
    	// The offer-wall button stays visible only if at least one of metaps, sponsorpay or tapjoy
    	// is free.
    	if(isChannelFree(CHANNEL_FREE_METAPS) || isChannelFree(CHANNEL_FREE_SPONSOR_PAY) || isChannelFree(CHANNEL_FREE_TAPJOY)){
    	}
    	else{
    		findViewById(R.id.ias_go_offerwall).setVisibility(View.GONE);
    	}
    	
		if(isChannelFree(CHANNEL_FREE_SUPERSONICS)){
			videoButton = (ImageView)findViewById(R.id.ias_watch_video_img);
			videoButton.setVisibility(View.VISIBLE);
			videoButton.setEnabled(false);
			videoButton.setOnClickListener(ocl);
			
			supersonics_initEnv(new IAS_Config.SuperSonicReady() {
				
				@Override
				public void onVideoReady(boolean ready) {
					if(!ready){
						Utils.dismissLoading();
					}
					if(videoButton!=null){
						if(ready){
							videoButton.setEnabled(true);
						}
						else{
							videoButton.setEnabled(false);
						}
					}
				}
			});
			
		}
		else{
			findViewById(R.id.ias_watch_video_img).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Appends a divider image with a minimum height of one fourteenth of the screen width.
	 */
	private void initOR(LinearLayout content){
		ImageView orImg = new ImageView(this);
		orImg.setImageResource(R.drawable.ias_or);
		orImg.setMinimumHeight(Utils.getSupportScreenWidth(content.getContext())/14);
		content.addView(orImg);
	}
	
	public abstract void purchaseStart(int purchaseIndex);

}
