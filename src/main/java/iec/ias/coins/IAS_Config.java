package iec.ias.coins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;

import iec.ad.supersonic.AdSuperSonic;
import iec.ias.IASDetailActivity;
import iec.ias.IASMainActivity;
import iec.ias.R;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeData;
import iec.ias.items.ThemeItem;
import iec.utils.ImageBackgroundLoader;
import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.UtilsBitmap;
import iec.utils.sql.MyIECSQLDatabase;
import iec.utils.xml.Node;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IAS_Config {

	/** The manifest meta-data holding the base URL of the store's server. */
	public static final String META_SERVER = "iec.ias.server";
	/** The manifest meta-data holding the app's code on the store's server (none: ""). */
	public static final String META_APPCODE = "iec.ias.appcode";
	/** The manifest meta-data holding the free-coin channels (IAS_ActivityRoot.CHANNEL_FREE_* bits), kept as "channel". */
	public static final String META_CHANNEL = "iec.ias.channel";

	private static String AppCode = null;

	/**
	 * The downloaded themes (destfile in the theme folder), key the theme code: its name, the categories it holds
	 * (",frame,sticker,") and the size of the destfile they were read from.
	 */
	public static ThemeCacheSQL themeCache_SQL;

	public static class ThemeCacheSQL extends MyIECSQLDatabase {
		private static final String[] datas = new String[] { "theme_name", "categories", "filesize" };

		public ThemeCacheSQL(Context context) {
			super(context);
		}

		@Override
		public String getDatabaseName() {
			return "iec_app_theme_cache.db";
		}

		@Override
		public String getTableName() {
			return "theme_cache";
		}

		@Override
		public String getMainProperty() {
			return "theme_code";
		}

		@Override
		public String getSubPropertyAt(int i) {
			return datas[i];
		}

		@Override
		public int getSubPropertyCount() {
			return datas.length;
		}
	}

	/** The ThemeData of the downloaded themes read so far, key the theme code. */
	private static Map<String, ThemeData> themeDatas = new HashMap<String, ThemeData>();
	private static ImageBackgroundLoader imbl;

	public static void initIAS(Activity act) {
		initBase(act);
	}

	/** The server setting, the app code, the product table, the theme folder and the theme cache. */
	private static synchronized void initBase(Context context) {
		String server = Utils.getXMLMetaData(context, META_SERVER);
		if (server != null && server.length() > 0) {
			XMLParser.serverBase = server;
		}
		String channel = Utils.getXMLMetaData(context, META_CHANNEL);
		if (channel != null && channel.length() > 0) {
			context.getSharedPreferences(GeneralProduct.IAS_SAVE_NAME, 0).edit().putInt("channel", Integer.parseInt(channel)).commit();
		}
		AppCode = getAppCode(context);
		GeneralProduct.initSQL(context);
		IAS_SyncCoins.initSQL(context);
		GeneralProduct.getRootPath(context);
		if (themeCache_SQL == null) {
			themeCache_SQL = new ThemeCacheSQL(context);
		}
	}

	/**
	 * Every request starts with: appcode, deviceid, lang, email (of the login, "" if none), token ("" if none).
	 */
	public static Node newBasicNode(Context context) {
		Node node = new Node("request");
		node.addChildren("appcode", getAppCode(context));
		node.addChildren("deviceid", Utils.getDeviceId(context));
		node.addChildren("lang", Locale.getDefault().toString());
		String email = IAS_Account.getLoginEmail(context);
		node.addChildren("email", email == null ? "" : email);
		node.addChildren("token", IAS_Account.USER_TOKEN == null ? "" : IAS_Account.USER_TOKEN);
		return node;
	}

	/** @return the app's code on the store's server (manifest meta-data "iec.ias.appcode"), "" if none */
	public static String getAppCode(Context context) {
		String code = Utils.getXMLMetaData(context, META_APPCODE);
		AppCode = code == null ? "" : code;
		return AppCode;
	}

	/** @return the app code read last (by initIAS), "" before that */
	public static String getAppCodeCache() {
		return AppCode == null ? "" : AppCode;
	}

	// ---- downloaded themes, for the editor (IAS_Theme) ----

	/** @return the codes of the downloaded themes holding items of cate, in code order (downloads since the last call included) */
	public static List<String> getThemesOfCate(String cate) {
		scanThemes(null);
		if (themeCache_SQL == null) {
			List<String> codes = new ArrayList<String>();
			synchronized (themeDatas) {
				for (Map.Entry<String, ThemeData> e : themeDatas.entrySet()) {
					if (e.getValue().indexOfTypeName(cate) >= 0) {
						codes.add(e.getKey());
					}
				}
			}
			Collections.sort(codes);
			return codes;
		}
		return themeCache_SQL.getAllId("theme_code", false, "categories LIKE ?", new String[] { "%," + cate + ",%" });
	}

	/** Reads the themes downloaded since the last call into the theme cache and makes their thumbnails. */
	public static void initThemeCache(Context context) {
		initBase(context);
		scanThemes(context);
	}

	private static synchronized void scanThemes(Context context) {
		List<String> seen = new ArrayList<String>();
		File[] folders = new File(GeneralProduct.getRootPath()).listFiles();
		if (folders != null) {
			for (File folder : folders) {
				File destfile = new File(folder, GeneralProduct.FILE_DEST);
				if (!folder.isDirectory() || destfile.length() == 0) {
					continue;
				}
				String code = folder.getName();
				String size = String.valueOf(destfile.length());
				ThemeData data;
				synchronized (themeDatas) {
					data = themeDatas.get(code);
				}
				boolean cached = themeCache_SQL != null && size.equals(themeCache_SQL.getDataByMainPrpt(code, "filesize"));
				if (data != null && cached) {
					seen.add(code);
					continue;
				}
				data = ThemeData.getThemeFromPath(destfile.getAbsolutePath());
				if (data == null) {
					continue;
				}
				seen.add(code);
				synchronized (themeDatas) {
					themeDatas.put(code, data);
				}
				if (themeCache_SQL != null) {
					themeCache_SQL.updateDatas(code, new String[] { data.getThemeName(), data.getCategories(), size });
				}
				if (context != null) {
					data.startInitCacheInBG(context);
				}
			}
		}
		// themes whose destfile is gone (or no longer readable) hold no category any more
		synchronized (themeDatas) {
			themeDatas.keySet().retainAll(seen);
		}
		if (themeCache_SQL != null) {
			for (String code : themeCache_SQL.getAllId(null, false, "categories<>?", new String[] { "" })) {
				if (!seen.contains(code)) {
					themeCache_SQL.updateDatas(code, "categories", "");
				}
			}
		}
	}

	/** @return the downloaded theme code, null when it has no readable destfile */
	public static ThemeData getThemeBy(String code) {
		ThemeData data;
		synchronized (themeDatas) {
			data = themeDatas.get(code);
		}
		if (data == null) {
			data = ThemeData.getThemeFromPath(GeneralProduct.getRootPath() + code + File.separator + GeneralProduct.FILE_DEST);
			if (data != null) {
				synchronized (themeDatas) {
					themeDatas.put(code, data);
				}
			}
		}
		return data;
	}

	/**
	 * Brings the store images of theme code (banner, icon, preview, head) to its folder: the bundled ones from the
	 * assets, the others from the server's URLs in the product table. Waits for them (call it off the main thread).
	 * 
	 * @return whether all of them are there
	 */
	public static boolean loadAllImage(Context context, String code) {
		initBase(context);
		if (ThemeItem.URL_HEAD_ENABLE == 0) {
			ThemeItem.URL_HEAD_ENABLE = context.getSharedPreferences("ias_url_head_status", 0).getInt("status", 0);
		}
		if (GeneralProduct.allImage(code)) {
			return true;
		}
		try {
			String[] bundled = context.getAssets().list("ias" + File.separator + code);
			if (bundled != null && bundled.length > 0) {
				IASMainActivity.initAssetsResToSD(context, "ias", new String[] { code });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = GeneralProduct.mSQL.getDataByMainPrpt(code, "url_small");
		if (!GeneralProduct.allImage(code) && url != null && url.length() > 0) {
			synchronized (IAS_Config.class) {
				if (imbl == null) {
					imbl = new ImageBackgroundLoader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
				}
			}
			ThemeItem.loadAllImageOfCate(imbl, true, code);
			long start = System.currentTimeMillis();
			while (!GeneralProduct.allImage(code) && System.currentTimeMillis() - start < 20000) {
				Utils.threadSleep(500);
			}
		}
		return GeneralProduct.allImage(code);
	}

	/** Opens the store's page of theme code. */
	public static void gotoThemeActivity(Context context, String code) {
		Intent intent = new Intent(context, IASDetailActivity.class).putExtra("detail_id", code);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** @return the store icon (t_icon) of theme code, null when it is not there */
	public static Bitmap getThemeIcon(String code) {
		return UtilsBitmap.getSDBitmap(GeneralProduct.getRootPath() + code + File.separator + GeneralProduct.FILE_ICON);
	}

	/** @return the thumbnails of the items of cate in theme code (empty when it is not downloaded) */
	public static List<Bitmap> getThemeCacheBitmapOfCate(String cate, String code) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		ThemeData data = getThemeBy(code);
		if (data != null) {
			int count = data.getTypeCountsOf(data.indexOfTypeName(cate));
			for (int i = 0; i < count; i++) {
				bitmaps.add(data.getCacheBitmap(cate, i));
			}
		}
		return bitmaps;
	}

	/** @return the thumbnail of item index of cate in theme code, null if none */
	public static Bitmap getThemeCacheBitmapOfCateAt(String cate, String code, int index) {
		ThemeData data = getThemeBy(code);
		return data == null ? null : data.getCacheBitmap(cate, index);
	}

	/** @return item index of cate in theme code at its full size, null if none */
	public static Bitmap getThemeBitmapOfCateAt(String cate, String code, int index) {
		ThemeData data = getThemeBy(code);
		return data == null ? null : data.getOriBitmap(cate, index);
	}

	// ---- accounts, coins and offer walls ----

	/** The phone number of the Indosat login, "" if none. */
	public static String PHONE_NUMBER = "";

	/** The SIM operators (MCC+MNC) of Indosat, whose users log in by phone number. */
	static final String[] INDOSAT_OPERATORS = { "51001", "51021" };

	/**
	 * @return whether the store logs in through Indosat (by phone number): the SIM is Indosat's, or the kept login
	 *         is an Indosat one. Fills PHONE_NUMBER from the kept login or else the SIM's line number.
	 */
	public static boolean isLoginIndosat(Context context) {
		SharedPreferences sp = IAS_Account.prefs(context);
		String phone = sp.getString(IAS_Account.KEY_USER, "");
		if (IAS_Account.SOURCE_INDOSAT.equals(sp.getString(IAS_Account.KEY_SOURCE, "")) && phone.length() > 0) {
			if (PHONE_NUMBER.length() == 0) {
				PHONE_NUMBER = phone;
			}
			return true;
		}
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || !Arrays.asList(INDOSAT_OPERATORS).contains(tm.getSimOperator())) {
			return false;
		}
		if (PHONE_NUMBER.length() == 0) {
			try {
				String line = tm.getLine1Number();
				PHONE_NUMBER = line == null ? "" : line;
			} catch (SecurityException e) {
				// no phone permission: the user types the number
			}
		}
		return true;
	}

	/** @return the coins of the account, as the server last told them */
	public static int getCurrentCoin(Context context) {
		return IAS_SyncCoins.getCoins(context);
	}

	/**
	 * Changes the coins of the account on the server, on a worker thread: delta <= 0 buys the theme code for
	 * -delta coins; delta > 0 credits coins earned through the channel code. osg hears, on that thread,
	 * "success" or why it failed (e.g. "Fail: Need More Coins").
	 */
	public static void handleCoin(final Activity act, final int delta, final String code,
			final ThemeItem.OnRemoteStringGain osg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				if (delta > 0) {
					result = IAS_SyncCoins.creditCoins(act, delta, code + "_" + System.currentTimeMillis(), code);
				} else {
					result = IAS_SyncCoins.spendCoins(act, delta, code);
				}
				if (osg != null) {
					osg.onStringGain(result);
				}
			}
		}).start();
	}

	/** @return the end (millis) of the theme subscription, 0 when none, -1 when it became invalid */
	public static long getEndTime(Context context) {
		return context.getSharedPreferences("ias_subscription", 0).getLong("endtime", 0L);
	}

	public static void setEndTime(Context context, long endTime) {
		context.getSharedPreferences("ias_subscription", 0).edit().putLong("endtime", endTime).commit();
	}

	/** Toasts the coins earned, or why crediting them failed. */
	private static ThemeItem.OnRemoteStringGain coinsEarned(final Activity act, final int coins) {
		return new ThemeItem.OnRemoteStringGain() {
			@Override
			public void onStringGain(String result) {
				if (result.startsWith("success")) {
					Utils.toastShort(act, act.getString(R.string.you_ve_got) + coins
							+ act.getString(R.string.got_coins));
				} else {
					Utils.toastShort(act, result);
				}
			}
		};
	}

	// SuperSonic rewarded videos

	public interface SuperSonicReady {
		void onVideoReady(boolean ready);
	}

	static final String SUPERSONIC_APP_KEY = "YOUR_SUPERSONIC_APP_KEY";
	private static AdSuperSonic adSuperSonic;

	/** Starts the video SDK; listener hears on the main thread whether a video can be shown. */
	public static void supersonics_initEnv(final Activity act, final SuperSonicReady listener) {
		supersonics_shouldBeCalledAfterDestroy();
		final Handler hr = new Handler(act.getMainLooper());
		adSuperSonic = new AdSuperSonic(act, SUPERSONIC_APP_KEY);
		adSuperSonic.initSuperSonicsSDK(new AdSuperSonic.SuperSonicAdLitener() {
			@Override
			public void getCoin(int coins) {
				handleCoin(act, coins, IAS_ActivityRoot.COIN_CHANNEL_AD_SUPERSONIC, coinsEarned(act, coins));
			}

			@Override
			public void onReceive(final boolean exist_video) {
				hr.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onVideoReady(exist_video);
						}
					}
				});
			}
		});
	}

	public static void supersonics_shouldBeCalledAfterDestroy() {
		if (adSuperSonic != null) {
			adSuperSonic.destroy();
			adSuperSonic = null;
		}
	}

	public static void supersonics_resume() {
		if (adSuperSonic != null) {
			adSuperSonic.resume();
		}
	}

	public static void supersonics_pause() {
		if (adSuperSonic != null) {
			adSuperSonic.pause();
		}
	}

	public static void supersonics_showVideo() {
		if (adSuperSonic != null) {
			adSuperSonic.showVideo();
		}
	}

	// offer walls: the coins they report go to the account through handleCoin

	static final String METAPS_APP_ID = "YOUR_METAPS_APP_ID";
	static final String METAPS_SCENARIO = "REWARD01";
	static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
	static final String TAPJOY_SECRET_KEY = "YOUR_TAPJOY_SECRET_KEY";

	/** The activity the offer walls credit through; null when there is none. */
	private static Activity offerWallAct;
	private static boolean metapsInited = false;
	private static boolean tapjoyConnected = false;

	private static synchronized boolean initMetaps(Activity act) {
		if (!metapsInited) {
			try {
				Factory.initialize(act, new Receiver() {
					@Override
					public boolean retrieve(int amount, Offer offer) {
						Activity a = offerWallAct;
						if (a == null) {
							return false; // kept by the SDK for a later report
						}
						handleCoin(a, amount, IAS_ActivityRoot.COIN_CHANNEL_METAPS_DOWNLOAD, coinsEarned(a, amount));
						return true;
					}

					@Override
					public boolean finalizeOnError(Offer offer) {
						return true;
					}
				}, METAPS_APP_ID, 1);
				metapsInited = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return metapsInited;
	}

	public static void metaps_showOfferWall(final Activity act) {
		offerWallAct = act;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (initMetaps(act)) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Factory.launchOfferWall(act, IAS_Account.getLoginEmail(act), METAPS_SCENARIO);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).start();
	}

	public static void tapjoy_showOfferWall(Activity act) {
		offerWallAct = act;
		if (!tapjoyConnected) {
			TapjoyConnect.requestTapjoyConnect(act, TAPJOY_APP_ID, TAPJOY_SECRET_KEY);
			tapjoyConnected = true;
		}
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	/** There is no SponsorPay SDK in this app: its offer wall is not shown. */
	public static void sponsorPay_showOfferWall(Activity act) {
		ULog.debug("SponsorPay offer wall is not available");
	}

	/** @return whether the result was SponsorPay's (never: there is no SponsorPay SDK) */
	public static boolean sponsorPay_onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {
		return false;
	}

	/** Asks the offer walls shown before for the coins earned since, and credits them to the account. */
	public static void checkMetapsTapjoy(final Activity act) {
		offerWallAct = act;
		if (metapsInited) {
			try {
				Factory.runInstallReport();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (tapjoyConnected) {
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
				@Override
				public void getUpdatePoints(String currencyName, final int pointTotal) {
					if (pointTotal > 0) {
						TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointTotal,
								new TapjoySpendPointsNotifier() {
									@Override
									public void getSpendPointsResponse(String currencyName, int left) {
										handleCoin(act, pointTotal, IAS_ActivityRoot.COIN_CHANNEL_TAPJOY_DOWNLOAD,
												coinsEarned(act, pointTotal));
									}

									@Override
									public void getSpendPointsResponseFailed(String error) {
										ULog.debug("tapjoy spend failed: " + error);
									}
								});
					}
				}

				@Override
				public void getUpdatePointsFailed(String error) {
					ULog.debug("tapjoy points failed: " + error);
				}
			});
		}
	}

	public static void destroyMetapsTapjoy() {
		offerWallAct = null;
	}
}
