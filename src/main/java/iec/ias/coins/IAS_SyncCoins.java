package iec.ias.coins;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import iec.ias.R;
import iec.ias.items.ThemeItem;
import iec.ias.xml.IAS_DES_Utils;
import iec.utils.Utils;
import iec.utils.sql.MyIECSQLDatabase;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

import java.util.List;

/**
 * The coin balance (kept in the preferences "ias_coins", as the server last told it) and the local records of
 * coin changes (coinRecordSQL): themes bought with coins, and coins earned, which stay "synced" = "0" until the
 * server has credited them.
 */
public class IAS_SyncCoins {

	static final String PREF_COINS = "ias_coins";
	static final String KEY_COINS = "coins";

	static final String USECOIN_URL = "https://nov.vendor.example/project/ias/usecoin.html";
	static final String ADDCOIN_URL = "https://nov.vendor.example/project/ias/addcoin.html";

	/** The coin records; the key is the record id (the theme code for a purchase, the order id for coins earned). */
	public static class CoinRecordSQL extends MyIECSQLDatabase {
		private static final String[] COLUMNS = { "coins", "buytime", "theme_code", "deviceid", "appcode", "synced",
				"source" };

		public CoinRecordSQL(Context context) {
			super(context);
		}

		@Override
		public String getDatabaseName() {
			return "iec_app_shop_data.db";
		}

		@Override
		public String getTableName() {
			return "coin_record";
		}

		@Override
		public String getMainProperty() {
			return "record_id";
		}

		@Override
		public String getSubPropertyAt(int index) {
			return COLUMNS[index];
		}

		@Override
		public int getSubPropertyCount() {
			return COLUMNS.length;
		}
	}

	public static CoinRecordSQL coinRecordSQL;

	/** Opens coinRecordSQL (IAS_Config.initIAS calls it). */
	public static void initSQL(Context context) {
		if (coinRecordSQL == null) {
			coinRecordSQL = new CoinRecordSQL(context);
		}
	}

	private static XMLHandler newCoinHandler() {
		return new XMLHandler() {
			@Override
			public String getElementAt(int index) {
				return "coin";
			}

			@Override
			public int getPropertyCount() {
				return 1;
			}
		};
	}

	/**
	 * Reads the balance from a usecoin (or addcoin) answer and keeps it for IAS_Config.getCurrentCoin.
	 * @param orsg if not null, hears the balance
	 * @return the balance, -1 when the answer has none
	 */
	public static int syncCoinWithServerResult(final Activity act, String xml, ThemeItem.OnRemoteStringGain orsg) {
		int coin = -1;
		if (xml != null && xml.length() > 0) {
			XMLHandler handler = newCoinHandler();
			XMLParser.parse(xml, handler);
			if (handler.isStatusSuccess() && handler.getResultCount() > 0) {
				try {
					coin = Integer.parseInt(handler.getResultAtIndex(0)[0].trim());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		if (coin >= 0) {
			act.getSharedPreferences(PREF_COINS, 0).edit().putInt(KEY_COINS, coin).commit();
			new Handler(act.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					IAS_ActivityRoot.updateCoinTextViewOfAct(act);
				}
			});
		}
		if (orsg != null) {
			orsg.onStringGain(String.valueOf(coin));
		}
		return coin;
	}

	static int getCoins(Context context) {
		return context.getSharedPreferences(PREF_COINS, 0).getInt(KEY_COINS, 0);
	}

	/**
	 * Sends, on a worker thread, the records the server has not taken yet (synced != "1").
	 * @param orsg if not null, hears how many were taken
	 */
	public static void syncAllLocalRecord(final Activity act, final ThemeItem.OnRemoteStringGain orsg) {
		initSQL(act);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				if (IAS_Account.isCookie()) {
					List<String> ids = coinRecordSQL.getAllId(null, false, "synced IS NULL OR synced<>?",
							new String[] { "1" });
					for (String id : ids) {
						String[] record = coinRecordSQL.getDataByMainPrpt(id);
						if (record != null && sendRecord(act, id, record).startsWith("success")) {
							count++;
						}
					}
				}
				if (orsg != null) {
					orsg.onStringGain(String.valueOf(count));
				}
			}
		}).start();
	}

	/**
	 * Spends coins for a theme on the server (coins <= 0; 0 for a free theme) and records the purchase.
	 * Runs on the caller's (worker) thread.
	 * @return "success", or why it failed
	 */
	static String spendCoins(Activity act, int coins, String themeCode) {
		initSQL(act);
		String source = IAS_ActivityRoot.COIN_CHANNEL_CONSUME_FOR + themeCode;
		String[] record = newRecord(act, coins, themeCode, source);
		String result = sendRecord(act, themeCode, record);
		if (result.startsWith("success")) {
			record[5] = "1";
			coinRecordSQL.updateDatas(themeCode, record);
		}
		return result;
	}

	/**
	 * Records coins earned (synced "0"), then has the server credit them; the record stays unsynced for
	 * syncAllLocalRecord when that fails. Runs on the caller's (worker) thread.
	 * @param orderId the record id, sent as the order id (the server credits an order once)
	 * @return "success", or why it failed
	 */
	static String creditCoins(Activity act, int coins, String orderId, String source) {
		initSQL(act);
		coinRecordSQL.updateDatas(orderId, newRecord(act, coins, source, source));
		return sendRecord(act, orderId, coinRecordSQL.getDataByMainPrpt(orderId));
	}

	private static String[] newRecord(Context context, int coins, String themeCode, String source) {
		return new String[] { String.valueOf(coins), String.valueOf(System.currentTimeMillis()), themeCode,
				Utils.getDeviceId(context), IAS_Config.getAppCode(context), "0", source };
	}

	/**
	 * Sends one record: coins earned (coins > 0) to addcoin, a purchase to usecoin. On success keeps the new
	 * balance and marks the record synced (when it is in coinRecordSQL).
	 * @return "success", or why it failed
	 */
	private static String sendRecord(Activity act, String id, String[] record) {
		int coins = 0;
		try {
			coins = Integer.parseInt(record[0]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		Node request = IAS_Config.newBasicNode(act);
		String[] crypt = IAS_DES_Utils.generateIASEncryptStr("<DES_KEY_PLACEHOLDER_1>", 5);
		if (crypt != null && crypt.length >= 2) {
			request.addChildren("foo", crypt[0]);
			request.addChildren("fookey", crypt[1]);
		}
		request.addChildren("bookey", IAS_Account.USER_TOKEN);
		String url;
		if (coins > 0) {
			request.addChildren("coins", coins);
			request.addChildren("orderid", id);
			url = ADDCOIN_URL;
		} else {
			request.addChildren("spend", coins);
			request.addChildren("theme_code", record[2]);
			url = USECOIN_URL;
		}
		request.addChildren("source", record[6]);
		String xml = XMLParser.sendXML(url, request.trim());
		if (xml == null || xml.length() == 0) {
			return "Fail: " + act.getString(R.string.utils_network_tip);
		}
		if (syncCoinWithServerResult(act, xml, null) < 0) {
			XMLHandler handler = newCoinHandler();
			XMLParser.parse(xml, handler);
			String message = handler.getMessage().trim();
			return "Fail: " + (message.length() > 0 ? message : "Internel Error");
		}
		if (coinRecordSQL.getDataByMainPrpt(id) != null) {
			coinRecordSQL.updateDatas(id, "synced", "1");
		}
		return "success";
	}
}
