package iec.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_Account;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.ias.coins.IAS_SyncCoins;
import iec.ias.inapp.google.IabHelper;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeContentDownloader;
import iec.ias.items.ThemeItem;
import iec.server.StoreServer;
import iec.sticker.PhotoPreference;
import iec.tools.Func;
import iec.utils.ImageBackgroundLoader;
import iec.utils.Utils;

/** Shared by the tests and the start: the store's server replacement, waiting on worker threads, screen pictures. */
public final class TestSupport {
	/** The manifest's port; -Dstore.port=N runs a second copy of the suite beside another one. */
	public static final int PORT = Integer.getInteger("store.port", 18765);
	private static StoreServer server;

	/** Starts the server once; call it in each test before the app starts (it also points this test's app at the server). */
	public static synchronized StoreServer server() {
		if (server == null) {
			try {
				server = StoreServer.start(PORT, new File("stubs/server/themes"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		if (PORT != 18765) {
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("iec.photo.mytext")
					.applicationInfo.metaData.putString("iec.ias.server", "http://127.0.0.1:" + PORT);
		}
		return server;
	}

	/**
	 * A fresh install, for every test's setup: the server on, the storage mounted and the paths on this test's storage,
	 * the statics an earlier test left (login, tables, theme cache, downloaders, image loader, prefs, open screens,
	 * loading dialog) forgotten.
	 */
	public static void freshInstall() {
		server();
		quiet();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Utils.SYSTEM_ROOT_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
		PhotoPreference.sdImgPath = Environment.getExternalStorageDirectory().getPath();
		GeneralProduct.mSQL = null;
		IAS_SyncCoins.coinRecordSQL = null;
		IAS_Config.themeCache_SQL = null;
		IAS_Config.PHONE_NUMBER = "";
		IAS_Account.USER_TOKEN = IAS_Account.FBUserEmail = IAS_Account.MEMBER_PW = "";
		IAS_ActivityRoot.IsLoginActivity = IAS_ActivityRoot.CancelLogin = false;
		IASMainActivity.main_activity = null;
		ThemeItem.URL_HEAD_ENABLE = 0;
		IabHelper.testPaid = false;
		Func.mPrefs = null;
		Utils.dismissLoading();
		try {
			((Map<?, ?>) field(IAS_Config.class, "themeDatas").get(null)).clear();
			// new downloaders: no progress or listeners of an earlier test's downloads
			((Map<?, ?>) field(ThemeContentDownloader.class, "DLMap").get(null)).clear();
			Field imbl = field(IAS_Config.class, "imbl");
			if (imbl.get(null) != null) {
				((ImageBackgroundLoader) imbl.get(null)).mContext = null; // its thread ends after its current image
				imbl.set(null, null);
			}
			field(IASMainActivity.class, "alive").setInt(null, 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the last store screen's paging and picture loading end, so that none of it reaches this test. */
	private static void quiet() {
		IASMainActivity store = IASMainActivity.main_activity;
		try {
			Field imbl = field(IASMainActivity.class, "imbl"), queue = field(ImageBackgroundLoader.class, "listToLoad");
			Object[] loaders = { store == null ? null : imbl.get(store), field(IAS_Config.class, "imbl").get(null) };
			long end = System.currentTimeMillis() + 60000;
			boolean busy = true;
			while (busy && System.currentTimeMillis() < end) {
				busy = store != null && (field(IASMainActivity.class, "currentpage").getInt(store) > 0
						|| field(IASMainActivity.class, "currentpage_feature").getInt(store) > 0);
				for (Object loader : loaders) {
					busy |= loader != null && !((List<?>) queue.get(loader)).isEmpty();
				}
				Thread.sleep(busy ? 20 : 300); // then a picture on its way when the queue emptied
				try {
					shadowOf(Looper.getMainLooper()).idle();
				} catch (RuntimeException e) {
					// the last test's screen is gone: what it posted may fail, and it doesn't matter here
				}
			}
			if (loaders[0] != null) {
				((ImageBackgroundLoader) loaders[0]).mContext = null;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Runs the main looper until the condition holds (worker threads post to it), or fails after the timeout. */
	public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Draws the activity's window into target/<name>.png and returns the file. */
	public static File shot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 540, h = root.getHeight() > 0 ? root.getHeight() : 960;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("shot.dir", "target"), name + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return file;
	}
}
