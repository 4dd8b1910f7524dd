package iec.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import iec.photo.mytext.MainActivity;

/**
 * Decodes a photo file no larger than the screen.
 */
public class LoadBitmap {

	/**
	 * The file is decoded down-sampled by powers of two while both sides stay at least the screen
	 * width, then scaled down, keeping its proportions, to fit WIDTH x HEIGHT. Returns null when
	 * the file cannot be decoded.
	 */
	public static Bitmap getBitmap(String path) {
		if (path == null)
			return null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;

		int minSide = Math.max(1, MainActivity.WIDTH);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= minSide
				&& opts.outHeight / (sample * 2) >= minSide)
			sample *= 2;
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp;
		try {
			bmp = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		if (bmp == null)
			return null;

		float scale = Math.min((float) MainActivity.WIDTH / bmp.getWidth(),
				(float) MainActivity.HEIGHT / bmp.getHeight());
		if (MainActivity.WIDTH > 0 && MainActivity.HEIGHT > 0 && scale < 1f) {
			int w = Math.max(1, (int) (bmp.getWidth() * scale));
			int h = Math.max(1, (int) (bmp.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bmp, w, h, true);
			if (scaled != bmp)
				bmp.recycle();
			bmp = scaled;
		}
		return bmp;
	}
}
