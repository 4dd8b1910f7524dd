/*
 * Downloads images in the background to given file paths and reports each outcome to an optional
 * per-path listener. Callers queue a save path and URL at the front or at the tail. A worker
 * thread started in the constructor takes the queue head every 50 ms. It skips the download when a
 * same-sized file already exists; otherwise it copies the bytes to disk or, if a background color
 * was registered for that path, decodes the image, makes near-matching pixels transparent and
 * saves it as PNG. Listeners and colors sit in synchronized maps keyed by save path, and the queue
 * is guarded by the instance lock.
 */
package iec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageBackgroundLoader {

	/**
	 * Means "no background color": a bg_color equal to this is not stored, so the raw bytes are
	 * saved unchanged.
	 */
	public static final int INVALID_COLOR = Color.argb(0,0,0,0);
	public Context mContext = null;
	private boolean showLog = false;

	/**
	 * Holds one listener per save path; a later registration for the same path replaces the
	 * earlier one, and result removes the entry, so each listener fires at most once.
	 */
	private Map<String, BGLoadDoneListener> listeners = Collections.synchronizedMap(new HashMap<String, BGLoadDoneListener>());
	/**
	 * Whether a path has an entry here decides how the worker saves it: a plain byte copy, or
	 * decode, mask and PNG save.
	 */
	private Map<String, Integer> bg_colors = Collections.synchronizedMap(new HashMap<String, Integer>());

	public ImageBackgroundLoader(Context context) {
		mContext = context;

		if(listToLoad==null){
			listToLoad = new ArrayList<ElementBGLoad>();
		}

		// loadingThread is an instance field that is still null at this point, so each constructed
		// loader starts its own worker thread.
		if(loadingThread==null){
			loadingThread = new Thread(new Runnable() {
				@Override
				public void run() {

					while (true) {
						// Returns null on an empty queue, and the loop then just sleeps and polls
						// again.
						ElementBGLoad el = getElementHead();
						if (showLog) ULog.debug("====== bg load " + el);
						if (el != null ) {
							if (showLog) ULog.debug("image_bg_loader start bitmap path <" + el.urlToLoad + "> in background.");

							InputStream is = null;
							try {
								boolean isReload = false;

								URL imageurl = new URL(el.urlToLoad);
								URLConnection conn = imageurl.openConnection();
								conn.connect();
								is = conn.getInputStream();
								// getContentLength gives -1 when the server sends no length, and
								// no file's available() count equals that, so the download goes
								// ahead.
								int size = conn.getContentLength();

								File file = new File(el.path_to_save);
								// a local file of the same size counts as already loaded
								if(file.exists()){
									FileInputStream fis = new FileInputStream(file);
									// For a FileInputStream just opened, available() is the file's
									// byte length.
									if(fis.available() == size){
										isReload=true;
										result( el.path_to_save, true );
									}
									fis.close();
								}else{
									// A same-sized ".gif" sibling is renamed to the target path and
									// reported as done if the rename succeeds.
									String gifPath = el.path_to_save + ".gif";
									File gifFile = new File(gifPath);
									if(gifFile.exists()){
										FileInputStream gifFis = new FileInputStream(gifFile);
										if(gifFis.available() == size){
											isReload=true;
											gifFis.close();
											result( el.path_to_save, gifFile.renameTo(file) );
										}
										gifFis.close();
									}
									if(!isReload){
										// Parent folders are created first so that createNewFile
										// does not fail on a missing directory.
										file.getParentFile().mkdirs();
										file.createNewFile();
									}
								}
								if(!isReload){
									if (showLog) ULog.debug("really load img " + el.urlToLoad);
									
									if(!bg_colors.containsKey(el.path_to_save)){
										FileOutputStream fos = new FileOutputStream(file);
										try {
											int next;
											// Bytes are copied one at a time; an IOException
											// partway leaves a partial file and is reported as
											// failure by the catch below.
											while ((next = is.read()) != -1) {
												fos.write(next);
											}
											if (showLog) ULog.debug("image_bg_loader save bitmap to <" + el.path_to_save + "> in background.");
										} finally {
											fos.close();
										}
										result( el.path_to_save, true );
									}else{
										// setBitmapAlpha recycles the bitmap it is given and
										// returns a new one, or null on failure, in which case the
										// decoded bitmap is saved unmasked.
										Bitmap bit = BitmapFactory.decodeStream(is);
										Bitmap alpBit = setBitmapAlpha(bit, bg_colors.get(el.path_to_save));
										if(alpBit != null){
											UtilsBitmap.saveBitmapToSdPNG(alpBit, el.path_to_save);	
											result( el.path_to_save, true );
											try{
												alpBit.recycle();
												bit.recycle();
											}catch (Exception e) {
											}
										}else if(bit != null){
											UtilsBitmap.saveBitmapToSdPNG(bit, el.path_to_save);	
											result( el.path_to_save, true );
											try{
												bit.recycle();
											}catch (Exception e) {
											}
										}else{
											// decodeStream returned null, so the content could not
											// be decoded as an image.
											result( el.path_to_save, false );
										}
									}
								}
							} catch (MalformedURLException e) {
								e.printStackTrace();
								result( el.path_to_save, false );
							} catch (IOException e) {
								e.printStackTrace();
								result( el.path_to_save, false );
							} catch(OutOfMemoryError e){
								e.printStackTrace();
								result( el.path_to_save, false );
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
									}
								}
							}
						}

						// The loop ends only when mContext is null, and the thread clears its own
						// field before leaving.
						if (mContext == null) {
							loadingThread = null;
							return;
						}
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			loadingThread.start();
		}

	}
	
	Thread loadingThread;
	
	
	public void setShowLog(boolean b){
		showLog = b;
	}

	/**
	 * Takes and removes index 0, so each queued element is handed to the worker once.
	 */
	private ElementBGLoad getElementHead(){
		return getElementAt(0);
	}

	/**
	 * Equality is by path only, so a probe element with an empty URL finds the queued entry, which
	 * is then removed from the list.
	 */
	private synchronized ElementBGLoad getElementOf(String path_to_save) {
		ElementBGLoad el = null;
		int index = listToLoad.indexOf(new ElementBGLoad(path_to_save, ""));
		if (index >= 0) {
			el = getElementAt(index);
		}
		return el;
	}

	/**
	 * An index past the end, including any index on an empty list, yields null and leaves the list
	 * unchanged.
	 */
	private synchronized ElementBGLoad getElementAt(int index) {
		ElementBGLoad el = null;
		if(listToLoad.size() > index){
			el = listToLoad.get(index);
			listToLoad.remove(index);
		}
		
		return el;
	}

	/**
	 * Removes the listener before calling it, so a second result for the same path reaches no one.
	 */
	private void result( String path, boolean success ){
		BGLoadDoneListener listener = listeners.remove(path);
		if(listener != null){
			listener.onBGLoadDone( path, success );
		}
	}

	public interface BGLoadDoneListener {
		public void onBGLoadDone(String path, boolean result);
	}

	/**
	 * Index 0: the new entry is processed next.
	 */
	public void addToLoadQuene(String path_to_save, String url) {
		addToLoadQuene(path_to_save, url, null , INVALID_COLOR);
	}
	
	public void addToLoadQuene(String path_to_save, String url, int bg_color) {
		addToLoadQuene(path_to_save, url, null , bg_color);
	}

	public void addToLoadQuene(String path_to_save, String url,
			BGLoadDoneListener listener) {
		addToLoadQuene(path_to_save, url, listener , INVALID_COLOR);
	}
	
	public void addToLoadQuene(String path_to_save, String url,
			BGLoadDoneListener listener, int bg_color) {
		addToLoadQuene( path_to_save,  url, listener , bg_color, 0);
	}
	
	public void addToLoadQueneTail(String path_to_save, String url) {
		addToLoadQueneTail(path_to_save, url, null , INVALID_COLOR);
	}
	
	public void addToLoadQueneTail(String path_to_save, String url, int bg_color) {
		addToLoadQueneTail(path_to_save, url, null , bg_color);
	}

	public void addToLoadQueneTail(String path_to_save, String url,
			BGLoadDoneListener listener) {
		addToLoadQueneTail(path_to_save, url, listener , INVALID_COLOR);
	}
	
	public void addToLoadQueneTail(String path_to_save, String url,
			BGLoadDoneListener listener, int bg_color) {
		// Reads the size outside the lock; the synchronized overload clamps the index anyway.
		addToLoadQuene( path_to_save,  url, listener , bg_color, listToLoad.size());
	}

	/**
	 * Stores the listener and color by path first, then places the element, all under the same
	 * lock the worker uses to take items.
	 */
	private synchronized void addToLoadQuene(String path_to_save, String url,
			BGLoadDoneListener listener, int bg_color, int index) {
		
		if(listener != null){
			listeners.put(path_to_save, listener);
		}
		
		if(INVALID_COLOR != bg_color){
			bg_colors.put(path_to_save, bg_color);
		}
		
		// Clamps to the end so that List.add never throws for a stale or large index.
		if(index >= listToLoad.size()){
			index = listToLoad.size();
		}

		// A queued path moves forward to index, never behind where it stands.
		int standing = listToLoad.indexOf(new ElementBGLoad(path_to_save, ""));
		// With queue [A,B,C], re-adding C at the front gives standing 2, removes C and inserts it
		// at min(0,2)=0, giving [C,A,B]. Re-adding A at the tail gives index 3 and standing 0, so
		// A is inserted back at 0. The queued element keeps its original URL and the new one is
		// ignored.
		ElementBGLoad queued = getElementOf(path_to_save);
		if (queued != null)
			listToLoad.add(Math.min(index, standing), queued);
		else {
			listToLoad.add(index, new ElementBGLoad(path_to_save, url));
		}
	}

	private List<ElementBGLoad> listToLoad;

	/**
	 * One queued download, identified only by its save path.
	 */
	class ElementBGLoad {
		String path_to_save = "";
		String urlToLoad = "";

		public ElementBGLoad(String path_to_save, String urlToLoad) {
			super();
			this.path_to_save = path_to_save;
			this.urlToLoad = urlToLoad;
		}

		@Override
		public int hashCode() {
			// Sums each byte times its position plus 13, using the platform default charset; for
			// "ab" that is 13 + 97·0 + 98·1 = 111.
			int h = 13;
			byte[] bytes = path_to_save.getBytes();
			for (int i = 0; i < bytes.length; i++) {
				h = h + bytes[i] * i;
			}
			return h;
		}

		@Override
		public boolean equals(Object o) {
			// A bare String holding the same path also counts as equal.
			if (o instanceof String) {
				return path_to_save.equals(o);
			} else if (o instanceof ElementBGLoad) {
				return path_to_save.equals(((ElementBGLoad) o).path_to_save);
			} else
				return false;
		}

	}
	
	/**
	 * Returns a new ARGB_8888 copy in which pixels whose RGB lies close to the background color
	 * are cleared; the pixel's own alpha is not compared.
	 */
	public static Bitmap setBitmapAlpha(Bitmap bitmap, int bg_alpha_color) {
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			int size = w * h;

			int [] pixels = new int[size];

			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);


			int cr = Color.red(bg_alpha_color);
			int cg = Color.green(bg_alpha_color);
			int cb = Color.blue(bg_alpha_color);

			// pixels whose RGB is close to the background color become transparent
			for(int i = 0; i<pixels.length ;i++){
				
				float dr = (float) Math.pow(Color.red( pixels[i]) - cr,2);
				float dg = (float) Math.pow(Color.green( pixels[i]) - cg,2);
				float db = (float) Math.pow(Color.blue( pixels[i]) - cb,2);

				// This is the Euclidean RGB distance. With a white background, pixel (254,255,255)
				// gives 1 and is cleared, while (253,254,255) gives √5 ≈ 2.24 and is kept.
				float sr = (float) Math.sqrt(dr+dg+db);
				if(sr < 2){
					pixels[i] = Color.TRANSPARENT;
				}
			}

			
			// The input bitmap is recycled here, so after a successful call the caller must use
			// only the returned bitmap.
			if(!bitmap.isRecycled()){
				bitmap.recycle();
			}

			return Bitmap.createBitmap(pixels, w, h,
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			// After an out-of-memory error the method falls through and returns null.
			System.gc();
		}

		return null;
	}
	
}
