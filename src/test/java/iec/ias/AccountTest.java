package iec.ias;

import static iec.ias.StoreSteps.PASSWORD;
import static iec.ias.StoreSteps.app;
import static iec.ias.StoreSteps.loginScreen;
import static iec.ias.StoreSteps.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_Config;
import iec.testing.TestSupport;

/** The store's accounts: register and log in on the login screen, its error messages, Indosat and Facebook logins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	@Before
	public void setUp() {
		StoreSteps.freshInstall();
	}

	private static String text(android.app.Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Job 1: from the store's coin bar to the login screen, register, log in again later, the balance shows. */
	@Test
	public void registerThenLogInShowsTheBalance() {
		ActivityController<IASMainActivity> store = Robolectric.buildActivity(IASMainActivity.class).setup();
		assertEquals(View.VISIBLE, store.get().findViewById(R.id.ias_tool_coins_login).getVisibility());
		store.get().findViewById(R.id.ias_tool_coins_login).performClick();
		Intent toLogin = shadowOf(store.get()).getNextStartedActivity();
		assertEquals(IASLoginActivity.class.getName(), toLogin.getComponent().getClassName());
		String email = StoreSteps.newEmail();
		StoreSteps.logIn(toLogin, email, R.id.ias_login_member_register_btn);
		assertEquals(0, TestSupport.server().coins(email));
		StoreBrowseTest.waitLoaded(store.get(), StoreBrowseTest.LISTED);
		store.pause().stop().destroy(); // leaving the store ends the login of this run
		assertFalse(IAS_Account.isCookie());

		TestSupport.server().credit(email, 40);
		ActivityController<IASLoginActivity> c = loginScreen(new Intent(app(), IASLoginActivity.class));
		assertEquals(email, text(c.get(), R.id.ias_login_email_add)); // the kept login is offered
		TestSupport.shot(c.get(), "login_screen");
		IASLoginActivity login = submit(c, email, PASSWORD, R.id.ias_login_member_login_btn);
		TestSupport.waitFor("the login", 15000, () -> login.isFinishing());
		assertTrue(IAS_Account.isCookie());
		c.pause().stop().destroy();

		IASMainActivity main = Robolectric.buildActivity(IASMainActivity.class).setup().get();
		TestSupport.waitFor("the balance", 15000, () -> text(main, R.id.ias_tool_coins).equals("40")
				&& ((View) main.findViewById(R.id.ias_tool_coins).getParent()).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ias_tool_coins_login).getVisibility());
		StoreBrowseTest.waitLoaded(main, StoreBrowseTest.LISTED);
	}

	/**
	 * The kept login: after a restart the store logs in again by itself; on the login screen its password may be left
	 * empty; once the server refuses it, the store forgets the password and asks for a login.
	 */
	@Test
	public void keptLoginComesBackUntilRefused() {
		String email = StoreSteps.newAccount(25);
		IAS_Account.USER_TOKEN = ""; // a restart: only the preferences remain
		ActivityController<IASMainActivity> store = Robolectric.buildActivity(IASMainActivity.class).setup();
		TestSupport.waitFor("the balance", 15000, () -> text(store.get(), R.id.ias_tool_coins).equals("25"));
		StoreBrowseTest.waitLoaded(store.get(), StoreBrowseTest.LISTED);
		store.pause().stop().destroy();

		ActivityController<IASLoginActivity> c = loginScreen(new Intent(app(), IASLoginActivity.class));
		IASLoginActivity login = submit(c, email, "", R.id.ias_login_member_login_btn);
		TestSupport.waitFor("the login", 15000, () -> login.isFinishing());
		assertTrue(IAS_Account.isCookie());
		c.pause().stop().destroy();

		IAS_Account.USER_TOKEN = "";
		app().getSharedPreferences("fb_username", 0).edit().putString("user_pw", "0123456789abcdef").commit();
		IASMainActivity main = Robolectric.buildActivity(IASMainActivity.class).setup().get();
		TestSupport.waitFor("the refusal", 15000, () -> !IAS_Account.isLogin(app()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(IASLoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(IAS_Account.isCookie());
		StoreBrowseTest.waitLoaded(main, StoreBrowseTest.LISTED);
	}

	/** The login screen refuses what it must: no "@", a short password, a taken email, an unknown account, a wrong password. */
	@Test
	public void badInputShowsItsMessage() {
		ActivityController<IASLoginActivity> c = loginScreen(new Intent(app(), IASLoginActivity.class));
		IASLoginActivity act = submit(c, "nobody.mail.test", PASSWORD, R.id.ias_login_member_login_btn);
		assertEquals(act.getString(R.string.ias_login_email_error), ShadowToast.getTextOfLatestToast());
		submit(c, "short@mail.test", "12345", R.id.ias_login_member_register_btn);
		assertEquals(act.getString(R.string.ias_login_pw_error), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, TestSupport.server().coins("short@mail.test"));

		String email = StoreSteps.newEmail();
		expectTip(c, "nobody" + email, PASSWORD, R.id.ias_login_member_login_btn, "Wrong email or password");
		c.pause().stop().destroy();
		StoreSteps.newAccount(0);
		String taken = IAS_Account.getLocalFBUserEmail(app());
		IAS_Account.USER_TOKEN = "";

		c = loginScreen(new Intent(app(), IASLoginActivity.class));
		expectTip(c, taken, PASSWORD, R.id.ias_login_member_register_btn, "This email is already registered");
		expectTip(c, taken, "wrong-" + PASSWORD, R.id.ias_login_member_login_btn, "Wrong email or password");
	}

	/** Presses the button and waits for the server's refusal in the error tip; nobody is logged in. */
	private static void expectTip(ActivityController<IASLoginActivity> c, String email, String pw, int button, String tip) {
		((TextView) c.get().findViewById(R.id.ias_login_error_tip)).setText("");
		IASLoginActivity act = submit(c, email, pw, button);
		TestSupport.waitFor("the error tip", 15000, () -> text(act, R.id.ias_login_error_tip).length() > 0);
		assertEquals(tip, text(act, R.id.ias_login_error_tip));
		assertFalse(act.isFinishing());
		assertFalse(IAS_Account.isCookie());
	}

	/** An Indosat SIM: the login screen asks for the phone, whose login holds only with a valid month subscription. */
	private static IASLoginActivity indosatLogin(String phone, int monthDays) {
		Context app = app();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("51001");
		shadowOf(tm).setLine1Number(phone);
		if (monthDays > 0) {
			TestSupport.server().setMonthDays("phone:" + phone, monthDays);
		}
		ActivityController<IASLoginActivity> c = loginScreen(new Intent(app, IASLoginActivity.class));
		IASLoginActivity act = c.get();
		assertEquals(View.GONE, act.findViewById(R.id.ias_login_email_add).getVisibility());
		assertEquals(phone, ((EditText) act.findViewById(R.id.ias_login_phone_number)).getText().toString());
		StoreSteps.type(act, R.id.ias_login_password, PASSWORD);
		act.findViewById(R.id.ias_login_member_login_btn).performClick();
		return act;
	}

	/** Job 4: a subscribed phone logs in, and a month theme then downloads from its page. */
	@Test
	public void indosatSubscriptionDownloadsMonthThemes() {
		IASLoginActivity login = indosatLogin("0815" + (System.nanoTime() % 10000000), 30);
		TestSupport.waitFor("the subscription", 15000, () -> login.isFinishing());
		assertTrue(IAS_Config.isLoginIndosat(app()));
		assertTrue(IAS_Config.getEndTime(app()) > System.currentTimeMillis());

		StoreSteps.storeTheme("AAAAA0004SRVAAA", true);
		IASDetailActivity page = StoreSteps.themePage("AAAAA0004SRVAAA").get();
		page.findViewById(R.id.ias_feature_set_button).performClick();
		StoreSteps.waitDownloaded("AAAAA0004SRVAAA");
		assertTrue(iec.ias.items.GeneralProduct.checkSubscribedThemeStatus("AAAAA0004SRVAAA") > System.currentTimeMillis());
	}

	/** An unsubscribed phone: the login screen stays with the invalid-subscription tip. */
	@Test
	public void indosatWithoutSubscriptionShowsTheTip() {
		IASLoginActivity login = indosatLogin("0816" + (System.nanoTime() % 10000000), 0);
		String tip = login.getString(R.string.ias_sbscrb_invalid_subscription);
		TestSupport.waitFor("the invalid-subscription tip", 15000, () -> text(login, R.id.ias_login_error_tip).equals(tip));
		assertFalse(login.isFinishing());
		assertTrue(IAS_Config.getEndTime(app()) <= 0);
	}

	/** Job 5: the Facebook button is there unless iec.ias.disablefb is "true"; its login fails and logs nobody in. */
	@Test
	public void facebookButtonFollowsTheSetting() {
		ActivityController<IASLoginActivity> c = loginScreen(new Intent(app(), IASLoginActivity.class));
		View fb = c.get().findViewById(R.id.ias_login_fb);
		assertEquals(View.VISIBLE, ((View) fb.getParent()).getVisibility());
		fb.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(c.get().isFinishing());
		assertFalse(IAS_Account.isCookie());
		c.pause().stop().destroy();

		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData.putString("iec.ias.disablefb", "true");
		c = loginScreen(new Intent(app(), IASLoginActivity.class));
		assertEquals(View.GONE, ((View) c.get().findViewById(R.id.ias_login_fb).getParent()).getVisibility());
	}
}
