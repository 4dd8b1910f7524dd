package iec.photo.mytext;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import iec.ias.IASMainActivity;
import iec.inapps.IEC_Inapp_Result;
import iec.inapps.TapjoyMetapsIAB;
import iec.inapps.TapjoyMetapsParameters;
import iec.sticker.LoadBitmap;
import iec.sticker.PhotoPreference;
import iec.tools.Func;
import iec.tools.IEC_NetworkStatusChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * The launcher. It holds the screen (mainLayout) with either the photo picker (SelectPhoto) or
 * the editor (MainView), the state they share, and the coin unlock of the locked item sets.
 */
public class MainActivity extends FragmentActivity implements IEC_Inapp_Result {

	public static MainActivity mAct;
	public static int WIDTH = 0;
	public static int HEIGHT = 0;

	/** Which screen is up: the picker or the editor. */
	public static int MSTATUS = 0;
	public static final int MSELECTPHOTO = 1;
	public static final int MEDITPHOTO = 2;

	/** Lock names; each is also the preference key that keeps its state. */
	public static final String LockFrame = "LockFrame";
	public static final String LockStickers = "LockStickers";
	public static final String LockCharacter = "LockCharacter";
	public static final String LockTextBg = "LockTextBg";
	public static final String LockTextSticker = "LockTextSticker";
	public static final String LockWorldArt = "LockWorldArt";

	/**
	 * An unlock is bought as TapjoyMetapsParameters.coinCost[UNLOCK_BUY_TYPE][sub id], where the
	 * sub id is the lock's index here (its name is stringA_id[UNLOCK_BUY_TYPE][sub id]).
	 */
	static final int UNLOCK_BUY_TYPE = 1;
	static final String[] LOCKS = { LockFrame, LockStickers, LockCharacter, LockTextBg,
			LockTextSticker, LockWorldArt };

	public Handler hr;
	public MainView mView;
	public RelativeLayout mainLayout;
	public ActionBar actionBar;
	public SelectPhoto selectPhoto;
	public int photo_pagerIndex = 0;
	public String country = "";

	/** This is the free build: the numbered sets are cut short and nothing is unlocked for free. */
	public boolean isFullVer = false;
	public boolean isHaveNetwork = false;

	public boolean isLockFrame = true;
	public boolean isLockStickers = true;
	public boolean isLockCharacter = true;
	public boolean isLockTextBg = true;
	public boolean isLockTextSticker = true;
	public boolean isLockWorldArt = true;

	TapjoyMetapsIAB iab;
	/** The coins the player can spend (free coins plus earned ones), as set by updateCoinsStr. */
	volatile int coins = 0;
	volatile String coinsStr = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = this;
		hr = new Handler();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;

		country = Locale.getDefault().toString();
		isHaveNetwork = Func.isNetworkAvailable(this);
		isFullVer = false;
		loadLocks();

		// WorldArtListLayout reads path + "en_" + "wordart/" + name, with path "drawable/wordart/".
		WorldArtListLayout.wordartEnPath = listAssets("drawable/wordart/en_wordart");
		WorldArtListLayout.wordartZhPath = listAssets("drawable/wordart/zh_wordart");
		WorldArtListLayout.wordartThPath = listAssets("drawable/wordart/th_wordart");

		mainLayout = new RelativeLayout(this);
		setContentView(mainLayout);
		actionBar = getActionBar();

		iab = new TapjoyMetapsIAB(this, hr, this);
		updateCoinsStr();

		addSelectPhotoLayout();

		// Offline at start: when the network comes back, the open lists refill their network pages.
		if (!isHaveNetwork) {
			IEC_NetworkStatusChecker.CheckIfNetworkAvlb(this, hr,
					new IEC_NetworkStatusChecker.DoIfNetwork() {
						@Override
						public void toDo() {
							isHaveNetwork = true;
							if (mView != null) {
								if (mView.fatherFullScreenListLayout != null)
									mView.fatherFullScreenListLayout.Refresh();
								if (mView.textBgListLayout != null)
									mView.textBgListLayout.Refresh();
								if (mView.textStickerListLayout != null)
									mView.textStickerListLayout.Refresh();
								if (mView.worldArtListLayout != null)
									mView.worldArtListLayout.Refresh();
							}
						}
					}, false);
		}
	}

	private String[] listAssets(String folder) {
		String[] names = Func.getAssetsFileName(this, folder);
		if (names != null)
			Arrays.sort(names);
		return names;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coins earned on the offer wall are fetched when the player comes back from it.
		if (iab != null)
			iab.updatePointsIfNeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The editor is left with the activity, so its canvas's drawing thread ends.
		mView = null;
	}

	/**
	 * The picker goes under whatever is on screen, so the editor can slide away over it. The
	 * cross-sell banner gets the picker's top id (upBannerId), which its photo area sits below.
	 */
	public void addSelectPhotoLayout() {
		selectPhoto = new SelectPhoto(this);

		IECDirectTapCrossSellBanner banner = new IECDirectTapCrossSellBanner(this);
		banner.setId(selectPhoto.upBannerId);
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		selectPhoto.selectPhotoLayou.addView(banner, bp);

		mainLayout.addView(selectPhoto.selectPhotoLayou, 0, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The editor goes on top of the picker, which is removed once the editor is in place.
	 */
	public void addMainViewLayout() {
		mView = new MainView(this);
		mainLayout.addView(mView.mainViewLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The camera tip; OK opens the camera.
	 */
	public void popup() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.camera_tip)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PhotoPreference.choosePhoto(MainActivity.this, PhotoPreference.TAKE_PHOTO);
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * The answer to PhotoPreference.choosePhoto: the photo taken or picked opens in the editor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || selectPhoto == null)
			return;
		String path = null;
		if (requestCode == PhotoPreference.TAKE_PHOTO) {
			path = PhotoPreference.getCameraPath();
		} else if (requestCode == PhotoPreference.PICK_PHOTO) {
			if (data != null && data.getData() != null)
				path = getPickedPath(data.getData());
		}
		if (path == null)
			return;
		Bitmap bitmap = LoadBitmap.getBitmap(path);
		if (bitmap == null)
			return;
		selectPhoto.goToSelectFrame(bitmap);
		actionBar.hide();
	}

	/**
	 * A file uri is its path; other content is copied to a file in the cache folder first.
	 */
	private String getPickedPath(Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		File f = new File(getCacheDir(), "picked_photo");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return f.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void goToIASShop() {
		startActivity(new Intent(this, IASMainActivity.class));
	}

	/**
	 * Back in the editor does what its Cancel button does (leave text entry, or ask to go back to
	 * the picker); back on the picker closes the app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MSTATUS == MEDITPHOTO && mView != null) {
				if (MainView.STATUS == MainView.EDITORTEXT) {
					mView.leaveEditText();
				} else {
					mView.backToCover();
					mView.hideFullScreen();
				}
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Called from TapjoyMetapsIAB's worker thread when coins arrive, and before an unlock is
	 * offered.
	 */
	public void updateCoinsStr() {
		if (iab == null)
			return;
		coins = iab.getCoinFree() + iab.getRealCoins();
		coinsStr = String.valueOf(coins);
	}

	/**
	 * Offers to unlock the set lockName for its price in coins. OK spends the coins (free coins
	 * first); when they are short it opens the offer wall instead.
	 */
	public void showUnlockDailog(String lockName) {
		final int sub = Arrays.asList(LOCKS).indexOf(lockName);
		if (sub < 0)
			return;
		updateCoinsStr();
		int point = coins;
		int cost = TapjoyMetapsParameters.coinCost[UNLOCK_BUY_TYPE][sub];
		String item = getString(TapjoyMetapsParameters.stringA_id[UNLOCK_BUY_TYPE][sub]);
		String message;
		if (point >= cost)
			message = getString(R.string.string_1) + coinsStr + getString(R.string.string_2b) + cost
					+ getString(R.string.string_3b) + item;
		else
			message = getString(R.string.string_1) + coinsStr + getString(R.string.string_2) + (cost - point)
					+ getString(R.string.string_3) + item;
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						iab.askConnect(UNLOCK_BUY_TYPE, sub);
					}
				})
				.setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * The coins are spent: the set is unlocked for good and the open list drops its lock icons.
	 */
	@Override
	public void onPurchaseSuccess(int buyType, int subId) {
		if (buyType != UNLOCK_BUY_TYPE || subId < 0 || subId >= LOCKS.length)
			return;
		String lockName = LOCKS[subId];
		setLock(lockName, false);
		Func.getPrefer(this).edit().putBoolean(lockName, false).commit();
		updateCoinsStr();

		if (mView == null)
			return;
		if (lockName.equals(LockFrame) || lockName.equals(LockStickers) || lockName.equals(LockCharacter)) {
			if (mView.fatherFullScreenListLayout != null && mView.fatherFullScreenListLayout.lockList != null)
				mView.fatherFullScreenListLayout.unLockIcon();
		} else if (lockName.equals(LockTextBg)) {
			if (mView.textBgListLayout != null)
				mView.textBgListLayout.unLockIcon();
		} else if (lockName.equals(LockTextSticker)) {
			if (mView.textStickerListLayout != null && mView.textStickerListLayout.lockList != null)
				mView.textStickerListLayout.unLockIcon();
		} else if (lockName.equals(LockWorldArt)) {
			if (mView.worldArtListLayout != null)
				mView.worldArtListLayout.unLockIcon();
		}
	}

	/**
	 * Every set starts locked until its unlock is kept in the preferences.
	 */
	private void loadLocks() {
		SharedPreferences sp = Func.getPrefer(this);
		for (int i = 0; i < LOCKS.length; i++)
			setLock(LOCKS[i], sp.getBoolean(LOCKS[i], true));
	}

	private void setLock(String lockName, boolean locked) {
		if (lockName.equals(LockFrame))
			isLockFrame = locked;
		else if (lockName.equals(LockStickers))
			isLockStickers = locked;
		else if (lockName.equals(LockCharacter))
			isLockCharacter = locked;
		else if (lockName.equals(LockTextBg))
			isLockTextBg = locked;
		else if (lockName.equals(LockTextSticker))
			isLockTextSticker = locked;
		else if (lockName.equals(LockWorldArt))
			isLockWorldArt = locked;
	}
}
