/*
 * Robolectric tests that drive the editor's shop buttons, coin unlocks, more-apps entry and
 * cross-sell icons, then check the results: the latest AlertDialog's message, the coin counts kept
 * in SharedPreferences ("coinfree", "metapscoin"), MainActivity's lock flags and the next started
 * activity. Work finishes on worker threads that post to the main looper, so TestSupport.waitFor
 * idles that looper until a condition holds. Each test first stores its activity in act, because
 * the prefs, firstCrossSellIcon and assertMarket helpers read it.
 */
package iec.photo.mytext;

import static iec.photo.mytext.EditorStickerTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import iec.ias.IASMainActivity;
import iec.testing.TestSupport;
import iec.tools.Func;

/** Jobs 9 and 10: the shop buttons, unlocking a set with coins (or the offer wall), more-apps and cross-sell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorUnlockTest {
	/**
	 * Set at the start of each test; the helpers below read it.
	 */
	private MainActivity act;

	@Test
	public void shopButtonsOpenTheStore() throws Exception {
		act = EditorStickerTest.openEditor();
		// getNextStartedActivity removes the intent it returns, so each of the two assertions
		// checks its own press.
		press(act.mView.softiconback_down_Shop);
		assertEquals(IASMainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		press(act.mView.softiconback_down_Enter);
		press(act.mView.text_Shop_ImageView);
		assertEquals(IASMainActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void freeCoinsUnlockTheFramesForGoodAndWhatIsLeftBuysNothing() throws Exception {
		act = EditorStickerTest.openEditor();
		press(act.mView.softiconback_down_Art);
		press(act.mView.softiconback_down_Frames);
		FullScreenListLayout list = act.mView.fatherFullScreenListLayout;
		// Each pass idles the looper for 50 ms so the worker thread's posted bindings land; the
		// locks exist only once lockList is set and the first page has rows.
		TestSupport.waitFor("the frames with their locks", 10000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return list.lockList != null && list.viewList.get(0).getChildCount() > 0;
		});
		ViewGroup cell = (ViewGroup) list.viewList.get(0).getChildAt(0).findViewById(R.id.full_screen_list_item_2);
		ImageView frame = (ImageView) cell.findViewById(R.id.full_screen_adapter);
		ImageView lock = (ImageView) cell.findViewById(R.id.full_screen_lock);
		assertNotNull(lock.getDrawable());

		// A locked frame asks for its price instead of going on the photo.
		frame.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Ten free coins against a price of 8.
		assertEquals("You have 10 coins. Spend 8 coins to unlock all frames", shadowOf(ask).getMessage().toString());
		assertNull(act.mView.frameImageView.getDrawable());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The unlock ends asynchronously, so the flag is polled rather than read at once.
		TestSupport.waitFor("the frames to unlock", 5000, () -> !act.isLockFrame);
		// 10 - 8 = 2 free coins remain.
		assertEquals(2, prefs().getInt("coinfree", -1));
		for (ImageView l : list.lockList)
			assertNull(l.getDrawable());
		// With the lock drawables gone, the same tap now puts the frame on the photo.
		frame.performClick();
		assertNotNull(act.mView.frameImageView.getDrawable());

		// The unlock stays after a restart; the 2 coins left don't buy the characters (8): the offer wall opens.
		Func.mPrefs = null;
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(act.isLockFrame);
		act.showUnlockDailog(MainActivity.LockCharacter);
		ask = ShadowAlertDialog.getLatestAlertDialog();
		// The characters also cost 8, so 8 - 2 = 6 more are needed.
		assertEquals("You have 2 coins. You need 6 more coins to unlock " + act.getString(R.string.string_buy1_dokuyi_3),
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The offer wall opening shows up only as log lines tagged "metaps"; nothing is bought, so
		// the lock and the 2 coins stay.
		TestSupport.waitFor("the offer wall", 5000, () -> !ShadowLog.getLogsForTag("metaps").isEmpty());
		assertTrue(act.isLockCharacter);
		assertEquals(2, prefs().getInt("coinfree", -1));
	}

	@Test
	public void freeCoinsAreSpentBeforeEarnedOnes() {
		act = EditorStickerTest.startApp();
		// 10 free coins plus 5 earned make the 15 in the message.
		prefs().edit().putInt("metapscoin", 5).commit();
		act.showUnlockDailog(MainActivity.LockStickers);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have 15 coins. Spend 12 coins to unlock " + act.getString(R.string.string_buy1_dokuyi_2),
				shadowOf(ask).getMessage().toString());
		// Declining must leave the lock; idle runs what the dismissal posts.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(act.isLockStickers);

		act.showUnlockDailog(MainActivity.LockStickers);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the stickers to unlock", 5000, () -> !act.isLockStickers);
		// The price of 12 takes all 10 free coins first, then 2 of the 5 earned ones, leaving 0
		// and 3.
		assertEquals(0, prefs().getInt("coinfree", -1));
		assertEquals(3, prefs().getInt("metapscoin", -1));
		// Only the stickers set was bought; the characters stay locked.
		assertTrue(act.isLockCharacter);
	}

	@Test
	public void moreAppsAndCrossSellOpenTheMarketPage() {
		act = EditorStickerTest.startApp();
		press(act.selectPhoto.selectMoreAppsLayout);
		// The utm_medium part of the referrer tells which entry point sent the user: the cover
		// icon here, the banner next.
		assertMarket("iec.framesforever.free&referrer=utm_source%3Diec.photo.mytext%26utm_medium%3Dcover_icon");
		firstCrossSellIcon().performClick();
		assertMarket("iec.framesforever.free&referrer=utm_source%3Diec.photo.mytext%26utm_medium%3Dad_banner");

		// Offline, they ask for the network instead.
		for (NetworkInfo network : ((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		press(act.selectPhoto.selectMoreAppsLayout);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertEquals(act.getString(R.string.utils_network_tip),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void installedAppsOpenInsteadOfTheMarket() {
		act = EditorStickerTest.startApp();
		// Registers the advertised package with a MAIN/LAUNCHER activity, so a launch intent for
		// it resolves to main.
		ShadowPackageManager pm = shadowOf(act.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "iec.framesforever.free";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		pm.installPackage(info);
		ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);

		press(act.selectPhoto.selectMoreAppsLayout);
		assertEquals(main, shadowOf(act).getNextStartedActivity().getComponent());
		firstCrossSellIcon().performClick();
		assertEquals(main, shadowOf(act).getNextStartedActivity().getComponent());
	}

	/** An installed app with no launcher activity (as a live wallpaper is) has nothing to open: its cross-sell icon starts nothing. */
	@Test
	public void anInstalledAppWithoutALauncherActivityIsNotStarted() {
		act = EditorStickerTest.startApp();
		PackageInfo info = new PackageInfo();
		info.packageName = "iec.framesforever.free";
		// Installed with no application info and no launcher activity, so there is nothing to
		// launch.
		shadowOf(act.getPackageManager()).installPackage(info);
		firstCrossSellIcon().performClick();
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	private SharedPreferences prefs() {
		// Read through Func.getPrefer so the test sees the same preferences the app writes.
		return Func.getPrefer(act);
	}

	/** The first of the house icons in the picker's cross-sell banner (the one for iec.framesforever.free). */
	private ImageView firstCrossSellIcon() {
		// The icons sit two levels down in the banner: its first child's first child holds them.
		ViewGroup banner = (ViewGroup) act.selectPhoto.selectPhotoLayou.findViewById(act.selectPhoto.upBannerId);
		ViewGroup icons = (ViewGroup) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
		// The first ImageView child is taken; if there is none, an AssertionError fails the test.
		for (int i = 0; i < icons.getChildCount(); i++)
			if (icons.getChildAt(i) instanceof ImageView)
				return (ImageView) icons.getChildAt(i);
		throw new AssertionError("no house icon");
	}

	private void assertMarket(String id) {
		// Consumes the next started intent; it must be a VIEW of the market details page for the
		// given id, referrer included.
		Intent market = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + id, market.getDataString());
	}
}
