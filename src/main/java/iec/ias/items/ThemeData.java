package iec.ias.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.UtilsBitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A theme's content file (destfile): a 4-byte big-endian length N, N bytes of header "name:&lt;theme name&gt;;",
 * then a zip whose entries are &lt;category&gt;/&lt;n&gt;.png (n = 1, 2, 3...) and font/&lt;n&gt;.ttf.
 * Item index i of a category is its entry n = i + 1. Thumbnails are kept in the theme folder under cache/,
 * items taken out of the zip (fonts) under ori/.
 */
public class ThemeData {
	/** The longer side of a thumbnail, in pixels. */
	public static final int CACHE_SIZE = 160;
	private static final String FONT = "font";
	private static final Object CACHE_LOCK = new Object();

	private String path;
	private File folder;
	private String themeName = "";
	/** The categories, in the order the zip holds them. */
	private List<String> typeNames = new ArrayList<String>();
	/** The entry names of each category, by item number. */
	private List<List<String>> typeEntries = new ArrayList<List<String>>();

	private ThemeData(String path) {
		this.path = path;
		this.folder = new File(path).getParentFile();
	}

	/** @return whether file is a content file whose header parses and whose zip holds at least one item */
	public static boolean isAvailable(File file) {
		return file != null && getThemeFromPath(file.getAbsolutePath()) != null;
	}

	/** @return the theme of the content file at path, null when it is not a readable content file */
	public static ThemeData getThemeFromPath(String path) {
		ThemeData data = new ThemeData(path);
		try {
			if (data.read()) {
				return data;
			}
		} catch (IOException e) {
			ULog.debug("theme content not readable <" + path + "> " + e);
		}
		return null;
	}

	/** Reads the header and the list of items; the whole zip is read, so a cut file fails. */
	private boolean read() throws IOException {
		File file = new File(path);
		if (file.length() <= 4) {
			return false;
		}
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		try {
			byte[] b = new byte[4];
			dis.readFully(b);
			int len = Utils.bytesToInt(b);
			if (len <= 0 || len > file.length() - 4) {
				return false;
			}
			b = new byte[len];
			dis.readFully(b);
			String header = new String(b, "US-ASCII");
			if (!header.startsWith("name:") || header.indexOf(';') < 0) {
				return false;
			}
			themeName = header.substring("name:".length(), header.indexOf(';'));
			ZipInputStream zis = new ZipInputStream(dis);
			ZipEntry entry;
			byte[] buf = new byte[4096];
			int items = 0;
			while ((entry = zis.getNextEntry()) != null) {
				while (zis.read(buf) > 0) {
				}
				String name = entry.getName();
				int slash = name.indexOf('/');
				if (entry.isDirectory() || slash <= 0 || slash == name.length() - 1) {
					continue;
				}
				String cate = name.substring(0, slash);
				int idx = typeNames.indexOf(cate);
				if (idx < 0) {
					typeNames.add(cate);
					typeEntries.add(new ArrayList<String>());
					idx = typeNames.size() - 1;
				}
				typeEntries.get(idx).add(name);
				items++;
			}
			Comparator<String> byNumber = new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					return itemNumber(a) - itemNumber(b);
				}
			};
			for (List<String> l : typeEntries) {
				Collections.sort(l, byNumber);
			}
			return items > 0;
		} finally {
			dis.close();
		}
	}

	/** @return n of "category/n.ext" */
	private static int itemNumber(String entryName) {
		String n = entryName.substring(entryName.indexOf('/') + 1);
		if (n.indexOf('.') >= 0) {
			n = n.substring(0, n.indexOf('.'));
		}
		try {
			return Integer.parseInt(n);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	public String getThemeName() {
		return themeName;
	}

	/** @return the categories held, as ",frame,sticker," */
	public String getCategories() {
		StringBuilder sb = new StringBuilder(",");
		for (String t : typeNames) {
			sb.append(t).append(',');
		}
		return sb.toString();
	}

	/** @return the index of category cate in this theme, -1 when it holds none */
	public int indexOfTypeName(String cate) {
		return typeNames.indexOf(cate);
	}

	/** @return the number of items of the category at typeIndex (see indexOfTypeName), 0 for none */
	public int getTypeCountsOf(int typeIndex) {
		if (typeIndex < 0 || typeIndex >= typeEntries.size()) {
			return 0;
		}
		return typeEntries.get(typeIndex).size();
	}

	/** @return the zip entry of item index of cate, null if none */
	private String entryOf(String cate, int index) {
		int t = indexOfTypeName(cate);
		if (t < 0 || index < 0 || index >= typeEntries.get(t).size()) {
			return null;
		}
		return typeEntries.get(t).get(index);
	}

	/** @return the bytes of entry, null when it cannot be read */
	private byte[] readEntry(String entryName) {
		InputStream is = null;
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(path));
			is = dis;
			byte[] b = new byte[4];
			dis.readFully(b);
			dis.skipBytes(Utils.bytesToInt(b));
			ZipInputStream zis = new ZipInputStream(dis);
			is = zis;
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (entry.getName().equals(entryName)) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = zis.read(buf)) > 0) {
						bos.write(buf, 0, n);
					}
					return bos.toByteArray();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Takes item index of cate out of the zip into the theme folder (ori/&lt;category&gt;/&lt;n&gt;.&lt;ext&gt;).
	 * 
	 * @return the path of that file (a font for "font"), "" if there is no such item
	 */
	public String getContentOriFilePath(String cate, int index) {
		String entryName = entryOf(cate, index);
		if (entryName == null) {
			return "";
		}
		File out = new File(folder, "ori" + File.separator + entryName);
		synchronized (CACHE_LOCK) {
			if (out.length() == 0) {
				byte[] bytes = readEntry(entryName);
				if (bytes == null || !writeFile(out, bytes)) {
					return "";
				}
			}
		}
		return out.getAbsolutePath();
	}

	/** Writes through a temporary file, so a reader never sees half of it. */
	private static boolean writeFile(File out, byte[] bytes) {
		out.getParentFile().mkdirs();
		File tmp = new File(out.getPath() + ".tmp");
		try {
			FileOutputStream fos = new FileOutputStream(tmp);
			fos.write(bytes);
			fos.close();
			return tmp.renameTo(out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** @return item index of cate at its full size, null if none */
	public Bitmap getOriBitmap(String cate, int index) {
		String entryName = entryOf(cate, index);
		if (entryName == null) {
			return null;
		}
		byte[] bytes = readEntry(entryName);
		if (bytes == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private File cacheFileOf(String entryName) {
		String n = entryName;
		if (n.lastIndexOf('.') > n.indexOf('/')) {
			n = n.substring(0, n.lastIndexOf('.'));
		}
		return new File(folder, "cache" + File.separator + n + ".png");
	}

	/** Makes the thumbnail of an entry (longer side at most CACHE_SIZE) when it is not there yet. */
	private File makeCache(String entryName) {
		File cache = cacheFileOf(entryName);
		synchronized (CACHE_LOCK) {
			if (cache.length() > 0) {
				return cache;
			}
			byte[] bytes = readEntry(entryName);
			if (bytes == null) {
				return null;
			}
			try {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				int side = Math.max(opts.outWidth, opts.outHeight);
				if (side <= 0) {
					return null;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = side > CACHE_SIZE ? side / CACHE_SIZE : 1;
				Bitmap bit = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
				if (bit == null) {
					return null;
				}
				side = Math.max(bit.getWidth(), bit.getHeight());
				if (side > CACHE_SIZE) {
					Bitmap scaled = Bitmap.createScaledBitmap(bit, Math.max(1, bit.getWidth() * CACHE_SIZE / side),
							Math.max(1, bit.getHeight() * CACHE_SIZE / side), true);
					if (scaled != bit) {
						bit.recycle();
						bit = scaled;
					}
				}
				File tmp = new File(cache.getPath() + ".tmp");
				boolean saved = UtilsBitmap.saveBitmapToSdPNG(bit, tmp.getPath()) && tmp.renameTo(cache);
				bit.recycle();
				return saved ? cache : null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/** @return the thumbnail of item index of cate (made now if it is not there yet), null if none */
	public Bitmap getCacheBitmap(String cate, int index) {
		String entryName = entryOf(cate, index);
		if (entryName == null) {
			return null;
		}
		File cache = makeCache(entryName);
		return cache == null ? null : UtilsBitmap.getSDBitmap(cache.getPath());
	}

	/** Makes the thumbnails of all the picture items in a background thread. */
	public void startInitCacheInBG(Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int t = 0; t < typeNames.size(); t++) {
					if (FONT.equals(typeNames.get(t))) {
						continue;
					}
					for (String entryName : typeEntries.get(t)) {
						makeCache(entryName);
					}
				}
				ULog.debug("theme cache made <" + path + ">");
			}
		}).start();
	}
}
