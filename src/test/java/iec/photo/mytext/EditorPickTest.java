/*
 * Robolectric tests for the photo picker that MainActivity opens on: they seed the media store or
 * files with flat-coloured JPEGs, start the activity, and check what the cover flow lists, which
 * camera and gallery intents the buttons start, and the editor state after a pick. The static
 * helpers are shared by the tests: photo, jpeg and jpegBytes make the inputs, start, settle and
 * until move the main looper with its clock, tap sends raw touch events, find searches the view
 * tree, and assertEditorWith reads MainActivity's and DokuyiCanvas's static status fields and the
 * loaded bitmap. Each test begins after TestSupport.freshInstall.
 */
package iec.photo.mytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.coverflow.CoverFlow;

import iec.sticker.PhotoPreference;
import iec.testing.TestSupport;

/** The photo picker (device photos in the cover flow, camera, gallery, more apps) and opening the editor with a photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPickTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test, and any activity a helper starts, begins from
		// whatever state freshInstall leaves.
		TestSupport.freshInstall();
	}

	static MainActivity start() {
		// setup() takes the activity through create, start and resume; settle then runs the posts
		// queued during start-up, so the picker is laid out before the caller inspects it.
		MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		return act;
	}

	/** Starts the app with one 200x150 photo of colour and picks it from the carousel: the editor opens with it. */
	static MainActivity pickIntoEditor(int color) throws Exception {
		// The only photo, so it sits at carousel position 0; the later click on child 0 picks it.
		photo("a.jpg", 200, 150, color, 1000);
		final MainActivity act = start();
		CoverFlow cf = find(act.selectPhoto.selectPhotoLayou, CoverFlow.class);
		cf.performItemClick(cf.getChildAt(0), 0, 0);
		// Polled rather than asserted at once: selectPhoto becomes null only after the editor has
		// slid in, which needs looper time.
		until("the editor", () -> act.selectPhoto == null);
		return act;
	}

	/** Runs the main looper with the clock moving, so layout, animations and delayed posts happen. */
	static void settle() {
		// idleFor advances the paused looper's clock by 600 ms and runs everything that falls due,
		// whereas a plain idle() would run only what is due now and leave delayed posts waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	static void until(String what, final Callable<Boolean> condition) {
		// Each poll first lets 20 ms of looper time pass, so animations and delayed posts keep
		// advancing between checks; waitFor is given 10000 as its limit.
		TestSupport.waitFor(what, 10000, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return condition.call();
			}
		});
	}

	/** A finger down and up on the view (the program's buttons act in their touch listeners). */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Coordinates (2, 2) are view-local, just inside the top-left corner; the up event carries
		// an event time 50 ms after the down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		settle();
	}

	static File jpeg(File f, int w, int h, int color) throws Exception {
		// Creates missing parent directories, since FileOutputStream cannot create them.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(jpegBytes(w, h, color));
		out.close();
		return f;
	}

	/** A photo saved on the device as a camera app saves one: a row in the media store, the file written through it. */
	static String photo(String name, int w, int h, int color, long modified) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		// A .gif name gets the image/gif type although the bytes written are still JPEG; the
		// picker test relies on the type alone to leave such a row out.
		v.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".gif") ? "image/gif" : "image/jpeg");
		v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// Colour 0 writes no bytes, leaving a media store row with no file content; the picker
		// test uses this for "its file is gone".
		if (color != 0) {
			OutputStream out = cr.openOutputStream(uri);
			out.write(jpegBytes(w, h, color));
			out.close();
		}
		// The DATA column holds the path the store assigned, returned so tests can compare it with
		// the picker's getImagePath.
		Cursor c = cr.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		String path = c.getString(0);
		c.close();
		return path;
	}

	static byte[] jpegBytes(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG is lossy even at quality 95, so the decoded colours are checked with near rather
		// than compared exactly.
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	static <T extends View> T find(View root, Class<T> cls) {
		// A depth-first, pre-order search that counts the root itself; it returns the first match
		// or null when the tree has none.
		if (cls.isInstance(root)) return cls.cast(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) return found;
			}
		}
		return null;
	}

	static boolean near(int a, int b) {
		// Each of red, green and blue must differ by at most 11, and alpha is ignored; for
		// example, red 255 against 245 passes but against 243 fails.
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	static File sd() {
		return Environment.getExternalStorageDirectory();
	}

	/** The editor's photo is the picked one: its size and its colour. */
	static void assertEditorWith(MainActivity act, int w, int h, int color) {
		assertEquals(MainActivity.MEDITPHOTO, MainActivity.MSTATUS);
		assertNotNull(act.mView);
		// The editor's layout must be attached to the activity's main layout, not merely created.
		assertSame(act.mView.mainViewLayout.getParent(), act.mainLayout);
		Bitmap photo = act.mView.pCanvas.lovePhoto;
		assertNotNull(photo);
		assertEquals(w, photo.getWidth());
		assertEquals(h, photo.getHeight());
		// The centre pixel is sampled, away from any edge effects of the JPEG decoding.
		assertTrue(near(color, photo.getPixel(w / 2, h / 2)));
		// After a pick the editor's focus must be the photo.
		assertEquals(DokuyiCanvas.EDTIDPHOTO, DokuyiCanvas.EDTIDFOCUS);
	}

	@Test
	public void pickerShowsTheDevicePhotosNewestFirst() throws Exception {
		// Modified times rise from 1000 to 4000; the gif and the row without a file are left out,
		// so only two remain, with the newer b first.
		String older = photo("a.jpg", 200, 150, Color.RED, 1000);
		String newer = photo("b.jpg", 150, 200, Color.BLUE, 2000);
		photo("c.gif", 100, 100, Color.GREEN, 3000); // not a jpg or png
		photo("d.jpg", 100, 100, 0, 4000); // its file is gone

		MainActivity act = start();
		assertEquals(MainActivity.MSELECTPHOTO, MainActivity.MSTATUS);
		CoverFlow cf = find(act.selectPhoto.selectPhotoLayou, CoverFlow.class);
		assertNotNull(cf);
		assertEquals(2, cf.getAdapter().getCount());
		assertEquals(newer, act.selectPhoto.loadImage.getImagePath(0));
		assertEquals(older, act.selectPhoto.loadImage.getImagePath(1));
		// getView with a null convertView builds a fresh row, whose thumbnail bitmap is sampled at
		// (5, 5).
		ImageView thumb = (ImageView) cf.getAdapter().getView(0, null, cf)
				.findViewById(R.id.imageview_adapter);
		assertTrue(near(Color.BLUE, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(5, 5)));
		// Each of the three buttons must be shown and laid out with a real width.
		for (View b : new View[] { act.selectPhoto.cameraLayout, act.selectPhoto.galleryLayout, act.selectPhoto.selectMoreAppsLayout }) {
			assertTrue(b.isShown());
			assertTrue(b.getWidth() > 0);
		}
		TestSupport.shot(act, "picker");
	}

	@Test
	public void pickerWithoutPhotosOrWithoutCard() {
		MainActivity act = start();
		// With no photos there is no CoverFlow at all, only a TextView reporting zero images.
		assertNull(find(act.selectPhoto.selectPhotoLayou, CoverFlow.class));
		TextView none = find(act.selectPhoto.selectPhotoLayou, TextView.class);
		assertEquals("0 images available", none.getText().toString());
		assertTrue(none.isShown());

		// A second activity is started with storage unmounted; its dialog cannot be cancelled, and
		// its negative button finishes the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MainActivity noCard = start();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(noCard.getString(R.string.not_found_sdcard), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(noCard.isFinishing());
	}

	@Test
	public void cameraAndGalleryButtons() {
		MainActivity act = start();
		// the first two camera taps show the tip, whose OK opens the camera writing to the camera path
		for (int i = 0; i < 2; i++) {
			tap(act.selectPhoto.cameraLayout);
			AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(act.getString(R.string.camera_tip), shadowOf(tip).getMessage().toString());
			assertNull(shadowOf(act).getNextStartedActivityForResult());
			tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();
			assertCamera(act);
		}
		// On the third tap the latest dialog is still the second tip, so no new tip showed and the
		// camera starts directly.
		Dialog lastTip = ShadowAlertDialog.getLatestDialog();
		tap(act.selectPhoto.cameraLayout);
		assertSame(lastTip, ShadowAlertDialog.getLatestDialog());
		assertCamera(act);

		tap(act.selectPhoto.galleryLayout);
		Intent gallery = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// Starting the gallery leaves the activity in picker status until a result comes back.
		assertEquals(MainActivity.MSELECTPHOTO, MainActivity.MSTATUS);
	}

	private static void assertCamera(Activity act) {
		// getNextStartedActivityForResult consumes the intent it returns, so each call checks a
		// fresh start.
		IntentForResult camera = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(PhotoPreference.TAKE_PHOTO, camera.requestCode);
		assertEquals(Uri.fromFile(new File(PhotoPreference.getCameraPath())),
				camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void carouselPickOpensTheEditorOnce() throws Exception {
		// a is newer (2000), so carousel position 0 is red a and position 1 is blue b.
		photo("a.jpg", 200, 150, Color.RED, 2000);
		photo("b.jpg", 150, 200, Color.BLUE, 1000);
		MainActivity act = start();
		CoverFlow cf = find(act.selectPhoto.selectPhotoLayou, CoverFlow.class);
		View picker = act.selectPhoto.selectPhotoLayou;
		// Position 1 picks the blue photo; the second click on position 0 must neither replace the
		// editor nor its photo.
		cf.performItemClick(cf.getChildAt(0), 1, 1);
		MainView editor = act.mView;
		cf.performItemClick(cf.getChildAt(0), 0, 0);
		assertSame(editor, act.mView);
		assertEditorWith(act, 150, 200, Color.BLUE);
		assertEquals(1, act.photo_pagerIndex);
		// the photo starts centred and scaled to the screen height
		assertEquals((act.mainLayout.getWidth() - 150) / 2, act.mView.pCanvas.lovePhoto_X, 0.5f);
		// The scale is the layout height plus the action bar height over the photo's 200-pixel
		// height.
		assertEquals((float) (act.mainLayout.getHeight() + act.actionBar.getHeight()) / 200, act.mView.pCanvas.lovePhoto_Scale, 0.001f);
		// the picker goes when the editor has slid in
		until("the picker to go", () -> act.selectPhoto == null);
		assertNull(picker.getParent());
		assertFalse(act.actionBar.isShowing());
	}

	/** A carousel photo whose file went away after the carousel was filled opens the editor without a photo. */
	@Test
	public void aCarouselPhotoThatCannotBeReadOpensTheEditorWithoutAPhoto() throws Exception {
		String path = photo("a.jpg", 200, 150, Color.RED, 1000);
		final MainActivity act = start();
		// The file is deleted after the carousel is filled, so only the click reads the missing
		// file.
		new File(path).delete();
		CoverFlow cf = find(act.selectPhoto.selectPhotoLayou, CoverFlow.class);
		cf.performItemClick(cf.getChildAt(0), 0, 0);
		until("the editor", () -> act.selectPhoto == null);
		assertNull(act.mView.pCanvas.lovePhoto);
	}

	@Test
	public void galleryPickOpensTheEditor() throws Exception {
		MainActivity act = start();
		tap(act.selectPhoto.galleryLayout);
		Intent gallery = shadowOf(act).getNextStartedActivityForResult().intent;
		// cancelled, or something that is no picture: the picker stays
		shadowOf(act).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		File text = new File(sd(), "notes.txt");
		new FileOutputStream(text).close();
		shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		settle();
		assertNull(act.mView);
		assertNotNull(act.selectPhoto);

		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The shadow resolver hands these bytes to anyone opening the content URI, standing in for
		// a gallery provider.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(jpegBytes(180, 120, Color.GREEN)));
		shadowOf(act).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		settle();
		assertEditorWith(act, 180, 120, Color.GREEN);
		assertNull(act.selectPhoto);
		assertFalse(act.actionBar.isShowing());
	}

	@Test
	public void cameraShotOpensTheEditorFittedToTheScreen() throws Exception {
		MainActivity act = start();
		tap(act.selectPhoto.cameraLayout);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent camera = shadowOf(act).getNextStartedActivityForResult().intent;
		// The camera result carries no data, so the picture comes from this file at the camera
		// path, three screen widths by two.
		jpeg(new File(PhotoPreference.getCameraPath()), MainActivity.WIDTH * 3, MainActivity.WIDTH * 2, Color.YELLOW);
		// With a screen 480 wide, the 1440x960 shot must arrive as 480x320, its width fitted and
		// its 3:2 ratio kept.
		shadowOf(act).receiveResult(camera, Activity.RESULT_OK, null);
		settle();
		// decoded no larger than the screen, its proportions kept
		assertEditorWith(act, MainActivity.WIDTH, MainActivity.WIDTH * 2 / 3, Color.YELLOW);
	}
}
