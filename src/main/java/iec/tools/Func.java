/*
 * Collects static helpers for an Android app: dialogs, toasts and loading spinners posted through
 * a caller-supplied Handler so they run on that handler's thread, network checks and prompts,
 * preference access, asset and bitmap loading, and store or app launching. Two pieces of static
 * state are shared by all callers: the one loading dialog used by showLoading, dismissLoading and
 * shareBitmap, and the cached preferences that RateIt reads and writes. The package helpers work
 * as a pair: wrapPackageForChannel appends a referrer to a package name, and goToApps strips it
 * with filterWrappedInfo to test for and launch the installed app, keeping the referrer only for
 * the store link. Several bitmap helpers recycle the bitmap passed in, so callers must use only
 * the returned one.
 */
package iec.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import iec.ias.R;
import iec.photo.mytext.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Func {
	/**
	 * Toast durations; ShowToast passes LONG, whose value 1 matches Toast.LENGTH_LONG.
	 */
	public static final int LONG  = 1;
	public static final int SHORT = 0;
	
	public static final String SHARED_PREFS_NAME = "my_game_setting";
	/**
	 * Sleep step in milliseconds used by slp, so a wait can overrun its target by up to this much.
	 */
	static int          FrameRate                = 15;	
	/**
	 * Single loading dialog shared by showLoading, dismissLoading and shareBitmap; only one can be
	 * tracked at a time.
	 */
	private static ProgressDialog               myDialog;
	/**
	 * Prefix that goToApps joins with a package name to form a store link.
	 */
	public static final String GoogleMarketHead = "market://details?id=";
	public static final String PackName_FramesForever = "iec.framesforever.free";
	public static final String PackName_LoveFoverPhotoFrames = "iec.flovephotoframe.free";
	public static final String PackName_MyChatSticker3 = "iec.mychatsticker3.free";
	public static final String PackName_MyPhotoSticker = "iec.myphotosticker.iab";
	public static final String PackName_WordArt = "iec.wordart.free";
	
	static {
		myDialog = null;
	}
	
	
	 /**
	 * 該函式會回傳一個和你要求符合的亂數
	 * @param _num1
	 * 限制範圍內比較小的數
	 * @param _num2
	 *            限制範圍內比較大的數
	 * @return 一個介於給定值之間的亂數(包含給定值)，
	 * @example getRandom(2,4) giveMeNum||=2or3or4 , getRandom(1,1) giveMeNum|=1
	 * getRandom(-2,2) giveMeNum||=-2,-1,0,1or2
	 * 
	 */
	public static int getRandom(final int _num1, final int _num2) {
		// The range size counts both ends, and the absolute difference plus Math.min let the
		// bounds come in either order: getRandom(4,2) gives MaxValue 3, Math.random() in [0,1)
		// times 3 truncates to 0, 1 or 2, and adding 2 gives 2 to 4.
		int MaxValue = Math.abs(_num2- _num1) + 1;
		int randomNum = (int) (MaxValue * Math.random());
		randomNum += Math.min(_num1, _num2);
		return randomNum;
	}
	
    /**
     * 泡沬排序法Array由小到大排列版
     * 
     * @param arr
     * 要排序的陣列
     * @param iSize
     * 要排序陣列的長度
     * @return 排序好的陣列
     */
    public static int[] BubbleSortArray_Small_Big(int[] arr, int iSize) {
            // Sorts the first iSize elements in place and returns the same array; iSize must not
            // exceed arr.length, and 0 or 1 makes no passes. After pass i the largest i values sit
            // at the end, so the inner loop stops one slot earlier each time.
            for (int i = 1; i < iSize; i++) {
                    for (int j = 0; j < iSize-i; j++) {
                            if (arr[j] > arr[j + 1]) {
                                    final int temp = arr[j];
                                    arr[j] = arr[j + 1];
                                    arr[j + 1] = temp;
                            }
                    }
            }
            return arr;
    }
    /**
     * 泡沬排序法Array由大到小排列版
     * 
     * @param arr
     * 要排序的陣列
     * @param iSize
     * 要排序陣列的長度
     * @return 排序好的陣列
     */
    public static int[] BubbleSortArray_Big_Small(int[] arr, int iSize) {
            // Same passes as the ascending version with the comparison flipped, so after pass i
            // the smallest i values sit at the end.
            for (int i = 1; i < iSize; i++) {
                    for (int j = 0; j < iSize-i; j++) {
                            if (arr[j] < arr[j + 1]) {
                                    final int temp = arr[j];
                                    arr[j] = arr[j + 1];
                                    arr[j + 1] = temp;
                            }
                    }
            }
            return arr;
    }

	/**
	 * Waits in FrameRate steps until ti milliseconds have passed on the wall clock; an interrupt
	 * ends the wait early and is not passed on.
	 */
	public static void slp(final long ti) {
		try {
			final long cur = System.currentTimeMillis();
			while (System.currentTimeMillis() - cur < ti) {
				Thread.sleep(FrameRate);
			}
		} catch (final InterruptedException ex) {
			
		}
	}
	
    public static void showLoading(final Context context,Handler hr){
		hr.post(new Runnable() {
			@Override
			public void run() {
				// Creating a dialog only when none is showing keeps repeated calls from stacking
				// spinners; the new dialog replaces the shared reference that dismissLoading
				// closes.
				if(myDialog == null || !myDialog.isShowing()){
					myDialog = ProgressDialog.show(context, "", "loading...");
					myDialog.setCancelable(false);
				}
			}
		});
	}
	
	public static void dismissLoading(Handler hr){
		hr.post(new Runnable() {
			@Override
			public void run() {
				if(myDialog != null && myDialog.isShowing()){
					myDialog.dismiss();
				}
			}
		});
		
	}
	
	public static SharedPreferences mPrefs = null;

	/**
	 * Caches the preferences from the first context passed in; later calls return that object
	 * whatever context they pass.
	 */
	public static SharedPreferences getPrefer(final Context context) {
		if (mPrefs == null) {
			mPrefs = null;
			mPrefs = context.getSharedPreferences(Func.SHARED_PREFS_NAME,
					Context.MODE_PRIVATE);
		}
		return mPrefs;
	}
    
    public static void notifyNetworkSet(final Context context, final int notifyStr, final int settingStr, final int cancelStr) {
    	// The Handler is bound to the calling thread's Looper, so this overload must be called
    	// from a thread that has one, such as the main thread.
    	final Handler handler = new Handler();
    	handler.post(new Runnable() {

    		@Override
    		public void run() {
    			new AlertDialog.Builder(context).setMessage(notifyStr).setPositiveButton(settingStr,
    					new DialogInterface.OnClickListener() {
    						@Override
    						public void onClick(final DialogInterface dialog, final int which) {
    							// Build.VERSION.SDK holds the API level as text; level 15 or
    							// higher opens Wi-Fi settings, lower levels open wireless
    							// settings.
    							if (Integer.parseInt(Build.VERSION.SDK) >= 15) {
    								context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    							} else {
    								context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    							}
    						}
    					}).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setCancelable(false).show();
    		}
    	});
	
	}
	
	/**
	 * Same prompt as the overload above but with fixed app and platform strings, posted to the
	 * given handler instead of a new one.
	 */
	public static void notifyNetworkSet(final Context context, Handler hr) {
		hr.post(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(context).setMessage(R.string.utils_network_tip).setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								if (Integer.parseInt(Build.VERSION.SDK) >= 15) {
									context.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
								} else {
									context.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
								}
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).setCancelable(false).show();
			}
		});
	
	}
	
	
	 /**
     * 判斷網路狀態
     * @return 網路是否可連接
     */
    public static boolean isNetworkAvailable(final Context context) {
            boolean connected = false;

            final ConnectivityManager connectivity = (ConnectivityManager) context
                            .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                    // Returns true as soon as any reported network is connected; no service, no
                    // network list or none connected gives false.
                    final NetworkInfo[] info = connectivity.getAllNetworkInfo();
                    if (info != null) {
                            for (int i = 0; i < info.length; i++) {
                                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                            connected = true;
                                            return connected;
                                    }
                            }
                    }
            }
            return connected;
    }
	
	
	public static void RateIt(final Context context, Handler hr,final int str_title,final int str_message,final int str_rButton,final int str_lButton,final String str_url) {
		// The "Rate" flag is set only when the user taps the positive button, so until then every
		// call shows the prompt again; tapping the negative button or cancelling leaves it unset.
		final boolean isAskRate = Func.getPrefer(context).getBoolean("Rate", false);
		if (!isAskRate) {
			hr.post(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(context)
							.setTitle(str_title)
							.setMessage(str_message)
							.setPositiveButton( str_rButton,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Opens the store link before recording the flag, so
											// the user reaches the store even if the commit fails.
											ConnectGooglePlay(context, str_url);
											final SharedPreferences sharePreferences = Func.getPrefer(context);
											final SharedPreferences.Editor edit = sharePreferences.edit();
											edit.putBoolean("Rate", true);
											edit.commit();
											
										}
									})
							.setNegativeButton(str_lButton,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {}
									})
							.setCancelable(true).show();
				}
			});
		}
	}
	
	public static void AntiAliasing(Canvas canvas){
		// Installs a filter on the canvas that adds anti-aliasing and bitmap filtering to every
		// later draw, whatever flags each Paint carries.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
	}
	public static void DeBugSword(final String msg) {
			Log.d("Sword", msg);
	}
	public static void DeBugSword(final int value) {
			Log.d("Sword", "" + value);
	}
	public static void DeBugSword(final float value) {
			Log.d("Sword", "" + value);
	}
	
	public static void ShowToast(final Context context,Handler hr,final String text){
		hr.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, text,LONG).show();
			}
		});
	}
	
	/**
	 * Reads one string resource as it appears in the English locale and returns it, leaving the
	 * locale the app uses unchanged afterwards.
	 */
	public static String getEngAppName(Context context,int app_name) {
		final String appname;
		Configuration config = context.getResources().getConfiguration();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Locale oLocale= config.locale;
		// The shared resources configuration is switched to English only for the lookup and
		// restored right after, so the order of these steps matters.
		config.locale = Locale.ENGLISH;
		context.getResources().updateConfiguration(config, dm);
		appname = context.getString(app_name);
		
		config.locale = oLocale;
		context.getResources().updateConfiguration(config, dm);
		return appname;
	
	}
	
	public static String getVersionName(Context context) {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
		packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
		}
		return packInfo.versionName;
		} 
	
	/**
	 * 已知單點旋轉多少度後的坐標
	 * 
	 * @param rotateDg
	 * 指定幾度
	 * 
	 * @return 旋轉後傳回的值
	 */
	public static float[] posBeforeRotate(float xTouch, float yTouch, float xCen, float yCen, float rotateDg,float bitW,float bitH) {
	
		// Screen y grows downward, so yoff is flipped to make up positive; the angle is then
		// measured clockwise from straight up, as on a compass.
		final float xoff = xTouch - xCen;
		final float yoff = yCen - yTouch;
		float degNow = 0;
	
		if (xoff == 0) {
			if (yoff > 0) {
				degNow = 0;
			} else if (yoff < 0) {
				degNow = (float) (Math.PI);
			}
		} else if (yoff == 0) {
			if (xoff > 0) {
				degNow = (float) (0.5 * Math.PI);
			} else if (xoff < 0) {
				degNow = (float) (1.5 * Math.PI);
			}
		} else {
			// atan covers only -π/2 to π/2, so points below the center get π added; points up and
			// to the left stay negative here and are wrapped by the step below.
			degNow = (float) (Math.atan(xoff / yoff));
			if (yoff < 0) {
				degNow += 1.0 * Math.PI;
			}
		}
		final float radius = android.util.FloatMath.sqrt(xoff * xoff + yoff * yoff);
		// Subtracts the rotation, then wraps a negative angle once by 2π. Example: center
		// (100,100) and touch (100,50) give xoff 0, yoff 50, angle 0 and radius 50; with rotateDg
		// 90 the angle becomes -π/2, wrapped to 1.5π, and the result is (50,100).
		degNow -= rotateDg * Math.PI / 180;
		if (degNow < 0) {
			degNow += 2 * Math.PI;
		} else {
			degNow %= 2 * Math.PI;
		}
		// Converts back to screen coordinates with the same compass convention: sine moves along x
		// and cosine moves up, hence the subtraction on y.
		return new float[] { xCen + android.util.FloatMath.sin(degNow) * radius,
		yCen - android.util.FloatMath.cos(degNow) * radius };
	}
	
	public static void shareBitmap(final Context context,Handler hr,final Bitmap bit, final int StrID) {
	if (context != null && bit != null) {
		showLoading(context, hr);
		// The copy gives the worker thread its own pixels, because the caller's bitmap is recycled
		// at the end of this method while the worker may still be running.
		final Bitmap bmp = bit.copy(Bitmap.Config.ARGB_8888, false); // 於子執行緒中使用
		// 複製參數，以便傳進子執行緒
		final String str = context.getString(StrID);
		// Inserting into the media store runs off the calling thread; the loading dialog is
		// dismissed in finally, so it closes whether sharing works or throws.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Uri uri = Uri
							.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, null, null));
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("image/*");
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.putExtra(Intent.EXTRA_TEXT, str);
					context.startActivity(Intent.createChooser(share, "Share"));
									
				} catch (Exception e) {
					Func.DeBugSword("Share Exception--------------------->" + e);
				} finally {
					dismissLoading(hr);
				}
			}
		}).start();
	bit.recycle();
	}
	}
	
	public static void ConnectOurFacebook(Context context){
		// Opens a fixed page through whichever app handles ACTION_VIEW for it.
		final String url = "https://www.facebook.com/SamplePage";
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	
	public static void ConnectOurGooglePlus(Context context){
		final String url="https://plus.google.com/100000000000000000000/posts";
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	/**
	 * 傳入拿到的market string將該App用Google Play 顯示出來
	 */
	public static void ConnectGooglePlay(Context context,String url){
		// Hands the given market or web link to whichever app handles ACTION_VIEW for it.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		context.startActivity(intent);
	}
	
	/**
	 * 取得字型的高度
	 */
	public static int getFontHeight(Paint mPaint) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// ascent is negative, so descent - ascent is the full line height; ascent -11.1 and
		// descent 3.1 give 14.2, rounded up to 15.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
	
	static public String getCurrentTime() {
	    // Formats the current local time as year, month, day, an underscore, then hour, minute and
	    // second, fifteen characters in all.
	    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
	    return sDateFormat.format(new java.util.Date());
	    }
	
	/**
	 * Returns an open stream the caller must close, or null if the asset can't be opened; the
	 * error toast goes through MainActivity.mAct.hr, so that handler must exist at this point.
	 */
	public static InputStream getInputStreamByAssets(Context act, String fileName) {
		AssetManager am = act.getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			ShowToast(act, MainActivity.mAct.hr, "error:"+e);
		}
		return is;
	}
	/**
	 * 取得Assets圖片檔
	 */
	public static Bitmap getBitmapByAssets(Context act, String fileName) {
		// Returns null when the asset can't be opened, can't be decoded or runs out of memory; the
		// stream is closed in finally either way.
		Bitmap image = null;
		AssetManager am = act.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			try {
				image = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return image;
	}
	
	/**
	 * Same as above but decodes with the given options, for example a sample size to shrink large
	 * images.
	 */
	public static Bitmap getBitmapByAssets(Context act, String fileName,BitmapFactory.Options opts) {
		Bitmap image = null;
		AssetManager am = act.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			try {
				image = BitmapFactory.decodeStream(is, null, opts);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		return image;
	}
	/**
	 * Returns the names under the asset folder, logging each one; an empty folder gives an empty
	 * array and a listing failure gives null.
	 */
	public static String[] getAssetsFileName(Context context, String folderName){
		String[] names = null;
			try {
				names = context.getResources().getAssets().list(folderName);
				for(int i=0;i<names.length;i++){
					Func.DeBugSword("stationPicNames["+i+"]:"+names[i]);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return names;
	
	}
	
	/**
	 * 按照傳入的bitmap，透過memory map建立一個bitmap的副本
	 */
	public static Bitmap copy(Bitmap srcBmp){
		// Moves the pixels through a memory-mapped temporary file so the source can be recycled
		// before the copy is allocated; returns null on any exception.
		final Bitmap destBmp;
		try {
			final File file = new File("/mnt/sdcard/MyCatPhotoSticker/tmp.txt");
			file.getParentFile().mkdirs();
			final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			final int width = srcBmp.getWidth();
			final int height = srcBmp.getHeight();
			final FileChannel channel = randomAccessFile.getChannel();
			try {
				// The mapping holds 4 bytes per pixel, the ARGB_8888 size, so a 100 by 50 bitmap
				// maps 20000 bytes.
				final MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, width * height * 4);
				srcBmp.copyPixelsToBuffer(map);
				// The source is recycled here, so the caller must not use it after this call
				// succeeds.
				srcBmp.recycle();
				destBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				map.position(0);
				destBmp.copyPixelsFromBuffer(map);
			} finally {
				// The file is deleted and the channel closed whether or not the copy works.
				file.delete();
				channel.close();
				randomAccessFile.close();
			}
		    return destBmp;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * 看看目前的country有沒有在陣列中。
	 * @param mCountry
	 * 要做判斷的值
	 * @param Countries
	 * 來源值
	 * @return 有或沒有
	 */
	public static boolean containCountryMetaps(final String mCountry, final String[] Countries) {
		// Compares ignoring case, so "tw" matches "TW"; an empty array gives false.
		boolean find = false;
		for (final String country : Countries) {
			if (country.equalsIgnoreCase(mCountry)) {
				find = true;
				break;
			}
		}
		return find;
	}
	
	public static Bitmap setBitmapAlpha(Bitmap bitmap) {
		try {
			final int w = bitmap.getWidth();
			final int h = bitmap.getHeight();
			/*取得圖片大小*/
			final int[] pixels = new int[(w * h)];
			/*輸出圖像像素值，方便運算*/
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			for (int i = 0; i < pixels.length; i++) {
				// Clears to fully transparent (0) every pixel whose RGB distance from
				// (135,135,135) is under 18: a pixel of (140,130,135) gives 25+25+0, root about
				// 7.07, so it is cleared.
				final float dr = (float) Math.pow(Color.red(pixels[i]) - 135, 2);
				final float dg = (float) Math.pow(Color.green(pixels[i]) - 135, 2);
				final float db = (float) Math.pow(Color.blue(pixels[i]) - 135, 2);
				if (Math.sqrt(dr + dg + db) < 18) {
					pixels[i] =0;
				}
			}
			// The input is recycled and a new bitmap returned, so callers must switch to the
			// result; on failure null comes back.
			if(!bitmap.isRecycled()){
				bitmap.recycle();
				DeBugSword("Running recycle");
			}
			return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			DeBugSword("e--->"+e);
			System.gc();
		}
		return null;
	
	}
	
	// 偵測是否有ROOT
	public static boolean isRoot(){
		try {
			final File su1 = new File("/system/bin/su");
			final File su2 = new File("/system/xbin/su");
			boolean isRoot = false;
	
			// Reports root when an su binary exists at either of two system paths; an exception
			// while checking them is also reported as root.
			if (su1.exists() || su2.exists()) {
				isRoot = true;
	
			}
			return isRoot;
		} catch (Exception e) {
			return true;
		}
	}

	
	public static String wrapPackageForChannel(Context source_context, String target_pkg, String category) {
		StringBuffer sb = new StringBuffer(target_pkg);
		// Only a name with no '&' is wrapped, so wrapping twice changes nothing. Example: target
		// "a.b", source package "c.d" and category "menu" give
		// "a.b&referrer=utm_source%3Dc.d%26utm_medium%3Dmenu", where %3D and %26 are encoded '='
		// and '&'.
		if (!target_pkg.contains("&")) {
			sb.append("&referrer=utm_source%3D").append(source_context.getPackageName());
			if (category != null && category.length() > 0) {
				sb.append("%26utm_medium%3D").append(category);
			}
		}
		return sb.toString();
	}
	
	
	/*
	 * 傳遞app包名的方式是: 您的包名 & referrer=utm_source%3D呼叫app的包名這樣的形式傳遞
	 * 
	 * 舉例來說：
	 * 
	 * market://details?id= (您的包名) &referrer=utm_source%3D (呼叫app的包名)
	 */
    public static void goToApps(Context context, String appsPackname){
		Func.DeBugSword("appsPackname------>"+appsPackname);
		// The bare name is used to test for and launch the installed app, while the full wrapped
		// string goes into the store link so the referrer reaches it.
		String shotPkg = filterWrappedInfo(appsPackname);
		if(isAvilible(context, shotPkg)){
			Intent LaunchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(shotPkg);
			// An installed app with no launch activity gives a null intent, and then nothing
			// happens.
			if (LaunchIntent != null) {
				context.startActivity(LaunchIntent);
			}
		}else{
			if(!Func.isNetworkAvailable(context)){
				// A new Handler is bound to the calling thread, so this path needs a thread with a
				// Looper.
				notifyNetworkSet(context, new Handler());
			}else{
				String url = Func.GoogleMarketHead+appsPackname;
				Func.ConnectGooglePlay(context, url);
			}
		}
    }
	/*
	 * 看看手機有沒有這個app
	 */
	private static boolean isAvilible(Context context, String packageName) {
		// 获取packagemanager
		final PackageManager packageManager = context.getPackageManager();
		// 返回当前手机安装的所有应用
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// 用于存储所有已安装程序的包名
		List<String> pName = new ArrayList<String>();
	
		// Collects every installed package name and checks for an exact match with the name passed
		// in.
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
	
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		return pName.contains(packageName);
	}
	
	/**
	 * 過濾包名後附加的referrer
	 */
	public static String filterWrappedInfo(String wrappedPkg) {
		String appPkg = wrappedPkg;
		// Example: "a.b&referrer=x" gives "a.b"; a string starting with '&' gives an empty string;
		// a string without '&' comes back unchanged.
		int ind = wrappedPkg.indexOf("&");
		if(ind == 0){
			appPkg = "";
		}else if(ind >0){
			appPkg = wrappedPkg.substring(0, ind);
		}
		return appPkg;
	}

    
    
	
	
}
