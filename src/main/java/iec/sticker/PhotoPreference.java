package iec.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where photos are saved, how a photo is picked, and saving or sharing the edited picture.
 */
public class PhotoPreference {

	/** Saved pictures are sdImgPath + sdImgNamePath + name.jpg. */
	public static String sdImgPath = Environment.getExternalStorageDirectory().getPath();
	public static String sdImgNamePath = "/MyText/";

	/** Request codes of choosePhoto, answered in MainActivity.onActivityResult. */
	public static final int TAKE_PHOTO = 0;
	public static final int PICK_PHOTO = 1;

	/** The camera writes its picture here. */
	public static String getCameraPath() {
		return sdImgPath + sdImgNamePath + ".camera.jpg";
	}

	/**
	 * type 0 opens the camera, writing to getCameraPath(); type 1 opens the picker of images. The
	 * request code is the type.
	 */
	public static void choosePhoto(Activity act, int type) {
		Intent intent;
		if (type == TAKE_PHOTO) {
			File f = new File(getCameraPath());
			f.getParentFile().mkdirs();
			f.delete();
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		try {
			act.startActivityForResult(intent, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The x, y, w, h region of the view as it is drawn now, clipped to the view.
	 */
	static Bitmap getViewBitmap(View view, int x, int y, int w, int h) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap cache = view.getDrawingCache();
		if (cache == null)
			return null;
		x = Math.max(0, Math.min(x, cache.getWidth() - 1));
		y = Math.max(0, Math.min(y, cache.getHeight() - 1));
		w = Math.max(1, Math.min(w, cache.getWidth() - x));
		h = Math.max(1, Math.min(h, cache.getHeight() - y));
		return Bitmap.createBitmap(cache, x, y, w, h);
	}

	static boolean saveJpeg(Bitmap bmp, String path) {
		File f = new File(path);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the region of the view to path as a JPEG, unless isCanSave is false (the picture was
	 * already written there), and tells the user where it is.
	 */
	public static void getViewBitmapAndSaveToSDCard(Activity act, View view, int x, int y,
			int w, int h, String path, boolean isCanSave) {
		boolean saved = !isCanSave;
		if (isCanSave) {
			Bitmap bmp = getViewBitmap(view, x, y, w, h);
			if (bmp != null) {
				saved = saveJpeg(bmp, path);
				bmp.recycle();
			}
		}
		Toast.makeText(act, saved ? "Saved: " + path : "Save failed", Toast.LENGTH_LONG).show();
	}

	/**
	 * Writes the region of the view to path (unless isCanSave is false, when it is already there)
	 * on a worker thread, then hr opens the share chooser with the picture and the text textRes.
	 */
	public static void getViewBitmapAndShare(final Activity act, View view, final Handler hr,
			int x, int y, int w, int h, final int textRes, final String path, boolean isCanSave) {
		final Bitmap bmp = isCanSave ? getViewBitmap(view, x, y, w, h) : null;
		new Thread(new Runnable() {
			public void run() {
				boolean ok = true;
				if (bmp != null) {
					ok = saveJpeg(bmp, path);
					bmp.recycle();
				}
				if (!ok || !new File(path).exists())
					return;
				hr.post(new Runnable() {
					public void run() {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/jpeg");
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
						share.putExtra(Intent.EXTRA_TEXT, act.getString(textRes));
						act.startActivity(Intent.createChooser(share, act.getString(textRes)));
					}
				});
			}
		}).start();
	}
}
