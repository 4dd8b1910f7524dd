/*
 * Collects the paths of the photos on external storage once, in the constructor, and only when the
 * storage is mounted. The media provider is asked first, for its jpeg and png rows ordered by
 * modification date. Only when it cannot be asked is the storage folder walked for .jpg, .jpeg and
 * .png files, which are then sorted by modification time. getData and getImagePath only read the
 * lists built there, and entry i of getData holds the same path as getImagePath(i).
 */
package com.coverflow;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The jpg and png photos on the external storage, newest first. Each entry of getData() maps
 * IMAGE_KEY to the photo's path.
 */
public class LoadImage {

	public static final String IMAGE_KEY = "imageview_adapter";

	/**
	 * Stays false when storage is not mounted; both lists then stay empty.
	 */
	public boolean isHadSDCard = false;
	private List<String> paths = new ArrayList<String>();
	private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

	public LoadImage(Context context) {
		isHadSDCard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!isHadSDCard)
			return;
		// A query that returns no rows still counts as answered, so no walk happens and the lists
		// stay empty.
		if (!queryMediaStore(context)) {
			List<File> files = new ArrayList<File>();
			walk(Environment.getExternalStorageDirectory(), files);
			Collections.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					long d = b.lastModified() - a.lastModified();
					// Newer first: if a was modified at 1000 and b at 3000, d is 2000 and the
					// result is 1, so a sorts after b. Equal times fall back to path order, which
					// keeps the order stable.
					return d > 0 ? 1 : (d < 0 ? -1 : a.getPath().compareTo(b.getPath()));
				}
			});
			for (File f : files)
				paths.add(f.getPath());
		}
		for (String p : paths) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(IMAGE_KEY, p);
			data.add(map);
		}
	}

	/**
	 * Asks the media provider; false when there is none to ask.
	 */
	private boolean queryMediaStore(Context context) {
		Cursor c = null;
		try {
			c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA },
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[] { "image/jpeg", "image/png" },
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == null)
			return false;
		try {
			while (c.moveToNext()) {
				String p = c.getString(0);
				// Rows whose file is gone from disk are dropped.
				if (p != null && new File(p).exists())
					paths.add(p);
			}
		} finally {
			c.close();
		}
		return true;
	}

	/**
	 * Hidden files and folders are skipped.
	 */
	private static void walk(File dir, List<File> out) {
		File[] list = dir.listFiles();
		if (list == null)
			return;
		for (File f : list) {
			if (f.getName().startsWith("."))
				continue;
			if (f.isDirectory()) {
				walk(f, out);
			} else {
				String n = f.getName().toLowerCase();
				if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png"))
					out.add(f);
			}
		}
	}

	public List<Map<String, Object>> getData() {
		return data;
	}

	public String getImagePath(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position < 0 || position >= paths.size())
			return null;
		return paths.get(position);
	}
}
