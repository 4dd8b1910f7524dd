/*
 * Opens IASGooglePurchaseActivity from the theme page's buttons or directly, and checks which
 * parts it shows and what each button does. The free-channel setting lives in the manifest
 * meta-data, which channel rewrites before each shop is built. The static flag IabHelper.testPaid
 * decides whether a billing answer counts as paid. Accounts are registered fresh through
 * IAS_Account's static fields. Results are read from the server balance, shown dialogs, started
 * intents, and counts of log lines under the offer-wall tags.
 */
package iec.ias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.ias.inapp.google.IabHelper;
import iec.server.StoreServer;
import iec.testing.TestSupport;
import iec.utils.MD5;

/** Getting coins: the coin shop, buying a coin set through in-app billing, the offer walls and the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinShopTest {
	/**
	 * This counter is static, so it keeps counting across tests; login joins it with nanoTime to
	 * make each email unique.
	 */
	private static int accounts = 0;
	private StoreServer server;

	@Before
	public void setUp() {
		StoreSteps.freshInstall();
		server = TestSupport.server();
	}

	@After
	public void tearDown() {
		// testPaid is static, so a paid run would otherwise carry into the next test.
		IabHelper.testPaid = false;
	}

	/** The free channels of this install: the manifest's setting, as TestSupport sets the server's. */
	private static void channel(int channels) {
		// Only shops built after this call see the new value, which is why each shop is built only
		// after its channel is set.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("iec.photo.mytext")
				.applicationInfo.metaData.putInt(IAS_Config.META_CHANNEL, channels);
	}

	private static Intent nextStarted(Activity act, Class<?> cls) {
		Intent i;
		// This drains the started intents and returns the first one for cls, or null. Any intents
		// it skips are consumed, so a later call cannot see them.
		while ((i = shadowOf(act).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	private static IASGooglePurchaseActivity shop(Intent intent) {
		IASGooglePurchaseActivity shop = Robolectric.buildActivity(IASGooglePurchaseActivity.class, intent).setup().get();
		// Idling the main looper runs the work the activity posted, so views are settled before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return shop;
	}

	private static void assertCoinSets(Activity shop, boolean shown) {
		for (int id : new int[] { R.id.ias_purchase_btn1, R.id.ias_purchase_btn2, R.id.ias_purchase_btn3 }) {
			View b = shop.findViewById(id);
			// Not shown means absent from the layout (null), not merely hidden.
			if (shown) assertTrue("coin set shown", b != null && b.isShown());
			else assertNull("no coin set", b);
		}
	}

	/** Registers a new account on the server through IAS_Account; returns its email. */
	private static String login(Activity act) {
		final String email = "coins" + (++accounts) + "-" + System.nanoTime() + "@test.example";
		// registerUser reads the email and the MD5-hashed password from these static fields, so
		// they must be set before the call.
		IAS_Account.FBUserEmail = email;
		IAS_Account.MEMBER_PW = MD5.md5sumString("secret");
		// ok[0] records that the callback came and ok[1] holds its result; an array lets the
		// anonymous listener write them.
		final boolean[] ok = new boolean[2];
		IAS_Account.registerUser(act, new Handler(Looper.getMainLooper()), new IAS_Account.OnLoginResultListener() {
			@Override
			public void onLoginResult(boolean success) {
				ok[0] = true;
				ok[1] = success;
			}
		});
		TestSupport.waitFor("register", 10000, () -> ok[0]);
		assertTrue("registered", ok[1]);
		return email;
	}

	private static String alertWith(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()) {
				CharSequence m = shadowOf((AlertDialog) d).getMessage();
				// This returns the first showing AlertDialog message that contains text, or null
				// when none does.
				if (m != null && m.toString().contains(text)) return m.toString();
			}
		}
		return null;
	}

	private static int logs(String tag) {
		return ShadowLog.getLogsForTag(tag).size();
	}

	private static int logs(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// This counts only the entries under tag whose message contains text.
			if (item.msg.contains(text)) n++;
		}
		return n;
	}

	/** The store page of a bundled theme (its images copied to the theme folder as the store does). */
	private static IASDetailActivity themePage() {
		String code = "FCHWR3881JGJCBZ";
		IAS_Config.initThemeCache(RuntimeEnvironment.getApplication());
		// The bundled theme's images must be in the theme folder, or the page closes; the next
		// assertion checks that it stayed open.
		IASMainActivity.initAssetsResToSD(RuntimeEnvironment.getApplication(), "ias", new String[] { code });
		IASDetailActivity page = Robolectric.buildActivity(IASDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IASDetailActivity.class).putExtra("detail_id", code)).setup().get();
		assertFalse("theme page open", page.isFinishing());
		return page;
	}

	@Test
	public void getCoinsOpensTheCoinShop() {
		IASDetailActivity page = themePage();
		page.findViewById(R.id.ias_tool_getcoins).performClick();
		Intent intent = nextStarted(page, IASGooglePurchaseActivity.class);
		assertNotNull("the top bar's get coins opens the coin shop", intent);

		// no free channel: the three coin sets only
		channel(0);
		// The same intent is reused, and each call builds a new activity that reads the channel
		// value set just before.
		IASGooglePurchaseActivity shop = shop(intent);
		assertCoinSets(shop, true);
		assertNull("no free coins", shop.findViewById(R.id.ias_go_offerwall));
		TestSupport.shot(shop, "coinshop");

		// a free channel on: the free coins, then the coin sets
		channel(IAS_ActivityRoot.CHANNEL_FREE_METAPS);
		shop = shop(intent);
		assertCoinSets(shop, true);
		assertTrue(shop.findViewById(R.id.ias_go_offerwall).isShown());
		assertFalse("no video channel", shop.findViewById(R.id.ias_watch_video_img).isShown());
		TestSupport.shot(shop, "coinshop_free");

		// the theme page's buttons: free coins only, or the coin sets
		page = themePage();
		// This button's shop shows the offer wall and leaves the coin sets out of the layout.
		page.findViewById(R.id.ias_btn_get_free_coins).performClick();
		shop = shop(nextStarted(page, IASGooglePurchaseActivity.class));
		assertTrue("free coins", shop.findViewById(R.id.ias_go_offerwall).isShown());
		assertCoinSets(shop, false);
		page.findViewById(R.id.ias_btn_purchase_coins).performClick();
		shop = shop(nextStarted(page, IASGooglePurchaseActivity.class));
		assertCoinSets(shop, true);
	}

	@Test
	public void buyingCoinsCreditsOnlyWhatWasPaid() {
		// as the theme page's "purchase coins" opens it
		IASGooglePurchaseActivity shop = shop(new Intent(RuntimeEnvironment.getApplication(), IASGooglePurchaseActivity.class)
				.putExtra("google", true));
		String email = login(shop);

		// the billing stand-in answers unpaid: the error is shown and nothing is credited
		shop.findViewById(R.id.ias_purchase_btn1).performClick();
		// The unpaid answer shows up as an alert whose message contains "unpaid", and the balance
		// stays at 0.
		TestSupport.waitFor("the billing error", 10000, () -> alertWith("unpaid") != null);
		assertEquals(0, server.coins(email));

		// paid: the coin set reaches the account and the coin bar
		IabHelper.testPaid = true;
		shop.findViewById(R.id.ias_purchase_btn2).performClick();
		TextView coins = (TextView) shop.findViewById(R.id.ias_tool_coins);
		// The second coin set gives 600; the wait needs both the server balance and the top bar to
		// show it.
		TestSupport.waitFor("600 coins", 10000, () -> server.coins(email) == 600 && "600".equals(coins.getText().toString()));
		assertTrue(coins.isShown());
	}

	@Test
	public void buyingCoinsNeedsALogin() {
		// Because payment is set to succeed, only the missing login can stop the purchase.
		IabHelper.testPaid = true;
		IASGooglePurchaseActivity shop = shop(new Intent(RuntimeEnvironment.getApplication(), IASGooglePurchaseActivity.class));
		shop.findViewById(R.id.ias_purchase_btn3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("asks for a login", nextStarted(shop, IASLoginActivity.class));
		// No "Launching purchase flow" log line means billing was never started.
		assertEquals("no purchase flow", 0, logs("IEC Google In-App V3", "Launching purchase flow"));
	}

	@Test
	public void offerWallsRotateAfterLoginAndVideoNeedsAVideo() {
		// the manifest's channels: Metaps, Tapjoy and Supersonic
		IASGooglePurchaseActivity shop = shop(new Intent(RuntimeEnvironment.getApplication(), IASGooglePurchaseActivity.class));
		// the video stand-in has no video: the button shows, disabled
		View video = shop.findViewById(R.id.ias_watch_video_img);
		assertTrue(video.isShown());
		// With no video available, the button is shown but disabled.
		assertFalse(video.isEnabled());

		View wall = shop.findViewById(R.id.ias_go_offerwall);
		wall.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull("no login: asks for one", nextStarted(shop, IASLoginActivity.class));
		// Before the login, neither the metaps nor the TapjoyConnect tag logged anything.
		assertEquals(0, logs("metaps") + logs("TapjoyConnect"));

		login(shop);
		// metaps, tapjoy, (sponsorPay is off) metaps again
		List<String> launched = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			final int before = logs("metaps") + logs("TapjoyConnect");
			final int metaps = logs("metaps");
			wall.performClick();
			TestSupport.waitFor("an offer wall", 10000, () -> logs("metaps") + logs("TapjoyConnect") > before);
			// A rise in the metaps count marks a metaps launch; any other rise counts as tapjoy.
			launched.add(logs("metaps") > metaps ? "metaps" : "tapjoy");
		}
		assertEquals("[metaps, tapjoy, metaps]", launched.toString());
	}
}
