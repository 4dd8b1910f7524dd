/*
 * Sells themes for coins and manages the card buttons that buy and download them, mostly through
 * static helpers that other activities of this type share. initFeature builds a feature card and
 * sets its button from a price code. A click runs checkPurchase, which logs in and then restores
 * coins and purchases on a background thread. The flow continues through popupConsumeDialog and
 * consumeIt, whose successful server result reaches PurchaseSuccessRunnable on the main thread.
 * startDownloadTheme checks the local content file and drives a ThemeContentDownloader, showing
 * its progress on the button through btnLevel, btnOwned and btnFailed. Static fields such as
 * ChannelFree, UI_Type and the login flags are shared by all instances, and the lifecycle methods
 * forward to the Facebook UiLifecycleHelper and the Google Analytics EasyTracker.
 */
package iec.ias.coins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;
import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.IASDetailActivity;
import iec.ias.IASLoginActivity;
import iec.ias.IASMainActivity;
import iec.ias.IASPurchaseActivity;
import iec.ias.R;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeContentDownloader;
import iec.ias.items.ThemeItem;
import iec.ias.xml.IASProductHandler;
import iec.ias.xml.IAS_DES_Utils;
import iec.tools.IEC_NetworkStatusChecker;
import iec.utils.Utils;
import iec.utils.UtilsMrkt;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class IAS_ActivityRoot extends FragmentActivity {

	
	/**
	 * String tags for each way coins are earned, bought or spent, kept as constants so the same
	 * spelling is used throughout.
	 */
	protected static final String COIN_CHANNEL_AD_SUPERSONIC = "get_coin_supersonic";
	
	protected static final String COIN_CHANNEL_METAPS_DOWNLOAD = "get_coin_metaps";
	protected static final String COIN_CHANNEL_TAPJOY_DOWNLOAD = "get_coin_tapjoy";
	protected static final String COIN_CHANNEL_SPONSORPAY_DOWNLOAD = "get_coin_sponsorpay";
	protected static final String COIN_CHANNEL_OOMPH_PURCHASE = "get_coin_oomph_iap";
	protected static final String COIN_CHANNEL_GOOGLE_PURCHASE = "get_coin_google";

	protected static final String COIN_CHANNEL_GOOGLE_SUBSCRIPTION = "subscription_google";
	protected static final String COIN_CHANNEL_T_STORE_PURCHASE = "get_coin_t_store";
	protected static final String COIN_CHANNEL_APPOTA_PURCHASE = "get_coin_appota";
	protected static final String COIN_CHANNEL_MKU_IX_PURCHASE = "get_coin_mku_ix";
	protected static final String COIN_CHANNEL_CMCC_MM_PURCHASE = "get_coin_cmcc_mm";
	protected static final String COIN_CHANNEL_SAMSUNG_PURCHASE = "get_coin_samsung_iap";
	public static final String COIN_CHANNEL_CONSUME_FOR = "consume_coin_for_";
	
	
	//for switching channelFree to true/false.
	public static final int CHANNEL_FREE_METAPS = (int)Math.pow(2, 0);  //0001
	public static final int CHANNEL_FREE_TAPJOY = (int)Math.pow(2, 1);  //0010
	public static final int CHANNEL_FREE_SPONSOR_PAY = (int)Math.pow(2, 2);  //0100
	public static final int CHANNEL_FREE_SUPERSONICS = (int)Math.pow(2, 3);  //1000
	/**
	 * Mask with the low four bits set, 2^4-1 = 15, so all four channel flags start enabled.
	 */
	protected static int ChannelFree = (int) (Math.pow(2, 4)-1); //1111
	
	protected static boolean isTestMode = false;

	public Handler hr = new Handler();
	/**
	 * Replaces the whole mask rather than adding one flag: enableChannelFree(CHANNEL_FREE_TAPJOY)
	 * leaves only the value 2 set, and every other channel then reads as not free.
	 */
	protected static void enableChannelFree(int channel) {
		ChannelFree = channel;
	}
	/**
	 * True only when every bit of channel is set in the mask: with the mask at 15,
	 * isChannelFree(4) gives 15&4 = 4 and returns true; after enableChannelFree(1), 1&4 = 0 and it
	 * returns false.
	 */
	protected static boolean isChannelFree(int channel) {
		return channel == (ChannelFree & channel);
	}
	
	
	/**
	 * customer ui types.
	 */
	public static final int UI_DEFAULT = 0;
	public static final int UI_BANNER = 1;
	public static final int UI_GRID = 2;
	
	/**
	 * Prints the lowest digiCount bits with the least significant bit first, so printBinary(1, 4)
	 * prints 1000 rather than 0001.
	 */
	public static void printBinary(int status, int digiCount) {
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<digiCount;i++) {
			sb.append(status%2);
			status = status/2;
		}
		System.out.println(sb);
	}
	/**
	 * Layout style, read from shared preferences in onCreate; UI_GRID switches the button
	 * drawables and the tool bar colours.
	 */
	protected static int UI_Type = UI_DEFAULT;
	public static int getUI_Type() {
		return UI_Type;
	}
	
	
	
	protected static String getPhoneNumber() {
		return IAS_Config.PHONE_NUMBER;
	}
	
	/**
	 * Turns the stored theme row into a price code for the three-argument overload. It gives -2
	 * when the theme is already purchased. Otherwise it uses the value in column 4, or 0 when
	 * there is no row or that column is null.
	 */
	protected static View initFeature(IAS_ActivityRoot mAct, final String themeCode) {
		String[] datas = GeneralProduct.mSQL.getDataByMainPrpt(themeCode);
		if (datas != null && datas.length > 0) {
			if (GeneralProduct.mSQL.isPurchased(themeCode)) {  
				return initFeature(mAct, themeCode, -2); //purchased already.
			}else {
				if (datas[4] == null) {
					return initFeature(mAct, themeCode, 0);
				} else {
					return initFeature(mAct, themeCode, Integer.parseInt(datas[4]));
				}
			}
		} else {
			return initFeature(mAct, themeCode, 0);
		}
	}
	
	/**
	 * Builds one feature card, or returns null when the banner file is missing or cannot be
	 * decoded; outside the main activity the icon file must also decode. Price codes are -2 owned,
	 * -1 buy, 0 free, 1 one coin, and above 1 that many coins. A monthly theme ignores the code
	 * for its label and shows its subscription state instead.
	 */
	@SuppressLint("NewApi") 
	protected static View initFeature(final IAS_ActivityRoot mAct, final String themeCode, final int Price) {
		final boolean main_feature = mAct instanceof IASMainActivity;
		// An is_month value of 1 marks a subscription theme.
		final boolean isMonth = "1".equalsIgnoreCase(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "is_month")); 
		// The main activity uses a layout without the small icon.
		View feature = View.inflate(mAct, main_feature ? R.layout.ias_feature_set_noicon : R.layout.ias_feature_set, null);
		String theme_path = GeneralProduct.getRootPath()+themeCode+File.separator;
		ImageView banner = (ImageView) feature.findViewById(R.id.ias_feature_set_banner);
		// The banner is 74% of the supported screen width with a 48:23 aspect; for a width of 1080
		// that is 799 by 799*23/48 = 382 pixels.
		int width = (int) (Utils.getSupportScreenWidth(mAct) * 0.74f);
		banner.setMinimumWidth(width);
		banner.setMaxWidth(width);
		banner.setMinimumHeight(width*23/48);
		banner.setMaxHeight(width*23/48);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass only reads the image size, so the sample size can be chosen before any
		// pixels are allocated.
		opts.inJustDecodeBounds = true;
		String pathName = theme_path+"t_banner";
		if (!((new File(pathName)).exists())) {
			return null;
		}
		Bitmap bit = null;
		try {
			bit = BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		opts.inJustDecodeBounds = false;
		// Takes the integer ratio of source to target size on the larger axis. A 1600x800 file
		// shown at 799x382 gives max(2, 2) = 2, so it decodes at half size. A ratio below 2 yields
		// 1, which means no reduction.
		if ((opts.outWidth > width) || (opts.outHeight > width*23/48)) {
			opts.inSampleSize = Math.max(opts.outWidth/width, opts.outHeight/(width*23/48));
		}
		try {
			bit = BitmapFactory.decodeFile(pathName, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
			// A file that exists but decodes to null is deleted and the card is not built.
			if (bit == null) {
				try {
					(new File(pathName)).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		banner.setImageBitmap(bit);
		// Outside the main activity, a square icon of width*15/48 (249 for a width of 799) sits
		// beside the banner, and the banner's parent is indented by width*8/48 (133).
		if (!main_feature) {
			ImageView small = (ImageView) feature.findViewById(R.id.ias_feature_set_small);
			small.setMinimumWidth(width*15/48);
			small.setMaxWidth(width*15/48);
			small.setMinimumHeight(width*15/48);
			small.setMaxHeight(width*15/48);
			BitmapFactory.Options iconOpts = new BitmapFactory.Options();
			iconOpts.inJustDecodeBounds = true;
			pathName = theme_path+"t_icon";
			if (!((new File(pathName)).exists())) {
				return null;
			}
			BitmapFactory.decodeFile(pathName, iconOpts);
			iconOpts.inJustDecodeBounds = false;
			if ((iconOpts.outWidth > width*15/48) || (iconOpts.outHeight > width*15/48)) {
				iconOpts.inSampleSize = Math.max(iconOpts.outWidth/(width*15/48), iconOpts.outHeight/(width*15/48));
			}
			Bitmap iconbit = BitmapFactory.decodeFile(pathName, iconOpts);
			if (iconbit == null) {
				try {
					(new File(pathName)).delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			small.setImageBitmap(iconbit);
			((View) banner.getParent()).setPadding(width*8/48, 0, 0, 0);
		}
		final Button btn = (Button) feature.findViewById(R.id.ias_feature_set_button);
		if (main_feature) {
			btn.setMinimumWidth(width/2);
		} else {
			btn.setMinimumWidth(width);
		}
		// Text is scaled only when width/dpi is at least 3, roughly a three-inch-wide screen; for
		// example, 1440 px at 480 dpi gives 3.0 and a text size of 21.
		int dpi = mAct.getResources().getDisplayMetrics().densityDpi;
		float scale = (float) Utils.getSupportScreenWidth(mAct) / dpi;
		if (scale >= 3.0f) {
			btn.setTextSize(7.0f*scale);
		}
		String btn_str;
		// The free label is the default, and the branches below overwrite it.
		btn.setBackgroundResource(R.drawable.ias_btn_state_bg_light_blue);
		btn_str = mAct.getString(R.string.ias_btn_coin_free);
		if (isMonth) {
			// A positive subscription status marks the theme owned and disables the button.
			if (GeneralProduct.checkSubscribedThemeStatus(themeCode) > 0) { //subscribed already
				IAS_ActivityRoot.btnOwned(btn);
			} else {
				btn.setText(mAct.getString(R.string.ias_btn_buy_it));
			}
		} else {
			if (Price > 1) {
				btn_str = String.format(mAct.getString(R.string.ias_btn_coins), Integer.valueOf(Price));
			} else if (Price == 1) {
				btn_str = mAct.getString(R.string.ias_btn_coin_1);
			}else if (Price == -1) {
				btn_str = mAct.getString(R.string.ias_btn_buy_it);
			} else if (Price == -2) {
				if (main_feature) {
					IAS_ActivityRoot.btnOwned(btn);
				} else {
					IEC_NetworkStatusChecker.CheckIfNetworkAvlb(mAct, new Handler(mAct.getMainLooper()), new IEC_NetworkStatusChecker.DoIfNetwork() {
						@Override
						public void toDo() {
							IAS_ActivityRoot.startDownloadTheme(btn, themeCode);
						}
					}, false);
				}
			} 
			if (Price != -2) {
				btn.setText(btn_str);
			}
		}
		
		// One listener serves both the card and the button. A button click with a non-negative
		// price starts a subscription or a purchase. A click with a negative price opens the
		// detail screen, but only from the main activity. A card click with a non-negative price
		// does nothing.
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ias_feature_set_button && Price >= 0) {
					if (Utils.isNetworkAvailable(mAct)) {
						if (isMonth) {
							IAS_ActivityRoot.subscribeTheme(v.getContext(),btn,themeCode);
						} else {
							IAS_ActivityRoot.checkPurchase(mAct, themeCode, Price,btn);
						}
					} else {
						Utils.notifyNetworkSet(mAct);
					}
				} else if (Price < 0) {
					if (main_feature) {
						EasyTracker.getTracker().sendEvent("ias_actions", "click_feature",
								"name_"+GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
						v.getContext().startActivity(new Intent(v.getContext(), IASDetailActivity.class).putExtra("detail_id", themeCode));
					}
				}
			}
		};
		btn.setOnClickListener(ocl);
		feature.setOnClickListener(ocl);
		
		feature.setContentDescription(themeCode);
		return feature;
	}
	
	/**
	 * Sets a button from the stored state: a live subscription goes straight to subscribeTheme and
	 * a purchased theme to download. Anything else gets a Buy label whose click reads the price
	 * again at click time. A missing or non-numeric price leaves -1, and that click then does
	 * nothing.
	 */
	public static void processBtn(final Button btn, final String themeCode) {
		final boolean isMonth = "1".equalsIgnoreCase(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "is_month"));
		if (isMonth && GeneralProduct.checkSubscribedThemeStatus(themeCode) > 0) {
			IAS_ActivityRoot.subscribeTheme(btn.getContext(), btn, themeCode);
		} else if (GeneralProduct.mSQL.isPurchased(themeCode)) {  //purchased already.
			IAS_ActivityRoot.btnBiger(btn);
			startDownloadTheme(btn, themeCode);
		} else {
			IAS_ActivityRoot.btnSmaller(btn);
			btn.setText(R.string.ias_btn_buy_it);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isNetworkAvailable(v.getContext())) {
						if (isMonth) {
							IAS_ActivityRoot.subscribeTheme(v.getContext(),btn,themeCode);
						} else {
							int price = -1;
							try {
								price = Integer.parseInt(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "price"));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (price >= 0) {
								IAS_ActivityRoot.checkPurchase((IAS_ActivityRoot) btn.getContext(), themeCode, price, btn);
							}
						}
					} else {
						Utils.notifyNetworkSet(v.getContext());
					}
				}
			});
		};
	}
	
	/**
	 * A positive stored end time means the subscription is valid, so it is written as the theme's
	 * valid_date and the download starts. Otherwise a user with a cookie is told the subscription
	 * is invalid, and one without a cookie is sent to login.
	 */
	public static void subscribeTheme(final Context context, final Button btn, String themeCode) {
		EasyTracker.getTracker().sendEvent("ias_actions_subscription", "subscription_getit_pressed", themeCode, 1L);
		if (IAS_Config.getEndTime(context) > 0 ) {
			EasyTracker.getTracker().sendEvent("ias_actions_subscription", "subscription_download", themeCode, 1L);
			GeneralProduct.mSQL.updateDatas(themeCode, "valid_date", Long.toString(IAS_Config.getEndTime(context)));
			IAS_ActivityRoot.startDownloadTheme(btn, themeCode);
		} else {
			if (IAS_Account.isCookie()) {
				IAS_ActivityRoot.notifySubscriptionInvalid(context);
			} else {
				context.startActivity(new Intent(context, IASLoginActivity.class));
			}
		}
	}

	public void gotoIndosatHelpPage() {
		UtilsMrkt.openURL(IAS_ActivityRoot.this, "http://www.vendor.example/sub/web/ndappstore.html");
	}
	/**
	 * Logs in if needed, then restores from the server and decides on the main thread. The loading
	 * view is opened here before login only when no cookie exists. With a cookie the restore
	 * covers coins only; after a fresh login it also restores purchase records.
	 */
	@SuppressWarnings("deprecation")
	private static void checkPurchase(final IAS_ActivityRoot mAct,final String themeCode, final int Price,final Button btn){
		final boolean need_cookie = !IAS_Account.isCookie();
		if (need_cookie) {
			Utils.showLoading(mAct);
		}
		IAS_Account.doIfLogin(mAct, new IAS_Account.OnLoginResultListener() {
			@Override
			public void onLoginResult(final boolean success) {
				if (success) {
					IAS_ActivityRoot.startRestore(mAct, true, !need_cookie, new ThemeItem.OnRemoteStringGain() {
						@Override
						public void onStringGain(String result) {
							// restore runs on a worker thread, the UI part goes back to the main thread
							mAct.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utils.dismissLoading();
									// Checked after the restore, so purchase records fetched by it
									// count and an owned theme is not charged again.
									if(GeneralProduct.mSQL.isPurchased(themeCode)){
										IAS_ActivityRoot.btnOwned(btn);
										if (mAct instanceof Activity) {
											IAS_ActivityRoot.updateCoinTextViewOfAct(mAct);
										}
										return;
									}
									// Zero-price themes skip the confirmation dialog.
									if (Price != 0) {
										//popup dialog and decide whether to buy or not.
										popupConsumeDialog(mAct, Price, themeCode,btn);
									} else {
										consumeIt(mAct, Price, themeCode, btn);
									}
								}
							});
						}
					});
				} else {
					// On login failure the loading view opened above is closed; none was opened
					// when a cookie existed.
					if (need_cookie) {
						Utils.dismissLoading();
					}
				}
			}
		});
	}
	
	
	/**
	 * These setters write straight into IAS_Account's static fields, so the values are shared by
	 * all activities.
	 */
	protected static void setMemberAcount(String email){
		IAS_Account.FBUserEmail = email;
	}
	protected static void setCacheMemberPW(String pw) {
		IAS_Account.MEMBER_PW = pw;
	}
	protected static void ClearUserToken() {
		IAS_Account.USER_TOKEN = "";
	}
	protected static String getCacheMemberPW() {
		return IAS_Account.MEMBER_PW;
	}
	
	/**
	 * Spending goes to IAS_Config.handleCoin as a negative amount, so a price of 5 becomes -5. A
	 * negative price is reported through the callback as a failure string, and nothing is sent.
	 */
	protected static void consumeCoin(Activity act, int coin_to_consume, String buy_themeCode, ThemeItem.OnRemoteStringGain osg) {
		if (coin_to_consume < 0) {
			osg.onStringGain("Fail: Internel Error");
		} else {
			IAS_Config.handleCoin(act, -coin_to_consume, buy_themeCode, osg);
		}
	}
	
	/**
	 * Shows a not-enough-coins dialog when the balance is below the price; otherwise it asks for
	 * confirmation using the theme name, and only OK calls consumeIt.
	 */
	protected static void popupConsumeDialog(final Activity act, final int coin_to_consume, final String themeCode, final Button purchase_btn) {
		if (IAS_Config.getCurrentCoin(act) < coin_to_consume) {
			EasyTracker.getTracker().sendEvent("ias_actions", "purchase_coin_not_enough",
					"name_"+GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
			IAS_ActivityRoot.popupCoinsDialog(act, "Fail: Need More Coins");
		} else {
			EasyTracker.getTracker().sendEvent("ias_actions", "purchase_coin_enough",
					"name_"+GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
			String namePara = "name_en";
			// Language codes containing th or zh pick the Thai or Chinese name column, falling
			// back to name_en when that column is empty or null.
			String lang = Locale.getDefault().getLanguage();
			if (lang.contains("th")) {
				namePara = "name_th";
			} else if (lang.contains("zh")) {
				namePara = "name_cn";
			}
			
			String name = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, namePara);
			if (name == null || name.length() == 0) {
				name = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en");
			}
			String text = String.format(act.getString(R.string.ias_ask_buy_text),
					Integer.valueOf(coin_to_consume),name);
			AlertDialog dialog = (new AlertDialog.Builder(act)).setTitle(R.string.ias_ask_buy_title)
					.setMessage(text).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					consumeIt(act, coin_to_consume, themeCode,purchase_btn);
				}
			}).setNegativeButton(android.R.string.cancel, null).create();
			// Any exception from show is caught and printed, so the flow ends without a dialog.
			try {
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A callback result starting with success is handed to PurchaseSuccessRunnable, posted to the
	 * main looper so the button and toast are touched on the UI thread. Any other text is shown as
	 * the failure reason.
	 */
	static void consumeIt(final Activity act, final int coin_to_consume, final String themeCode, final Button purchase_btn) {
		EasyTracker.getTracker().sendEvent("ias_actions", "purchase_coin_enough_and_confirm",
				"name_"+GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "name_en"), 1L);
		IAS_ActivityRoot.consumeCoin(act,
				coin_to_consume, themeCode, new ThemeItem.OnRemoteStringGain() {
			@Override
			public void onStringGain(String result) {
				// get back the purchase status from server.
				if (result.startsWith("success")) {
					new Handler(act.getMainLooper()).post(new PurchaseSuccessRunnable(themeCode, act,
							purchase_btn, result));
				} else {
					IAS_ActivityRoot.popupCoinsDialog(act, result);
				}
			}
		});
	}//consumeIt

	
	/**
	 * Looks for the title view in the button's grandparent, hides it on the main activity and
	 * shows it elsewhere, and sets the text colour to white.
	 */
	public static void btnBiger(Button btn) {
		btn.setTextColor(Color.WHITE);
		View v = (View) ((ViewGroup) btn.getParent()).getParent();
		v = v.findViewById(R.id.ias_grid_layout_title);
		if ( v!= null) {
			if (btn.getContext() instanceof IASMainActivity) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Resets the button to the enabled, green, black-text buy look and shows the grandparent's
	 * title view if one is found.
	 */
	public static void btnSmaller(Button btn) {
		btn.setEnabled(true);
		btn.setTextColor(Color.BLACK);
		btn.setBackgroundResource(R.drawable.ias_btn_state_bg_light_green);
		View v = (View) ((ViewGroup) btn.getParent()).getParent();
		v = v.findViewById(R.id.ias_grid_layout_title);
		if (v != null) {
			v.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Level 10000 is the top of a Drawable's 0-10000 level range, so a clip background shows fully
	 * filled.
	 */
	protected static void btnOwned(Button btn) {
		if (btn != null) {
			if (UI_GRID != UI_Type) {
				btn.setBackgroundResource(R.drawable.ias_clip_file_download_btn_bg);
			} else {
				btnBiger(btn);
				btn.setBackgroundResource(R.drawable.ias_grid_layout_download_btn_bg);
			}
			btn.getBackground().setLevel(10000);
			btn.setText(R.string.ias_btn_owned);
			btn.setEnabled(false);
		}
	}
	/**
	 * Uses the same background choice as btnOwned but with the given level, so a clip drawable
	 * shows level/10000 of its fill; for example, 5000 fills half.
	 */
	protected static void btnLevel(Button btn, int level) {
		if (btn != null) {
			if (UI_GRID != UI_Type) {
				btn.setBackgroundResource(R.drawable.ias_clip_file_download_btn_bg);
			} else {
				btnBiger(btn);
				btn.setBackgroundResource(R.drawable.ias_grid_layout_download_btn_bg);
			}
			btn.getBackground().setLevel(level);
			btn.setText(R.string.ias_btn_downloading);
			btn.setEnabled(false);
		}
	}
	/**
	 * Empties the fill and re-enables the button with a retry listener. The listener restarts the
	 * download only while the label still reads the failure text, so a click after the state has
	 * moved on does nothing.
	 */
	protected static void btnFailed(final Button btn, final String themeCode) {
		if (btn != null) {
			if (UI_GRID != UI_Type) {
				btn.setBackgroundResource(R.drawable.ias_clip_file_download_btn_bg);
			} else {
				btnBiger(btn);
				btn.setBackgroundResource(R.drawable.ias_grid_layout_download_btn_bg);
			}
			btn.getBackground().setLevel(0);
			btn.setText(R.string.ias_btn_fail);
			btn.setEnabled(true);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (btn != null && btn.getText().toString().equalsIgnoreCase(v.getContext().getString(R.string.ias_btn_fail))) {
						IAS_ActivityRoot.startDownloadTheme(btn, themeCode);
					}
				}
			});
		}
	}
	
	
	/**
	 * Chooses between owned and download by checking the local destfile. For local content, any
	 * non-empty file counts. Otherwise the file's byte count must equal the stored
	 * content_filesize: 4096 stored but 1000 on disk gives 0 and a new download. An unparsable
	 * stored size also leaves 0.
	 */
	protected static void startDownloadTheme(final Button btn,final String themeCode){
		long size = 0;
		FileInputStream fis = null;
		try {
			File destfile = new File(GeneralProduct.getRootPath()+themeCode+File.separator+"destfile");
			// The file is created empty when missing so the FileInputStream below can open it; an
			// empty file reads as size 0.
			if (!destfile.getParentFile().exists()) {
				destfile.getParentFile().mkdirs();
				destfile.createNewFile();
			} else if (!destfile.exists()) {
				destfile.createNewFile();
			}
			fis = new FileInputStream(destfile);
			if ("local".equals(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "url_content"))) {
				// Here available() serves as the file length.
				size = fis.available();
			} else {
				size = Long.parseLong(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "content_filesize"));
				if (fis.available() != size) 
					size = 0;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			size = 0;
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (size != 0) {
			btnOwned(btn);
		} else {  //download preparation
			// The progress listener is attached only when there is a button to update.
			final ThemeContentDownloader dler = ThemeContentDownloader.getDownloader(themeCode);
			if (btn != null) {
				IAS_ActivityRoot.btnLevel(btn,0);
				dler.setOnProgressChangeListener(new ThemeContentDownloader.OnProgressChangeListener() {
					@Override
					public void onProgressChange(final int value) {
						// the downloader reports on its own thread, the button changes on the main thread
						final boolean running = dler.isRunning();
						// A value of -1 is treated as finished: the real file length is stored as
						// content_filesize so the next check matches it. A value of 0 with the
						// downloader stopped is treated as failed, and the stored size is reset to
						// 0.
						if (value == -1) {
							File destfile = new File(GeneralProduct.getRootPath()+themeCode+File.separator+"destfile");
							long size = destfile.length();
							GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", String.valueOf(size));
						} else if (value == 0 && !running) {
							GeneralProduct.mSQL.updateDatas(themeCode, "content_filesize", "0");
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (value == -1) {
									IAS_ActivityRoot.btnOwned(btn);
								} else if (value == 0 && !running) {
									IAS_ActivityRoot.btnFailed(btn, themeCode);
								} else {
									IAS_ActivityRoot.btnLevel(btn, value);
								}
							}
						});
					}
				});
			}
			// A download that is already running is not started again.
			if (!dler.isRunning()) {
				dler.start(btn.getContext());
			}
		}
	}

	/**
	 * Posts to the context's main looper so it can be called from restore or consume callbacks on
	 * any thread; a null reason shows nothing.
	 */
	protected static void popupCoinsDialog(final Context context, final String failReason) {
		Handler hr = new Handler(context.getMainLooper());
		hr.post(new Runnable() {
			@Override
			public void run() {
				if (failReason != null) {
					(new AlertDialog.Builder(context)).setTitle(R.string.ias_notify_buy_text).setMessage(failReason)
					.setPositiveButton(android.R.string.yes,null).show();
				}
			}
		});
	}//popupCoinsDialog
	
	/**
	 * Posts an update only when the coin text needs to change. That happens when the cookie state
	 * differs from whether the text is shown, or when the text differs from the balance; text 10
	 * with a balance of 12 is redrawn. Without a cookie, the login button replaces the coin row.
	 */
	protected static void updateCoinTextViewOfAct(final Activity act) {
		final TextView coinText = (TextView) act.findViewById(R.id.ias_tool_coins);
		if (coinText != null && (IAS_Account.isCookie() != coinText.isShown() || !coinText.getText().toString().equals(Integer.toString(IAS_Config.getCurrentCoin(act))))) {
			Handler hr = new Handler(act.getMainLooper());
			hr.post(new Runnable() {
				@Override
				public void run() {
					if (!IAS_Account.isCookie()) {
						act.findViewById(R.id.ias_tool_coins_login).setVisibility(View.VISIBLE);
						((View) coinText.getParent()).setVisibility(View.INVISIBLE);
					} else {
						coinText.setText(String.valueOf(IAS_Config.getCurrentCoin(act)));
						((View) coinText.getParent()).setVisibility(View.VISIBLE);
						act.findViewById(R.id.ias_tool_coins_login).setVisibility(View.INVISIBLE);
					}
				}
			});
		}
	}
	
	
	/**
	 * These wrappers forward to IAS_Config, passing this activity where the call needs one.
	 */
	protected void supersonics_initEnv(IAS_Config.SuperSonicReady listener) {
		IAS_Config.supersonics_initEnv(IAS_ActivityRoot.this, listener);
	}

	protected void supersonics_shouldBeCalledAfterDestroy() {
		IAS_Config.supersonics_shouldBeCalledAfterDestroy();
	}

	protected void supersonics_resume() {
		IAS_Config.supersonics_resume();
	}

	protected void supersonics_pause() {
		IAS_Config.supersonics_pause();
	}

	protected void supersonics_showVideo() {
		IAS_Config.supersonics_showVideo();
	}

	 
	protected void metaps_showOfferWall() {
		IAS_Config.metaps_showOfferWall(IAS_ActivityRoot.this);
	}

	protected void tapjoy_showOfferWall() {
		IAS_Config.tapjoy_showOfferWall(IAS_ActivityRoot.this);
	}
	
	protected boolean	sponsorPay_onActivityResult (Activity act, int requestCode, int resultCode, Intent data) {
		return IAS_Config.sponsorPay_onActivityResult(act, requestCode, resultCode, data);
	}

	protected void sponsorPay_showOfferWall() {
		IAS_Config.sponsorPay_showOfferWall(IAS_ActivityRoot.this);
	}
	protected void checkMetapsTapjoy() {
		IAS_Config.checkMetapsTapjoy(IAS_ActivityRoot.this);
	}
	
	protected void destroyMetapsTapjoy() {
		IAS_Config.destroyMetapsTapjoy();
	}

	/**
	 * Shared click handler for the top bar and tool bar views, attached in the first onResume.
	 * Back calls onBackPressed only on the login screen in the isLoginIndosat mode and finishes
	 * the activity otherwise. The get-coins screen is loaded by class name, and if that class
	 * cannot be loaded only the stack trace is printed.
	 */
	private View.OnClickListener generalOCL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ias_top_back || v.getId() == R.id.ias_top_back_month) {
				if (v.getContext() instanceof IASLoginActivity && IAS_Config.isLoginIndosat(v.getContext())) {
					IAS_ActivityRoot.this.onBackPressed();
				} else {
					IAS_ActivityRoot.this.finish();
				}
				
			} else if (v.getId() == R.id.ias_tool_coins_login) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_login", "from_"+IAS_ActivityRoot.this.getClass().getName(), 1L);
				IAS_ActivityRoot.this.startActivity(new Intent(v.getContext(), IASLoginActivity.class));
			} else if (v.getId() == R.id.ias_tool_getcoins && !(v.getContext() instanceof IASPurchaseActivity)) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_get_coin", "from_"+IAS_ActivityRoot.this.getClass().getName(), 1L);
				try {
					IAS_ActivityRoot.this.startActivity(new Intent(v.getContext(), Class.forName("iec.ias.IASGooglePurchaseActivity")));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored URL head flag is loaded only while the static value is still 0, so a non-zero
		// value already in memory wins.
		if (ThemeItem.URL_HEAD_ENABLE == 0) {
			ThemeItem.URL_HEAD_ENABLE = getSharedPreferences("ias_url_head_status", 0).getInt("status", 0);
		}
		IAS_Config.initIAS(IAS_ActivityRoot.this);
		// The saved UI type defaults to the current static value when none is stored.
		UI_Type = getSharedPreferences("ias_uitype", 0).getInt("ui_type", UI_Type);
		
		// Facebook session helper, created with no status callback; each lifecycle method below
		// forwards to it.
		uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        firstResume = true;
	}
	
	/**
	 * True until the end of the first onResume; it gates the one-time sizing and the loading shown
	 * by restoreMyCoins.
	 */
	boolean firstResume = true;
	int densityBefore = 0;
	/**
	 * Static flags shared across activities. CancelLogin makes onResume finish the activity in the
	 * isLoginIndosat mode, and IsLoginActivity stops restoreMyCoins from opening another login
	 * screen.
	 */
	public static boolean CancelLogin = false;
	public static boolean IsLoginActivity = false;
	
	@Override
	protected void onResume() {
		super.onResume();
        EasyTracker.getInstance().setContext(this);
		if (CancelLogin && IAS_Config.isLoginIndosat(IAS_ActivityRoot.this)) {
			IAS_ActivityRoot.this.finish();
			return ;
		}
		// Coins are restored on every resume except on the login screen. A normal logged-in user
		// gets a restore anywhere; in the isLoginIndosat mode it happens only on the main
		// activity.
		if (!(this instanceof IASLoginActivity) &&
				((IAS_Account.isLogin(IAS_ActivityRoot.this) && !IAS_Config.isLoginIndosat(IAS_ActivityRoot.this))
				|| (IAS_Config.isLoginIndosat(IAS_ActivityRoot.this) && this instanceof IASMainActivity))) {
			restoreMyCoins(IAS_ActivityRoot.this,firstResume);
		}
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Tool bar sizes are fractions of the screen width; a width of 1080 gives a top bar of 98
		// and a back button of 77 square with 21 by 6 padding.
		if (firstResume) {
			int width = Utils.getSupportScreenWidth(IAS_ActivityRoot.this);
			View v = findViewById(R.id.ias_top);
			if ( v != null) {
				v.setMinimumHeight(width/11);
			}
			v = findViewById(R.id.ias_top_title);
			if ( v != null) {
				v.setMinimumHeight(width/12);
			}
			v = findViewById(R.id.ias_top_back);
			if (v != null) {
				v.setOnClickListener(generalOCL);
				v.setMinimumWidth(width/14);
				v.setMinimumHeight(width/14);
				v.setPadding(width/50, width/180, width/50, width/180);
			}
			v = findViewById(R.id.ias_top_back_month);
			if (v != null) {
				v.setOnClickListener(generalOCL);
				v.setMinimumWidth(width/14);
				v.setMinimumHeight(width/14);
				v.setPadding(width/50, width/180, width/50, width/180);
			}
			v = findViewById(R.id.ias_tool_coins_login);
			if (v != null) {
				v.setOnClickListener(generalOCL);
				v.setMinimumHeight(width/14);
			}
			TextView tv = (TextView) findViewById(R.id.ias_tool_coins);
			int dpi = getResources().getDisplayMetrics().densityDpi;
			float scale = (float) width / dpi;
			if (tv != null && scale >= 3.0f) {
				tv.setMinimumHeight(width/14);
				tv.setTextSize(7.0f*scale);
			}
			v = findViewById(R.id.ias_tool_coins_left);
			if (v != null) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), R.drawable.ias_coins, opt);
				// Keeps the coin icon's aspect at height width/14: a 60x40 bitmap on a width of
				// 1080 gives a minimum width of 60*1080/(40*14) = 115. A failed bounds decode is
				// skipped, since it would leave outHeight 0 in the division.
				if (opt.outWidth > 0){
					v.setMinimumHeight(width/14);
					v.setMinimumWidth(opt.outWidth*width/(opt.outHeight*14));
				}
			}
			v = findViewById(R.id.ias_tool_getcoins);
			if (v != null) {
				// On the purchase screen the get-coins button gets a listener only in test mode,
				// and generalOCL ignores clicks coming from that screen.
				if (isTestMode || !(v.getContext() instanceof IASPurchaseActivity)) {
					v.setOnClickListener(generalOCL);
				} 
				v.setMinimumHeight(width/14);
			}
			if (UI_GRID == UI_Type) {
				v = findViewById(R.id.ias_tool_coin_bg);
				if (v != null) v.setBackgroundColor(Color.rgb(172, 211, 115)); //0xFFACD373
				v = findViewById(R.id.ias_tool_getcoins);
				if (v !=null) v.setBackgroundColor(Color.rgb(211, 115, 115)); //0xFFD37373
			}
		}
		// When logged in, local coin records are synced on each resume, except on the purchase
		// screen.
		if (IAS_Account.isLogin(IAS_ActivityRoot.this) && !(this instanceof IASPurchaseActivity)) {
			IAS_SyncCoins.syncAllLocalRecord(IAS_ActivityRoot.this,null);
		}
		updateCoinTextViewOfAct(this);

		uiHelper.onResume();
		// Cleared after the first pass, so later resumes skip the sizing and restore without a
		// loading view.
		firstResume = !true;
	}

	@Override
	protected void onPause() {
		uiHelper.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		uiHelper.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data); // facebook
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		uiHelper.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	
	/**
	 * Analytics tracking is started in onStart and stopped in onStop, paired for each activity.
	 */
	@Override
	protected void onStop() {
		uiHelper.onStop();
        EasyTracker.getInstance().activityStop(IAS_ActivityRoot.this); // Google ANA
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        EasyTracker.getInstance().activityStart(IAS_ActivityRoot.this); // Google ANA
	}
	
	
	UiLifecycleHelper uiHelper;
	
	
	
	/**
	 * Restores coins and purchase records after making sure the user is logged in; login screens
	 * are skipped. A failed login is reported only when showLoading is set. In the isLoginIndosat
	 * mode it then opens the login screen, unless IsLoginActivity says one is already up.
	 */
	protected static void restoreMyCoins(final Activity activity, final boolean showLoading) {
		if (!(activity instanceof IASLoginActivity)) {
			IAS_Account.doIfLogin(activity, new IAS_Account.OnLoginResultListener() {
				@Override
				public void onLoginResult(boolean success) {
					if (success) {
						IAS_ActivityRoot.startRestore(activity, showLoading, false, null);
					} else if (showLoading) {
						Utils.toastLong(activity, R.string.ias_loginfail);
						if (IAS_Config.isLoginIndosat(activity) && !IAS_ActivityRoot.IsLoginActivity) {
							activity.startActivity(new Intent(activity, IASLoginActivity.class));
						}
					}
				}
			}, showLoading);
		}
	}
	
	/**
	 * Runs on the restore thread: it sends the request with the generated crypt pair and turns the
	 * reply's day count into an end time. A status of Vaid sets the end time to local midnight
	 * plus the days, so 30 days adds 30*86400000 = 2,592,000,000 ms. Any other status clears a
	 * positive end time to -1 and shows the invalid notice. No reply or a failed status changes
	 * nothing.
	 */
	private static void requestSubscriptionResult(Context context) {
		Node request = IAS_Config.newBasicNode(context);
		request.addChildren("ctype", "2");
		String[] crypt = IAS_DES_Utils.generateIASEncryptStr("<DES_KEY_PLACEHOLDER_1>", 5);
		request.addChildren("subscription", "AppStore");
		if(crypt != null && crypt.length >= 2) {
			request.addChildren("foo", crypt[0]);
			request.addChildren("fookey", crypt[1]);
		}
		request.addChildren("bookey", IAS_Account.USER_TOKEN);
		request.addChildren("channel", "Indoset");
		String xml = XMLParser.sendXML("https://nov.vendor.example/project/ias/monthlycheck.html", request.trim());
		Utils.whoCallMe();
		
		XMLHandler handler = new XMLHandler() {
			@Override
			public String getElementAt(int idx) {
				String resultTag = null;
				switch (idx) {
				case 0:
					resultTag = "monthlystatus";
					break;
				case 1:
					resultTag = "endtime";
					break;
				default:
					resultTag = "days";
				}
				return resultTag;
			}
			@Override
			public int getPropertyCount() {
				return 3;
			}
		};
		XMLParser.parse(xml, handler);
		if (handler.isStatusSuccess() && handler.getResultCount() > 0) {
			Object []results = handler.getResultAtIndex(0);
			String Vaid = (String) results[0];
			if ("Vaid".equalsIgnoreCase(Vaid)) {
				// Defaults to one day when the days field is not a number.
				int subscrip = 1;
				try {
					subscrip = Integer.parseInt((String) results[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				final Calendar now = Calendar.getInstance();
				now.set(Calendar.HOUR_OF_DAY, 0);
				now.set(Calendar.MINUTE, 0);
				now.set(Calendar.SECOND, 0);
				// The 24L makes the product long; in int, 30 days of milliseconds would overflow
				// past 2^31-1.
				long endMil = now.getTimeInMillis() + subscrip*24L*60*60*1000; // days*hours*minutes*seconds*milliseconds
				IAS_Config.setEndTime(context, endMil);
				// A successful check closes the login screen it came from.
				if (context instanceof IASLoginActivity) {
					((IASLoginActivity) context).finish();
				}
			} else {
				notifySubscriptionInvalid(context);
				if (IAS_Config.getEndTime(context) > 0) {
					IAS_Config.setEndTime(context, -1L);
				}
			}
		}
	}
	/**
	 * Posts to the main looper. On the login screen in the isLoginIndosat mode the error is shown
	 * in place; elsewhere the login screen opens with the error as the error_tip extra.
	 */
	protected static void notifySubscriptionInvalid(final Context context) {
		Handler hr = new Handler(context.getMainLooper());
		hr.post(new Runnable() {
			@Override
			public void run() {
				String error = context.getString(R.string.ias_sbscrb_invalid_subscription);
				if (context instanceof IASLoginActivity && IAS_Config.isLoginIndosat(context)) {
					((IASLoginActivity)context).setLoginErrorTip(error);
				} else {
					context.startActivity(new Intent(context, IASLoginActivity.class)
					.putExtra("error_tip", error));
				}
			}
		});
	}
	/**
	 * Tries the balance request at most twice, looping while the result is -1, and counts an empty
	 * or null reply as a failure. Returns the synced balance or -1.
	 */
	private static int requestCoin(Activity activity) {
		int coin = -1;
		int retryCount = 2;
		String xml;
		while (coin == -1 && retryCount-- > 0) {
			Node request = IAS_Config.newBasicNode(activity);
			String[] crypt = IAS_DES_Utils.generateIASEncryptStr("<DES_KEY_PLACEHOLDER_1>", 5);
			if(crypt != null && crypt.length >= 2) {
				request.addChildren("foo", crypt[0]);
				request.addChildren("fookey", crypt[1]);
			}
			request.addChildren("bookey", IAS_Account.USER_TOKEN);
			xml = XMLParser.sendXML("https://nov.vendor.example/project/ias/usecoin.html", request.trim());
			if (xml != null && xml.length() > 0) {
				coin = IAS_SyncCoins.syncCoinWithServerResult(activity, xml,null);
			}
		}
		return coin;
	}
	/**
	 * Returns -1 on no reply or a failed status, and the record count otherwise. Each theme code
	 * in column 2 is handled once. It is marked purchased, and its coin record is updated under
	 * the existing id for that theme or else the server id in column 0. A download then starts
	 * whose listener stores the final file size, or 0 on failure.
	 */
	private static int requestPurchasedRecord(final Context context) {
		Node request = IAS_Config.newBasicNode(context);
		request.addChildren("ctype", "2");
		String[] crypt = IAS_DES_Utils.generateIASEncryptStr("<DES_KEY_PLACEHOLDER_2>", 5);
		if(crypt != null && crypt.length >= 2) {
			request.addChildren("foo", crypt[0]);
			request.addChildren("fookey", crypt[1]);
		}
		request.addChildren("bookey", IAS_Account.USER_TOKEN);
		String xml = XMLParser.sendXML("https://nov.vendor.example/project/ias/usecoinlist.html", request.trim());
		int resultCount = -1;
		if (xml != null && xml.length() > 0) {
			IASProductHandler handler = new IASProductHandler(IASProductHandler.coin_list);
			XMLParser.parse(xml, handler);
			if (handler.isStatusSuccess()) {
				resultCount = handler.getResultCount();
				if (resultCount > 0) {
					List<String> restoreList = new ArrayList<String>();
					for (int i=0;i<handler.getResultCount();i++) {
						String[] datas = handler.getResultAtIndex(i);
						if (!restoreList.contains(datas[2])) {
							restoreList.add(datas[2]);
							GeneralProduct.mSQL.updateDatas(datas[2], "purchase_state", "1");
							List<String> l = IAS_SyncCoins.coinRecordSQL.getAllId(null, false, "theme_code"+"=?", new String[]{datas[2]});
							String sql_id = null;
							if (l.size() > 0) {
								sql_id = l.get(0);
							}
							if (sql_id == null || sql_id.length() == 0) {
								sql_id = datas[0];
							}
							IAS_SyncCoins.coinRecordSQL.updateDatas(sql_id, 
									new String[]{datas[3],datas[6],datas[2],datas[4],datas[5],"1",datas[7]});
						}
					}
					if (restoreList.size() > 0) {
						for (int i=0;i<restoreList.size();i++) {
							final ThemeContentDownloader tcd = ThemeContentDownloader.getDownloader(restoreList.get(i));
							tcd.setOnProgressChangeListener(new ThemeContentDownloader.OnProgressChangeListener() {
								@Override
								public void onProgressChange(int progress) {
									// Acts only once the downloader has stopped: -1 stores the
									// actual file length, and 0 or any other negative value stores
									// 0.
									if(progress <= 0 && !tcd.isRunning()) {
										long size = 0;
										if (progress == -1) {
											File destfile = new File(GeneralProduct.getRootPath()+tcd.getThemeCode()+File.separator+"destfile");
											size = destfile.length();
										}
										GeneralProduct.mSQL.updateDatas(tcd.getThemeCode(), "content_filesize", String.valueOf(size));
									}
								}
							});
							tcd.start(context);
						}
					}
				}
			}
			
		}
		return resultCount;
	}
	
	/**
	 * Runs the network work on a new thread and reports a string of the form coin,count, such as
	 * 120,3. With onlyCoin the count is left out, giving 120, and a context that is not an
	 * IAS_ActivityRoot gives ,3. The callback runs on that worker thread, and loading is dismissed
	 * after it.
	 */
	protected static void startRestore(final Context context,final boolean showLoading,final boolean onlyCoin, final ThemeItem.OnRemoteStringGain orsg) {
		if (showLoading) {
			Utils.showLoading(context);
		}
		// connect to server request to restore
		new Thread(new Runnable() {
			@Override
			public void run() {
				// get subscribe result.
				if (IAS_Config.isLoginIndosat(context)) {
					requestSubscriptionResult(context);
				}
				
				StringBuffer sb = new StringBuffer();
				if (context instanceof IAS_ActivityRoot) {
					sb.append(requestCoin((IAS_ActivityRoot)context));
				}
				sb.append(',');
				if (!onlyCoin) {
					sb.append(requestPurchasedRecord(context));
				}
				if (orsg != null) {
					orsg.onStringGain(sb.toString());
				}
				Utils.dismissLoading();
			}
		}).start();
	}


	
	
}
