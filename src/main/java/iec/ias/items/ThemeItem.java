package iec.ias.items;

import android.content.Context;
import android.content.SharedPreferences;

import iec.ias.IASMainActivity;
import iec.utils.ImageBackgroundLoader;

import java.io.File;

/**
 * One store theme as the server lists it: its row goes into the product table (GeneralProduct.mSQL), and its
 * store images (icon, banner, preview, author head) are queued on an ImageBackgroundLoader into the theme folder.
 */
public class ThemeItem {

	/**
	 * Whether themes have an author head image: 0 not known yet, 1 yes, -1 no (then GeneralProduct.allImage does
	 * not wait for t_head). Kept in the preference "ias_url_head_status".
	 */
	public static int URL_HEAD_ENABLE = 0;

	public interface OnRemoteStringGain {
		public void onStringGain(String result);
	}

	/** The product table columns of the store images, in the order of FILES. */
	private static final String[] SIZE_PRPTS = new String[] { "small_size", "banner_size", "large_size", "head_size" };
	private static final String[] FILES = new String[] { GeneralProduct.FILE_ICON, GeneralProduct.FILE_BANNER,
			GeneralProduct.FILE_PREV, GeneralProduct.FILE_HEAD };

	Context mContext;
	String themeCode = "";
	/** url_small, url_banner, url_large, authoricon: the images of FILES. */
	String[] urls = new String[] { "", "", "", "" };

	private ThemeItem(Context context, String themeCode) {
		this.mContext = context;
		this.themeCode = themeCode;
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Stores a theme_list row of the server (IASProductHandler order) into the product table.
	 * 
	 * @return the theme, null for an empty row
	 */
	public static ThemeItem generateThemeBy(Context context, String[] row) {
		if (row == null || row.length < 24 || row[0] == null || row[0].length() == 0) {
			return null;
		}
		String code = row[0];
		GeneralProductSQL sql = GeneralProduct.mSQL;
		sql.updateDatas(code, "theme_type", row[1]);
		sql.updateDatas(code, "name_en", row[2]);
		sql.updateDatas(code, "name_cn", row[3]);
		sql.updateDatas(code, "name_th", row[4]);
		sql.updateDatas(code, "price", row[5]);
		sql.updateDatas(code, "url_small", row[6]);
		sql.updateDatas(code, "url_banner", row[7]);
		sql.updateDatas(code, "url_large", row[8]);
		sql.updateDatas(code, "des", row[17]);
		sql.updateDatas(code, "url_content", row[9]);
		sql.updateDatas(code, "filemd5", row[10]);
		sql.updateDatas(code, "update_time", row[11]);
		sql.updateDatas(code, "appcode", row[13]);
		sql.updateDatas(code, "enauthor", row[14]);
		sql.updateDatas(code, "cnauthor", row[15]);
		sql.updateDatas(code, "thauthor", row[16]);
		sql.updateDatas(code, "endescription", row[17]);
		sql.updateDatas(code, "cndescription", row[18]);
		sql.updateDatas(code, "thdescription", row[19]);
		sql.updateDatas(code, "authoricon", row[20]);
		sql.updateDatas(code, "authorsite", row[21]);
		sql.updateDatas(code, "feature_time", row[22]);
		sql.updateDatas(code, "content_filesize", row[23]);
		// a theme new to the table is shown (the list callers hide it with "2" or feature it with "1")
		if (sql.getDataByMainPrpt(code, "feature_pos") == null) {
			sql.updateDatas(code, "feature_pos", "0");
		}
		ThemeItem item = new ThemeItem(context, code);
		item.urls = new String[] { notNull(row[6]), notNull(row[7]), notNull(row[8]), notNull(row[20]) };
		return item;
	}

	/** @return the theme as the product table holds it */
	public static ThemeItem generateThemeFromLocal(Context context, String themeCode) {
		ThemeItem item = new ThemeItem(context, themeCode);
		String[] cols = new String[] { "url_small", "url_banner", "url_large", "authoricon" };
		for (int i = 0; i < cols.length; i++) {
			item.urls[i] = notNull(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, cols[i]));
		}
		return item;
	}

	/**
	 * Queues all the store images of theme themeCode on imbl: first in the queue when toHead, else last.
	 */
	public static void loadAllImageOfCate(ImageBackgroundLoader imbl, boolean toHead, String themeCode) {
		ThemeItem item = generateThemeFromLocal(imbl.mContext, themeCode);
		if (toHead) {
			item.addToImageLoad(imbl);
		} else {
			item.addToImageLoadTail(imbl);
		}
	}

	/** @return the URL of the content file (destfile) of the theme, "" if none is known */
	public static String LoadUrlOfTheme(Context context, String themeCode) {
		return notNull(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "url_content"));
	}

	/** Queues the images at the end of imbl's queue. */
	public void addToImageLoadTail(ImageBackgroundLoader imbl) {
		addToImageLoad(imbl, false);
	}

	/** Queues the images at the head of imbl's queue, so they load next. */
	public void addToImageLoad(ImageBackgroundLoader imbl) {
		addToImageLoad(imbl, true);
	}

	private void addToImageLoad(ImageBackgroundLoader imbl, boolean toHead) {
		String folder = GeneralProduct.getRootPath() + themeCode + File.separator;
		for (int i = 0; i < FILES.length; i++) {
			if (urls[i].length() == 0) {
				continue;
			}
			String path = folder + FILES[i];
			ImageBackgroundLoader.BGLoadDoneListener l = new SizeRecorder(themeCode, SIZE_PRPTS[i]);
			if (toHead) {
				imbl.addToLoadQuene(path, urls[i], l);
			} else {
				imbl.addToLoadQueneTail(path, urls[i], l);
			}
		}
	}

	/**
	 * Records the size of a loaded image (product table and the "file_prefer" preference, which
	 * GeneralProduct.allImage compare with the file) and refreshes the store once the theme has all of them.
	 */
	private class SizeRecorder implements ImageBackgroundLoader.BGLoadDoneListener {
		String code;
		String prpt;

		SizeRecorder(String code, String prpt) {
			this.code = code;
			this.prpt = prpt;
		}

		@Override
		public void onBGLoadDone(String path, boolean result) {
			if (!result) {
				return;
			}
			long size = new File(path).length();
			if (size <= 0) {
				return;
			}
			GeneralProduct.mSQL.updateDatas(code, prpt, String.valueOf(size));
			if (mContext != null) {
				SharedPreferences spf = mContext.getSharedPreferences("file_prefer", Context.MODE_PRIVATE);
				spf.edit().putInt(code + prpt, (int) size).commit();
			}
			if (GeneralProduct.allImage(code)) {
				IASMainActivity.updateMainActivityView();
			}
		}
	}
}
