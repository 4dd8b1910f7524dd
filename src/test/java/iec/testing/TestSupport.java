package iec.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import iec.server.StoreServer;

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
