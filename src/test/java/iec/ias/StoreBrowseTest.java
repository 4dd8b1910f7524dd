package iec.ias;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import iec.ias.coins.IAS_Config;
import iec.ias.coins.IAS_SyncCoins;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeItem;
import iec.ias.xml.IASProductHandler;
import iec.photo.mytext.MainActivity;
import iec.testing.TestSupport;
import iec.utils.ImageBackgroundLoader;
import iec.utils.Utils;
import iec.utils.xml.Node;
import iec.utils.xml.XMLParser;

/** Browsing the theme store: the main screen loading the server's list, "More", a theme's page, offline, reset, the month store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreBrowseTest {
	/** The server's themes of the main store: 10 of its own and the 13 bundled in the app. */
	static final int LISTED = 23;
	/** A bundled theme (assets/ias/), free, with an author site. */
	static final String BUNDLED = "FQEAN7184EZOLZZ";
	/** The themes the server features. */
	static final List<String> FEATURED = Arrays.asList("AAAAA0001SRVAAA", "AAAAA0003SRVAAA", "AAAAA0007SRVAAA", BUNDLED);

	@Before
	public void setUp() {
		StoreSteps.freshInstall();
	}

	/** Waits until the loading line says all themes are there; returns every text it showed meanwhile. */
	static Set<String> waitLoaded(IASMainActivity store, int themes) {
		TextView line = (TextView) store.findViewById(R.id.ias_bottom_loading_progress);
		Set<String> seen = new LinkedHashSet<String>();
		TestSupport.waitFor(themes + " themes", 60000, () -> {
			seen.add(line.getText().toString());
			return line.getText().toString().equals(themes + "/" + themes + " Done");
		});
		return seen;
	}

	/** The theme codes a store screen's list shows, row by row. */
	static List<String> listed(android.app.Activity screen) {
		List<String> codes = new ArrayList<String>();
		ListAdapter a = ((ListView) screen.findViewById(R.id.ias_content_layout_topset)).getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Map) {
				for (Object code : new TreeMap<Object, Object>((Map<?, ?>) a.getItem(i)).values()) {
					if (code.toString().length() > 0) codes.add(code.toString());
				}
			}
		}
		return codes;
	}

	static File themeFile(String code, String name) {
		return new File(GeneralProduct.getRootPath() + code + File.separator + name);
	}

	/** Puts the server's rows of codes into the product table (as the store's list does) and brings their pictures. */
	static void storeThemes(String... codes) {
		Context app = StoreSteps.app();
		IAS_Config.initThemeCache(app);
		List<String> wanted = Arrays.asList(codes);
		for (int page = 1;; page++) {
			Node request = IAS_Config.newBasicNode(app);
			request.addChildren("updatetime", "");
			request.addChildren("subpage", page);
			IASProductHandler handler = new IASProductHandler(IASProductHandler.theme_list);
			XMLParser.parse(XMLParser.sendXML("http://ias-server.example/project/ias/themelistnew.html", request.trim()), handler);
			if (handler.getResultCount() == 0) break;
			for (int i = 0; i < handler.getResultCount(); i++) {
				if (wanted.contains(handler.getResultAtIndex(i)[0])) ThemeItem.generateThemeBy(app, handler.getResultAtIndex(i));
			}
		}
		for (String code : codes) {
			AtomicBoolean loaded = new AtomicBoolean();
			new Thread(() -> loaded.set(IAS_Config.loadAllImage(app, code))).start();
			TestSupport.waitFor("the pictures of " + code, 20000, () -> loaded.get());
		}
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Job 1: the editor's shop opens the store; the server's themes arrive with their pictures; features, the loading line, "More". */
	@Test
	public void storeLoadsTheServersThemes() throws Exception {
		MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
		editor.goToIASShop();
		Intent toStore = shadowOf(editor).getNextStartedActivity();
		assertEquals(IASMainActivity.class.getName(), toStore.getComponent().getClassName());
		IASMainActivity store = Robolectric.buildActivity(IASMainActivity.class, toStore).setup().get();

		Set<String> seen = waitLoaded(store, LISTED);
		assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.endsWith(" Loading...")));
		List<String> codes = listed(store);
		assertEquals(LISTED, new LinkedHashSet<String>(codes).size());
		for (String code : codes) {
			for (String f : new String[] { "t_banner", "t_icon", "t_preview", "t_head" }) {
				assertTrue(code + "/" + f, themeFile(code, f).length() > 0);
			}
		}
		// the bundled theme's pictures are those of the app's assets
		assertArrayEquals(Files.readAllBytes(new File("src/main/assets/ias/" + BUNDLED + "/t_banner.gif").toPath()),
				Files.readAllBytes(themeFile(BUNDLED, "t_banner").toPath()));
		ViewGroup features = (ViewGroup) store.findViewById(R.id.ias_content_layout_feature);
		TestSupport.waitFor("two features", 10000, () -> features.getChildCount() == 2);
		for (int i = 0; i < features.getChildCount(); i++) {
			String code = features.getChildAt(i).getContentDescription().toString();
			assertTrue(codes.contains(code));
			// a first open: the featured themes' pictures load first, so only featured themes are shown
			assertTrue(code + " is not featured", FEATURED.contains(code));
		}
		TestSupport.waitFor("the loading dialog to go", 10000, () -> !Utils.isShownLoading());
		TestSupport.shot(store, "store_main");

		store.findViewById(R.id.ias_content_layout_topset_more).performClick();
		Intent more = shadowOf(store).getNextStartedActivity();
		assertEquals(IASListAllActivity.class.getName(), more.getComponent().getClassName());
		IASListAllActivity all = Robolectric.buildActivity(IASListAllActivity.class, more).setup().get();
		assertEquals(new LinkedHashSet<String>(codes), new LinkedHashSet<String>(listed(all)));
	}

	/** Job 1: each picture request lets its connection go, also when the picture is already there. */
	@Test
	public void picturesAlreadyThereLeaveNoConnectionOpen() throws Exception {
		File icon = themeFile("AAAAA0001SRVAAA", "t_icon");
		icon.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/themes/AAAAA0001SRVAAA/t_icon.png").toPath(), icon.toPath());
		String url = "http://127.0.0.1:" + TestSupport.PORT + "/files/AAAAA0001SRVAAA/t_icon.png";
		ImageBackgroundLoader imbl = new ImageBackgroundLoader(StoreSteps.app());
		AtomicInteger done = new AtomicInteger();
		long before = openFiles();
		for (int i = 1; i <= 30; i++) {
			imbl.addToLoadQuene(icon.getPath(), url, (path, ok) -> done.incrementAndGet());
			int n = i;
			TestSupport.waitFor("picture " + n, 10000, () -> done.get() == n);
		}
		imbl.mContext = null;
		long left = openFiles() - before;
		assertTrue(left + " files left open", left < 10);
	}

	private static long openFiles() {
		return ((com.sun.management.UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}

	/** Job 2: "More" lists every shown theme whose pictures are there: not a hidden one, nor one still without pictures. */
	@Test
	public void moreListsTheAvailableThemes() {
		storeThemes("AAAAA0001SRVAAA", "AAAAA0002SRVAAA", "AAAAA0003SRVAAA", BUNDLED, "AAAAA0005SRVAAA");
		GeneralProduct.mSQL.updateDatas("AAAAA0003SRVAAA", "feature_pos", "2"); // hidden by the server
		themeFile("AAAAA0005SRVAAA", "t_preview").delete(); // its preview not there yet
		ActivityController<IASListAllActivity> c = Robolectric.buildActivity(IASListAllActivity.class).setup();
		// by update time, four a row, the last row padded
		assertEquals(Arrays.asList(BUNDLED, "AAAAA0001SRVAAA", "AAAAA0002SRVAAA"), listed(c.get()));
		assertEquals(1, ((ListView) c.get().findViewById(R.id.ias_content_layout_topset)).getAdapter().getCount());

		GeneralProduct.mSQL.updateDatas("AAAAA0003SRVAAA", "purchase_state", "1"); // a bought theme stays, hidden or not
		c.pause().resume();
		assertEquals(Arrays.asList(BUNDLED, "AAAAA0001SRVAAA", "AAAAA0002SRVAAA", "AAAAA0003SRVAAA"), listed(c.get()));
	}

	/** Job 3: a theme's page shows its banner, icon, preview and author, and its price on the button. */
	@Test
	public void themePageShowsPicturesAuthorAndPrice() {
		storeThemes("AAAAA0002SRVAAA", BUNDLED, "UIYDP7514JPNYLI");
		IASDetailActivity page = StoreSteps.themePage("AAAAA0002SRVAAA").get();
		View content = page.findViewById(R.id.ias_detail_content_layout);
		assertEquals("30 coins", text(content, R.id.ias_feature_set_button));
		for (int id : new int[] { R.id.ias_feature_set_banner, R.id.ias_feature_set_small, R.id.ias_detail_preview_img,
				R.id.ias_detail_author_head_img }) {
			assertNotNull(((ImageView) content.findViewById(id)).getDrawable());
		}
		assertEquals("Ben Okafor", text(content, R.id.ias_detail_author_name));
		assertEquals("Three frame items by Ben Okafor.", text(content, R.id.ias_detail_author_description));
		assertEquals(View.GONE, ((View) content.findViewById(R.id.ias_detail_author_more_on).getParent()).getVisibility());
		TestSupport.shot(page, "store_theme_page");

		View bundled = StoreSteps.themePage(BUNDLED).get().findViewById(R.id.ias_detail_content_layout);
		assertEquals("Free", text(bundled, R.id.ias_feature_set_button));
		assertEquals("https://mia.example", text(bundled, R.id.ias_detail_author_more_on));
		assertEquals(View.VISIBLE, ((View) bundled.findViewById(R.id.ias_detail_author_more_on).getParent()).getVisibility());
		assertEquals("1 coin", text(StoreSteps.themePage("UIYDP7514JPNYLI").get().getWindow().getDecorView(), R.id.ias_feature_set_button));

		// a theme whose pictures are not there: the page closes, and the store opens as none is open
		IASDetailActivity none = StoreSteps.themePage("AAAAA0006SRVAAA").get();
		assertTrue(none.isFinishing());
		assertEquals(IASMainActivity.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
		// asked for with an app code and no theme code: it closes the same way
		Intent byApp = new Intent(StoreSteps.app(), IASDetailActivity.class).putExtra("appcode", IAS_Config.getAppCode(StoreSteps.app()));
		assertTrue(Robolectric.buildActivity(IASDetailActivity.class, byApp).setup().get().isFinishing());
	}

	/** Network on and off, as ConnectivityManager and the list of all networks tell it. */
	private static final class Net {
		final ConnectivityManager cm = (ConnectivityManager) StoreSteps.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		final ShadowConnectivityManager shadow = shadowOf(cm);
		final NetworkInfo info = cm.getActiveNetworkInfo();
		final Network network = cm.getActiveNetwork();

		void off() {
			shadow.clearAllNetworks();
			shadow.setActiveNetworkInfo(null);
		}

		void on() {
			shadow.addNetwork(network, info);
			shadow.setActiveNetworkInfo(info);
		}
	}

	/** Job 6: a first start offline shows nothing yet, asks for the network and loads once it is there. */
	@Test
	public void offlineStoreWaitsForTheNetwork() {
		Net net = new Net();
		net.off();
		IASMainActivity store = Robolectric.buildActivity(IASMainActivity.class).setup().get();
		String tip = store.getString(iec.photo.mytext.R.string.utils_network_tip);
		TestSupport.waitFor("the network tip", 10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& tip.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(themeFile(BUNDLED, "t_banner").length() > 0); // the bundled pictures are in place
		assertEquals(0, listed(store).size());
		assertTrue(!Utils.isShownLoading());

		net.on();
		waitLoaded(store, LISTED);
		assertEquals(LISTED, listed(store).size());
	}

	/** Job 6: offline the store shows what it has stored; reset clears the stored data and loads it again. */
	@Test
	public void offlineShowsStoredThemesAndResetReloads() {
		ActivityController<IASMainActivity> first = Robolectric.buildActivity(IASMainActivity.class).setup();
		waitLoaded(first.get(), LISTED);
		first.pause().stop().destroy();

		Net net = new Net();
		net.off();
		IASMainActivity offline = Robolectric.buildActivity(IASMainActivity.class).setup().get();
		waitLoaded(offline, LISTED);
		assertEquals(LISTED, listed(offline).size());
		// the themes the server features now have their pictures, so they are the ones in the feature area
		ViewGroup features = (ViewGroup) offline.findViewById(R.id.ias_content_layout_feature);
		TestSupport.waitFor("two features", 10000, () -> features.getChildCount() == 2);
		for (int i = 0; i < features.getChildCount(); i++) {
			assertTrue(FEATURED.contains(features.getChildAt(i).getContentDescription().toString()));
		}

		net.on();
		IASMainActivity.resetData();
		AlertDialog ask = StoreSteps.dialogTitled(offline.getString(R.string.ias_reset_datas_title));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// no stored theme is left to list (a picture still landing may only record its size)
		assertEquals(0, GeneralProduct.mSQL.getAllId(null, false, "feature_pos<>? OR purchase_state=?", new String[] { "2", "1" }).size());
		assertEquals(0, IAS_SyncCoins.coinRecordSQL.getAllId(null, false, null, null).size());
		assertTrue(offline.isFinishing());
		Intent again = shadowOf(offline).getNextStartedActivity();
		assertEquals(IASMainActivity.class.getName(), again.getComponent().getClassName());
		IASMainActivity reloaded = Robolectric.buildActivity(IASMainActivity.class, again).setup().get();
		waitLoaded(reloaded, LISTED);
	}

	/** Job 7: with an Indosat login the month store lists the month themes. */
	@Test
	public void monthStoreListsTheMonthThemes() {
		String phone = "0817" + (System.nanoTime() % 10000000);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) StoreSteps.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("51001");
		shadowOf(tm).setLine1Number(phone);
		TestSupport.server().setMonthDays("phone:" + phone, 30);
		ActivityController<IASLoginActivity> c = StoreSteps.loginScreen(new Intent(StoreSteps.app(), IASLoginActivity.class));
		StoreSteps.type(c.get(), R.id.ias_login_password, StoreSteps.PASSWORD);
		c.get().findViewById(R.id.ias_login_member_login_btn).performClick();
		TestSupport.waitFor("the Indosat login", 15000, () -> c.get().isFinishing());
		c.pause().stop().destroy();

		IASMonthActivity month = Robolectric.buildActivity(IASMonthActivity.class).setup().get();
		waitLoaded(month, 2);
		assertEquals(new LinkedHashSet<String>(Arrays.asList("AAAAA0004SRVAAA", "AAAAA0009SRVAAA")),
				new LinkedHashSet<String>(listed(month)));
		assertEquals(View.VISIBLE, month.findViewById(R.id.ias_top_month).getVisibility());
		assertEquals(View.GONE, month.findViewById(R.id.ias_top).getVisibility());
		assertEquals("1", GeneralProduct.mSQL.getDataByMainPrpt("AAAAA0004SRVAAA", "is_month"));
	}
}
