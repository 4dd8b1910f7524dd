/*
 * Wraps IAS_Config for one theme category chosen by index into categoryTap. initThemeValue must
 * run first: it stores the context, fetches the category's theme list, reloads the theme cache
 * when the count changed or is empty, and allocates the cateSize prefix array. The other methods
 * look up themes by position in that list and return null or "" when it or the theme data is
 * missing. Icons and bitmap lists are held here and recycled by the del methods. initIasBitmap
 * loads a theme's images on a worker thread and sets isLoadThemeCach, which goToIASIcon reads to
 * choose its target.
 */
package iec.photo.mytext;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_Config;
import iec.ias.items.ThemeData;
import iec.tools.Func;
import iec.utils.Utils;

import java.util.List;

public class IAS_Theme {

	/**
	 * Indexes into categoryTap, e.g. cateFont 3 selects "font".
	 */
	static int cateFrame = 0;
	static int cateSticker = 1;
	static int cateDokuyi = 2;
	static int cateFont = 3;
	static int cateBubble = 4;
	static int cateAlphabet = 5;
	static int cateWordart = 6;
	Context context;
	String[] categoryTap = new String[] { "frame", "sticker", "dokuyi",
			"font", "bubble", "alphabet", "wordart" };
	String cateName = "";

	List<String> themesOfCate;
	Bitmap[] themeIcon;
	List<Bitmap> themeBitmapsOfCate;
	// 总的主题中的图片数目
	int themeBitmapsOfCateSize = 0;
	/**
	 * Prefix sums of per-theme image counts: cateSize[i] is the total of all themes before theme
	 * i.
	 */
	int cateSize[];
	/**
	 * Theme count seen at the last reload, used to detect a changed list.
	 */
	int themeLenght = 0;
	boolean isLoadThemeCach = false;

	List<Bitmap> themePreviewBitmap;
	/**
	 * Theme index whose preview list is cached; -1 means none yet.
	 */
	int themePreviewBitmapCodeIndex = -1;

	public void initThemeValue(Context context, int caseNameId,
			int previewBitmapW) {
		this.context = context;
		cateName = categoryTap[caseNameId];

		themesOfCate = IAS_Config.getThemesOfCate(cateName);// 获得该分类下的主题列表
		// On the first call themeLenght is 0, so this always reloads: a non-empty list differs
		// from 0 and an empty one matches the second test.
		if (themesOfCate.size() != themeLenght || themesOfCate.size() == 0) {
			IAS_Config.initThemeCache(context);
			themeLenght = themesOfCate.size();
			Func.DeBugSword("cateName-->" + cateName);
			Func.DeBugSword("themesOfCate-->" + themesOfCate.size());
		}
		// One slot longer than the theme list so that cateSize[n] can hold the grand total.
		cateSize = new int[themesOfCate.size() + 1];
		cateSize[0] = 0;
	}

	/**
	 * 初始化索引为index的主题
	 * 
	 * @param context
	 * @param path
	 * @param index
	 */
	public void initIasBitmap(final Context context, final String[] path,
			final int index) {
		// The flag keeps its earlier value until the thread finishes, so goToIASIcon may still see
		// the old result. Without a network connection the flag is set to false and nothing is
		// loaded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (Utils.isNetworkAvailable(context))
					isLoadThemeCach = IAS_Config
							.loadAllImage(context, path[index]);
				else {
					isLoadThemeCach = false;
				}
			}
		}).start();
	}

	/**
	 * 点击跳到主页
	 * 
	 * @param context
	 * @param path
	 * @param index
	 */
	public void goToIASIcon(Context context, String[] path, int index) {
		// If no theme images were loaded, the user goes to the main IAS screen; otherwise the
		// theme activity for path[index] opens.
		if (!isLoadThemeCach) {
			Intent intent = new Intent(context, IASMainActivity.class);
			context.startActivity(intent);
		} else {
			IAS_Config.gotoThemeActivity(context, path[index]);
		}

	}

	/**
	 * Reloads the cache, recycles the old icons, then fetches one icon per theme in list order.
	 */
	public void getThemeIcon() {
		IAS_Config.initThemeCache(context);

		if (themesOfCate != null) {
			delThemeIcon();
			themeIcon = new Bitmap[themesOfCate.size()];
			for (int i = 0; i < themeIcon.length; i++) {
				themeIcon[i] = IAS_Config.getThemeIcon(themesOfCate.get(i));
			}
		}
	}

	public void getThemeBitmapList(int themeCodeIndex) {
		if (themesOfCate != null) {
			delThemeBitmap();
			themeBitmapsOfCate = IAS_Config.getThemeCacheBitmapOfCate(cateName,
					themesOfCate.get(themeCodeIndex));
		}
	}

	/**
	 * Returns null when there is no theme list or no theme data for the entry; otherwise returns
	 * the cached image at index.
	 */
	public Bitmap getThemeBitmapAt(int themeCodeIndex, int index) {
		return (themesOfCate == null) ? null
				: (IAS_Config.getThemeBy(themesOfCate.get(themeCodeIndex)) == null) ? null
						: IAS_Config.getThemeCacheBitmapOfCateAt(cateName,
								themesOfCate.get(themeCodeIndex), index);
	}

	// 获得主题文件路径
	public String getThemeFontAt(int themeCodeIndex, int index) {
		if (themesOfCate != null) {
			ThemeData data = IAS_Config.getThemeBy(themesOfCate
					.get(themeCodeIndex));
			if (data != null)
				return data.getContentOriFilePath(cateName, index);
		}
		return "";
	}

	// 获得主题名称
	public String getThemeFontNameAt(int themeCodeIndex) {
		if (themesOfCate != null) {
			ThemeData data = IAS_Config.getThemeBy(themesOfCate
					.get(themeCodeIndex));
			if (data != null)
				return data.getThemeName();
		}
		return "";
	}

	// 获得预览的缩略图
	public Bitmap getThemePreviewBitmap(int themeCodeIndex, int index) {
		Bitmap retn = null;
		if (themesOfCate == null)
			return null;

		// The preview list is fetched only when the theme index changes, so repeated calls for one
		// theme reuse it.
		if (themePreviewBitmapCodeIndex != themeCodeIndex) {
			themePreviewBitmapCodeIndex = themeCodeIndex;
			themePreviewBitmap = IAS_Config.getThemeCacheBitmapOfCate(cateName,
					themesOfCate.get(themeCodeIndex));
		}

		// An index past the end of the list gives null and a debug log.
		if (themePreviewBitmap.size() > index)
			retn = themePreviewBitmap.get(index);
		else
			Func.DeBugSword("themeCode--->" + themesOfCate.get(themeCodeIndex));
		return retn;
	}

	// 获得选中的主题图片
	public Bitmap getThemeSelectBitmap(int themeCodeIndex, int index) {
		return (themesOfCate == null) ? null : IAS_Config
				.getThemeBitmapOfCateAt(cateName,
						themesOfCate.get(themeCodeIndex), index);
	}

	/**
	 * index here is a type index within the theme's data and is passed straight through.
	 */
	public int getThemeCateCount(int themeCodeIndex, int index) {// 返回主题包中该类型的数量
		ThemeData data = IAS_Config.getThemeBy(themesOfCate.get(themeCodeIndex));
		return (data == null) ? 0 : data.getTypeCountsOf(index);
	}

	/**
	 * Example: themes with 3, 0 and 5 images give cateSize [0, 3, 3, 8] and a total of 8. A theme
	 * with no data counts as 0.
	 */
	public void setThemeCateCount() {
		int size = 0;
		themeBitmapsOfCateSize = 0;
		if (themesOfCate != null) {
			for (int i = 0; i < themesOfCate.size(); i++) {
				ThemeData data = IAS_Config.getThemeBy(themesOfCate.get(i));
				int index = 0;
				size = 0;
				if (data != null) {
					index = data.indexOfTypeName(cateName);
					size = data.getTypeCountsOf(index);
				}
				cateSize[i + 1] = cateSize[i] + size;
				themeBitmapsOfCateSize += size;
			}
		}
		Func.DeBugSword("themeBitmapsOfCateSize----->" + themeBitmapsOfCateSize);
	}

	public void delTheme() {
		delThemeIcon();
		delThemeBitmap();
	}

	public void delThemeIcon() {
		if (themeIcon != null) {
			for (int i = 0; i < themeIcon.length; i++) {
				if (themeIcon[i] != null) {
					themeIcon[i].recycle();
					themeIcon[i] = null;
				}
			}
			themeIcon = null;
		}
	}

	/**
	 * Recycles each bitmap in the list, then drops the list so getThemeBitmapList starts fresh.
	 */
	public void delThemeBitmap() {
		if (themeBitmapsOfCate != null) {
			if (themeBitmapsOfCate.size() > 0) {
				for (int i = 0; i < themeBitmapsOfCate.size(); i++) {
					if (themeBitmapsOfCate.get(i) != null) {
						themeBitmapsOfCate.get(i).recycle();
					}
				}
			}
			themeBitmapsOfCate = null;
		}
	}

}
