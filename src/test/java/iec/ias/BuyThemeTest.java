/*
 * Drives a theme's store page under Robolectric. It clicks the buy button, follows the login
 * redirect or the confirm dialog, and then checks three things: the server's coin balance, the
 * purchase_state in GeneralProduct.mSQL, and the downloaded file. Each test starts from
 * StoreSteps.freshInstall. The restore test wipes the preferences, both local databases and the
 * downloaded files, so only the server still knows the purchases, and then logs in again.
 */
package iec.ias;

import static iec.ias.StoreSteps.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_Config;
import iec.ias.coins.IAS_SyncCoins;
import iec.ias.items.GeneralProduct;
import iec.testing.TestSupport;

/** Buying a store theme with coins from its page, and getting the bought themes back on a new install. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyThemeTest {
	/**
	 * The tests show FREE is taken without a price dialog, PRICE_20 costs 20 (a balance of 50
	 * becomes 30), and PRICE_30 is refused when the account holds 10.
	 */
	static final String FREE = "AAAAA0001SRVAAA", PRICE_30 = "AAAAA0002SRVAAA", PRICE_20 = "AAAAA0003SRVAAA";

	@Before
	public void setUp() {
		// Without a fresh install, a login or purchase from an earlier test would change what the
		// buy button does.
		StoreSteps.freshInstall();
	}

	private static Button buyButton(IASDetailActivity page) {
		// This one button starts the login, asks for the price, and later shows the owned text.
		return (Button) page.findViewById(R.id.ias_feature_set_button);
	}

	private static AlertDialog waitDialog(String title) {
		// Dialogs appear only after server calls return, so this polls for up to 15 seconds and
		// then looks the dialog up again to return it.
		TestSupport.waitFor("the dialog " + title, 15000, () -> StoreSteps.dialogTitled(title) != null);
		return StoreSteps.dialogTitled(title);
	}

	/** Opens the page of code, presses its button and says Ok to the price, if asked. */
	private static IASDetailActivity buy(String code, boolean asked) {
		StoreSteps.storeTheme(code, false);
		IASDetailActivity page = StoreSteps.themePage(code).get();
		buyButton(page).performClick();
		if (asked) {
			// Only a priced theme shows the ask-to-buy dialog; the positive button confirms the
			// spend.
			waitDialog(page.getString(R.string.ias_ask_buy_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		StoreSteps.waitDownloaded(code);
		// Every caller gets back a page whose theme is downloaded and marked purchased.
		assertTrue(GeneralProduct.mSQL.isPurchased(code));
		return page;
	}

	/** Job 2: not logged in, the button asks for a login; then it asks to spend the price, spends it, and downloads. */
	@Test
	public void buyingSpendsTheCoinsAndDownloads() {
		StoreSteps.storeTheme(PRICE_20, false);
		ActivityController<IASDetailActivity> c = StoreSteps.themePage(PRICE_20);
		IASDetailActivity page = c.get();
		TestSupport.shot(page, "theme_page");
		buyButton(page).performClick();
		// While logged out, the click starts the login screen instead of opening a dialog.
		Intent toLogin = shadowOf(page).getNextStartedActivity();
		assertEquals(IASLoginActivity.class.getName(), toLogin.getComponent().getClassName());
		String email = StoreSteps.newEmail();
		StoreSteps.logIn(toLogin, email, R.id.ias_login_member_register_btn);
		// The 50 coins go straight to the server account, not through the page.
		TestSupport.server().credit(email, 50);
		// The page goes through pause and resume before the second click, as it would when
		// returning from the login screen.
		c.pause().resume();

		buyButton(page).performClick();
		AlertDialog ask = waitDialog(page.getString(R.string.ias_ask_buy_title));
		assertTrue(StoreSteps.message(ask), StoreSteps.message(ask).contains("20"));
		// Nothing is owned until the dialog is confirmed.
		assertFalse(GeneralProduct.mSQL.isPurchased(PRICE_20));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StoreSteps.waitDownloaded(PRICE_20);
		// 50 credited minus the price of 20 leaves 30 on the server.
		assertEquals(30, TestSupport.server().coins(email));
		assertEquals("1", GeneralProduct.mSQL.getDataByMainPrpt(PRICE_20, "purchase_state"));
		// The button text and the coin bar update after the download, so both are polled.
		TestSupport.waitFor("the owned button", 5000, () -> buyButton(page).getText().toString()
				.equals(page.getString(R.string.ias_btn_owned)));
		TestSupport.waitFor("the balance", 5000, () -> "30".equals(
				((android.widget.TextView) page.findViewById(R.id.ias_tool_coins)).getText().toString()));
	}

	/** Too few coins: "Need More Coins", nothing spent or owned. A free theme is taken at once, without asking. */
	@Test
	public void tooFewCoinsRefusedFreeThemeTakenAtOnce() {
		String email = StoreSteps.newAccount(10);
		StoreSteps.storeTheme(PRICE_30, false);
		IASDetailActivity page = StoreSteps.themePage(PRICE_30).get();
		buyButton(page).performClick();
		// With 10 coins against a price of 30, the refusal dialog opens instead of the ask dialog.
		AlertDialog refused = waitDialog(page.getString(R.string.ias_notify_buy_text));
		assertTrue(StoreSteps.message(refused), StoreSteps.message(refused).contains("Need More Coins"));
		assertEquals(10, TestSupport.server().coins(email));
		assertFalse(GeneralProduct.mSQL.isPurchased(PRICE_30));

		// asked is false because a free theme opens no dialog; the next line checks that none
		// appeared.
		buy(FREE, false);
		assertNull(StoreSteps.dialogTitled(page.getString(R.string.ias_ask_buy_title)));
		assertEquals(10, TestSupport.server().coins(email));
	}

	/** Job 3: after a new install, logging in brings back the balance and every theme bought before, downloaded. */
	@Test
	public void loginOnNewInstallRestoresCoinsAndThemes() {
		String email = StoreSteps.newAccount(50);
		buy(FREE, false);
		buy(PRICE_20, true);
		assertEquals(30, TestSupport.server().coins(email));

		// Clearing login and coin preferences, both databases and the theme files leaves the
		// server as the only record of the purchases.
		for (String prefs : new String[] { "fb_username", "ias_coins" }) {
			app().getSharedPreferences(prefs, 0).edit().clear().commit();
		}
		GeneralProduct.mSQL.resetDatabase();
		IAS_SyncCoins.coinRecordSQL.resetDatabase();
		for (String code : new String[] { FREE, PRICE_20 }) {
			// delete returns true only if the file existed, which confirms both themes had been
			// downloaded.
			assertTrue(StoreSteps.destfile(code).delete());
		}
		StoreSteps.freshInstall();
		assertEquals(0, IAS_Config.getCurrentCoin(app()));

		StoreSteps.storeTheme(FREE, false);
		StoreSteps.storeTheme(PRICE_20, false);
		assertFalse(GeneralProduct.mSQL.isPurchased(PRICE_20));
		StoreSteps.logIn(new Intent(app(), IASLoginActivity.class), email, R.id.ias_login_member_login_btn);
		assertTrue(IAS_Account.isCookie());
		assertEquals(30, IAS_Config.getCurrentCoin(app()));
		for (String code : new String[] { FREE, PRICE_20 }) {
			StoreSteps.waitDownloaded(code);
			assertTrue(code, GeneralProduct.mSQL.isPurchased(code));
		}
		// PRICE_30 was never bought, so the restore must not bring back its file.
		assertFalse(new File(GeneralProduct.getRootPath() + PRICE_30 + File.separator + GeneralProduct.FILE_DEST).exists());
	}
}
