package iec.utils;

import iec.ias.R;

import java.io.File;
import java.util.Random;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class Utils {
	/** Root of the external storage; the store keeps its files under SYSTEM_ROOT_STORAGE + "/.iec/". */
	public static String SYSTEM_ROOT_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();

	private static volatile ProgressDialog loadingDialog;
	private static Handler mainHandler;

	private static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/** Runs r now when on the main thread, else posts it to the main looper. */
	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			getMainHandler().post(r);
		}
	}

	/**
	 * @return the screen width in portrait, i.e. the smaller side of the display in pixels
	 */
	public static int getSupportScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/** Tells the user there is no network and offers the Wi-Fi settings. */
	public static void notifyNetworkSet(final Context context) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setMessage(R.string.utils_network_tip)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
			}
		});
	}

	public static void showLoading(Context context) {
		showLoading(context, R.string.utils_loading);
	}

	public static void showLoading(Context context, int res) {
		showLoading(context, res, null);
	}

	/**
	 * Shows one loading dialog (a second call only changes its text). It is cancelable only when
	 * a cancel listener is given. Safe from any thread.
	 */
	public static void showLoading(final Context context, final int res, final DialogInterface.OnCancelListener cancelListener) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				String msg = context.getString(res);
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.setMessage(msg);
				} else {
					loadingDialog = new ProgressDialog(context);
					loadingDialog.setMessage(msg);
					loadingDialog.show();
				}
				loadingDialog.setCancelable(cancelListener != null);
				loadingDialog.setOnCancelListener(cancelListener);
			}
		});
	}

	/** Dismisses the loading dialog, if any. Safe from any thread. */
	public static void dismissLoading() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (loadingDialog != null) {
					try {
						if (loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
						// the activity of the dialog is gone
					}
					loadingDialog = null;
				}
			}
		});
	}

	public static boolean isShownLoading() {
		ProgressDialog d = loadingDialog;
		return d != null && d.isShowing();
	}

	public static void toastShort(final Context context, final String text) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void toastLong(final Context context, final int res) {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, res, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * @return the numbers 0..n-1 in random order
	 */
	public static int[] getRandomArray(int n) {
		int[] a = new int[n];
		for (int i = 0; i < n; i++) {
			a[i] = i;
		}
		Random random = new Random();
		for (int i = n - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = a[i];
			a[i] = a[j];
			a[j] = t;
		}
		return a;
	}

	public static void threadSleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** Big-endian: b[0] is the most significant byte. */
	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * @return the application meta-data value of key as a string, null if there is none
	 */
	public static String getXMLMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null && ai.metaData.containsKey(key)) {
				Object value = ai.metaData.get(key);
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void hideInputSoft(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static boolean isRoot() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/** Logs the method that called the caller of whoCallMe. */
	public static void whoCallMe() {
		StackTraceElement[] st = Thread.currentThread().getStackTrace();
		// [0] getStackTrace, [1] whoCallMe, [2] the method asking, [3] its caller
		if (st.length > 3) {
			ULog.debug(st[2].getMethodName() + " called by " + st[3].getClassName() + "." + st[3].getMethodName()
					+ "(" + st[3].getFileName() + ":" + st[3].getLineNumber() + ")");
		}
	}
}
