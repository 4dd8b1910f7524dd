package com.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * The cover flow's items: one row of the given layout per photo, its ImageView (imageViewId)
 * showing a thumbnail of the path stored under from[0]. Items are 2/3 of the screen width w wide
 * and half the screen height h tall.
 */
@SuppressWarnings("deprecation")
public class ImageAdapter extends BaseAdapter {

	private List<? extends Map<String, ?>> data;
	private int layout;
	private String[] from;
	private int[] to;
	private int imageViewId;
	private int itemW;
	private int itemH;
	private LayoutInflater inflater;
	/** The last thumbnails decoded, by path, so scrolling does not decode them again. */
	private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(12);

	public ImageAdapter(Context context, List<? extends Map<String, ?>> data, int layout,
			String[] from, int[] to, int imageViewId, int w, int h) {
		this.data = data;
		this.layout = layout;
		this.from = from;
		this.to = to;
		this.imageViewId = imageViewId;
		this.itemW = Math.max(2, w * 2 / 3);
		this.itemH = Math.max(2, h / 2);
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(layout, parent, false);
			v.setLayoutParams(new Gallery.LayoutParams(itemW, itemH));
		}
		ImageView iv = (ImageView) v.findViewById(imageViewId);
		Object path = data.get(position).get(from[0]);
		if (iv != null) {
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setImageBitmap(path == null ? null : getThumbnail(path.toString()));
		}
		return v;
	}

	/**
	 * Decoded down-sampled by powers of two while both sides stay at least half the item size.
	 */
	private Bitmap getThumbnail(String path) {
		Bitmap bmp = cache.get(path);
		if (bmp != null)
			return bmp;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= itemW / 2 && opts.outHeight / (sample * 2) >= itemH / 2)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		try {
			bmp = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bmp != null)
			cache.put(path, bmp);
		return bmp;
	}
}
