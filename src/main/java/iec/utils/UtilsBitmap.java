package iec.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UtilsBitmap {
	/** @return the decoded asset, null when it is missing or cannot be decoded */
	public static Bitmap getAssetsBitmap(AssetManager am, String path) {
		InputStream is = null;
		try {
			is = am.open(path);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** @return the decoded file, null when it is missing or cannot be decoded */
	public static Bitmap getSDBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** Saves bit as PNG at path, creating the parent folders. */
	public static boolean saveBitmapToSdPNG(Bitmap bit, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			return bit.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
