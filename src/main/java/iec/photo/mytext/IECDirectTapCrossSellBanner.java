/*
 * A LinearLayout banner with translucent white behind a horizontal scroll strip of app icons. The
 * strip follows ad_data: entries of zero or less take the next built-in cross-sell icon and its
 * package name, and positive entries become DirectTap icons with that icon number, added only when
 * online. If offline at construction, a network checker callback rebuilds the strip when the
 * network becomes available. Tapping a cross-sell icon launches the installed app, or opens its
 * store page when online, or shows a network prompt.
 */
package iec.photo.mytext;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.directtap.DirectTap;
import com.directtap.DirectTapIcon;

import iec.tools.Func;
import iec.tools.IEC_NetworkStatusChecker;

import java.util.ArrayList;
import java.util.List;

public class IECDirectTapCrossSellBanner extends LinearLayout {

	/**
	 * Slot order for the strip: positive values are DirectTap icon numbers, zero marks a
	 * cross-sell slot.
	 */
	static int[] ad_data = { /* DirectTap Icon Data */
	1, 1, 1, 0, 0, 1, 1, 1, 0, 0, 1, 1, 1, 0, 0 };

	/**
	 * Parallel to cs_pkgname: icon i is shown for package i.
	 */
	static int[] cs_icons = new int[] {
			R.drawable.icon_framesforever, R.drawable.icon_charsticker3,
			R.drawable.icon_emoji, R.drawable.icon_myphotosticker,
			R.drawable.icon_mylittlewonderland, R.drawable.icon_redshelter };

	static String[] cs_pkgname = new String[] {
			"iec.framesforever.free", "iec.mychatsticker3.free",
			"iec.mychatsticker.emoji", "iec.myphotosticker.iab",
			"iec.livewallpaper.mylittlewonderland.iab",
			"iec.livewallpaper.redshelter.hd.google.iab" };

	/**
	 * The constructors take an Activity because initMyData casts getContext() to Activity.
	 */
	public IECDirectTapCrossSellBanner(Activity activity) {
		super(activity);
		initMyData();
	}

	public IECDirectTapCrossSellBanner(Activity activity, AttributeSet attrs) {
		super(activity, attrs);
		initMyData();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public IECDirectTapCrossSellBanner(Activity activity, AttributeSet attrs,
			int defStyle) {
		super(activity, attrs, defStyle);
		initMyData();
	}

	private void initMyData() {
		setGravity(Gravity.CENTER);
		// Alpha 190 of 255, about 75% opaque white.
		setBackgroundColor(Color.argb(190, 255, 255, 255));
		addView(
				getScrollBanner((Activity) getContext()),
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The strip built just above lacks the DirectTap icons while offline, so it is rebuilt
		// once the network returns.
		if (!Func.isNetworkAvailable(getContext()))
			IEC_NetworkStatusChecker.CheckIfNetworkAvlb(
					(Activity) getContext(), new Handler(),
					new IEC_NetworkStatusChecker.DoIfNetwork() {

						@Override
						public void toDo() {
							removeAllViews();
							addView(
									getScrollBanner((Activity) getContext()),
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
						}
					}, false);

	}

	public static View getScrollBanner(Activity act) {
		HorizontalScrollView hsv = new HorizontalScrollView(act);
		hsv.setHorizontalScrollBarEnabled(false);
		LinearLayout cross_sell_iec = new LinearLayout(act);
		hsv.addView(cross_sell_iec);
		cross_sell_iec.setGravity(Gravity.CENTER_VERTICAL);

		new DirectTap.Starter(act, act.getString(R.string.directtap_id))
				.setTestMode(false).start();

		int i = 0;
		// i counts the cross-sell icons used so far. With the current data, entries 3, 4, 8, 9, 13
		// and 14 are zero and take cross-sell icons 0 to 5 in turn. Once all six are used, any
		// further non-positive entry falls to the DirectTap branch.
		for (int j = 0; j < ad_data.length; j++) {
			if (ad_data[j] <= 0 && i < cs_pkgname.length) {
				// Inflating into cross_sell_iec appends the new view as its last child, which is
				// then read back as an ImageView.
				View.inflate(act, R.layout.iec_app_ad_icon_first_small,
						cross_sell_iec);
				ImageView iv = (ImageView) cross_sell_iec
						.getChildAt(cross_sell_iec.getChildCount() - 1);
				iv.setImageResource(cs_icons[i]);

				ConnectGoogleClickEventForView(iv, cs_pkgname[i]); // 设置点击跳转
				i++;
			} else {
				if (Func.isNetworkAvailable(act)) {
					DirectTapIcon directTap = new DirectTap.Icon(act)
							.setIconNumber(ad_data[j])
							.setIconSize(62).setRefreshTimeInterval(60 * 1000L)
							.setIconOrientation(0).build();
					cross_sell_iec.addView(directTap);
				}
			}
		}
		return hsv;
	}

	public static void ConnectGoogleClickEventForView(View v,
			final String targetPackageName) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The package name is wrapped with the "ad_banner" channel tag before goToApps
				// handles it.
				goToApps(v.getContext(), Func.wrapPackageForChannel(
						v.getContext(), targetPackageName, "ad_banner"));
			}
		});
	}

	public static void goToApps(Context context, String appsPackname) {
		// An installed app is launched. Otherwise the Play store page opens when online, or a
		// network prompt is shown. The installed app is looked up by the bare package name.
		String shotPkg = Func.filterWrappedInfo(appsPackname);
		if (isAvilible(context, shotPkg)) {
			PackageManager packageManager = context.getPackageManager();

			Intent LaunchIntent = packageManager
					.getLaunchIntentForPackage(shotPkg);
			// When the package has no launch intent, nothing happens.
			if (LaunchIntent != null)
				context.startActivity(LaunchIntent);

		} else {
			if (!Func.isNetworkAvailable(context)) {
				Func.notifyNetworkSet(context, new Handler());
			} else {
				// The store link uses the wrapped name, not the bare one.
				String url = "market://details?id=" + appsPackname;
				Func.ConnectGooglePlay(context, url);
			}
		}
	}

	/**
	 * Collects every installed package name and checks for the target; a null or empty list gives
	 * false.
	 */
	private static boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	public static void ConnectGooglePlay(Context context, String fullVerLink) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setData(Uri.parse(fullVerLink));
		context.startActivity(installIntent);
	}

}
