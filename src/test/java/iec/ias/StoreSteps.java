package iec.ias;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import iec.ias.coins.IAS_Config;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeContentDownloader;
import iec.ias.items.ThemeItem;
import iec.ias.xml.IASProductHandler;
import iec.testing.TestSupport;
import iec.utils.xml.Node;
import iec.utils.xml.XMLParser;

/** Steps shared by the account and purchase tests: a clean install, logins through the login screen, store themes. */
final class StoreSteps {
	static final String PASSWORD = "secret1";
	private static final AtomicInteger users = new AtomicInteger();

	static void freshInstall() {
		TestSupport.freshInstall();
	}

	/** An email no account has yet (the server lives as long as the JVM). */
	static String newEmail() {
		return "user" + users.incrementAndGet() + "." + System.nanoTime() + "@mail.test";
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityController<IASLoginActivity> loginScreen(Intent intent) {
		return Robolectric.buildActivity(IASLoginActivity.class, intent).setup();
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** Fills the login screen and presses button id; returns the screen (still open). */
	static IASLoginActivity submit(ActivityController<IASLoginActivity> c, String email, String pw, int button) {
		IASLoginActivity act = c.get();
		type(act, R.id.ias_login_email_add, email);
		type(act, R.id.ias_login_password, pw);
		act.findViewById(button).performClick();
		return act;
	}

	/** Registers (button register) or logs in (button login) through a login screen, which closes on success. */
	static void logIn(Intent intent, String email, int button) {
		ActivityController<IASLoginActivity> c = loginScreen(intent);
		final IASLoginActivity act = submit(c, email, PASSWORD, button);
		TestSupport.waitFor("the login screen to close", 15000, () -> act.isFinishing());
		c.pause().stop().destroy();
	}

	/** Registers a new account through the login screen, with coins on the server; returns its email. */
	static String newAccount(int coins) {
		String email = newEmail();
		logIn(new Intent(app(), IASLoginActivity.class), email, R.id.ias_login_member_register_btn);
		if (coins > 0) {
			TestSupport.server().credit(email, coins);
		}
		return email;
	}

	/**
	 * Puts theme code into the product table from the server's list (as the store list does) and brings its store
	 * images, so its page can open. month: from the month list.
	 */
	static void storeTheme(String code, boolean month) {
		Context app = app();
		IAS_Config.initThemeCache(app);
		boolean found = false;
		for (int page = 1; !found; page++) { // the list's pages until the theme (an empty page ends the list)
			Node request = IAS_Config.newBasicNode(app);
			request.addChildren("updatetime", "");
			request.addChildren("subpage", page);
			String xml = XMLParser.sendXML(month ? "http://themes.example/project/ias/monthlythemelist.html"
					: "http://ias-server.example/project/ias/themelistnew.html", request.trim());
			IASProductHandler handler = new IASProductHandler(IASProductHandler.theme_list);
			XMLParser.parse(xml, handler);
			assertTrue(code + " in the server's list", handler.getResultCount() > 0);
			for (int i = 0; i < handler.getResultCount(); i++) {
				String[] row = handler.getResultAtIndex(i);
				if (row[0].equals(code)) {
					ThemeItem.generateThemeBy(app, row);
					GeneralProduct.mSQL.updateDatas(code, "is_month", month ? "1" : "0");
					found = true;
				}
			}
		}
		final AtomicBoolean loaded = new AtomicBoolean();
		new Thread(() -> loaded.set(IAS_Config.loadAllImage(app, code))).start();
		TestSupport.waitFor("the images of " + code, 20000, () -> loaded.get());
	}

	static ActivityController<IASDetailActivity> themePage(String code) {
		return Robolectric.buildActivity(IASDetailActivity.class,
				new Intent(app(), IASDetailActivity.class).putExtra("detail_id", code)).setup();
	}

	static File destfile(String code) {
		return new File(GeneralProduct.getRootPath() + code + File.separator + GeneralProduct.FILE_DEST);
	}

	/** Waits until the content of theme code is on disk in full and its download thread is done with it. */
	static void waitDownloaded(String code) {
		final long size = new File("stubs/server/themes/" + code + "/destfile").length();
		TestSupport.waitFor(code + " downloaded", 20000,
				() -> destfile(code).length() == size && !ThemeContentDownloader.getDownloader(code).isRunning());
	}

	/** @return the last shown alert dialog with that title (not the loading dialog), null if none */
	static AlertDialog dialogTitled(String title) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
				ShadowAlertDialog s = shadowOf((AlertDialog) shown.get(i));
				if (title.equals(String.valueOf(s.getTitle()))) {
					return (AlertDialog) shown.get(i);
				}
			}
		}
		return null;
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
