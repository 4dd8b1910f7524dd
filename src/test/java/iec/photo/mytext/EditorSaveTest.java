package iec.photo.mytext;

import static iec.photo.mytext.EditorStickerTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import iec.sticker.PhotoPreference;
import iec.testing.TestSupport;

/** Jobs 7 and 8: Ok opens the save screen (save, share, back to editing); Cancel goes back to the photo picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {
	private MainActivity act;
	private MainView view;

	@Before
	public void setUp() throws Exception {
		act = EditorStickerTest.openEditor();
		view = act.mView;
	}

	@Test
	public void okSavesAndSharesThePictureThenEditingGoesOn() {
		press(view.softiconback_Ok);
		assertEquals(MainView.SAVESCREEN, MainView.STATUS);
		assertSame(view.mainViewLayout, view.save_screen_Layout.getParent());
		assertEquals(View.GONE, view.topBannerLayout.getVisibility());
		assertEquals(View.GONE, view.bottomBannerLayout.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		TestSupport.shot(act, "save_screen");

		// Save writes the picture as it shows, as a JPEG under the external storage.
		press(view.save_screen_save_button);
		File saved = new File(view.saveSDpath);
		assertTrue(saved.getPath(), saved.getPath().startsWith(PhotoPreference.sdImgPath + "/MyText/") && saved.getName().endsWith(".jpg"));
		Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
		assertNotNull(picture);
		assertEquals(view.mainViewLayout.getWidth(), picture.getWidth());
		assertEquals(view.mainViewLayout.getHeight(), picture.getHeight());
		int middle = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
		assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 60 && Color.blue(middle) < 60);
		assertEquals("Saved: " + saved.getPath(), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, view.save_screen_Layout.getVisibility());

		// Share sends that picture through the chooser.
		press(view.save_screen_share_button);
		assertShared(saved);

		// The third button goes back to editing; no interstitial loaded, so none shows.
		press(view.save_screen_cancel_button);
		assertNull(view.save_screen_Layout.getParent());
		assertEquals(0, MainView.STATUS);
		assertEquals(View.VISIBLE, view.topBannerLayout.getVisibility());
		assertEquals(View.VISIBLE, view.bottomBannerLayout.getVisibility());
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	/** Share before Save writes the picture itself; the canvas ignores touches while the save screen is up. */
	@Test
	public void shareFirstWritesThePictureAndTheSaveScreenIgnoresTouches() {
		press(view.softiconback_Ok);
		EditorStickerTest.touch(view.dCanvas, MotionEvent.ACTION_DOWN, 100, 200);
		EditorStickerTest.touch(view.dCanvas, MotionEvent.ACTION_UP, 100, 200);
		EditorStickerTest.touch(view.dCanvas, MotionEvent.ACTION_DOWN, 100, 200);
		assertEquals(0, view.dCanvas.DoubleTapDown);
		File file = new File(view.saveSDpath);
		file.delete(); // a picture saved by another test in the same second has this name
		assertFalse(file.exists());
		press(view.save_screen_share_button);
		assertShared(file);
		Bitmap picture = BitmapFactory.decodeFile(file.getPath());
		assertEquals(view.mainViewLayout.getWidth(), picture.getWidth());
		assertEquals(view.mainViewLayout.getHeight(), picture.getHeight());
		assertEquals(MainView.SAVESCREEN, MainView.STATUS);
	}

	@Test
	public void cancelAsksThenGoesBackToThePicker() {
		// Cancel asks first; the dialog's Cancel keeps the editor.
		press(view.softiconback_Cancel);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.exit_edit), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.MEDITPHOTO, MainActivity.MSTATUS);
		assertSame(view, act.mView);

		// Back asks the same; OK slides the editor away over the picker, and the editor's drawing thread ends.
		int drawing = drawingThreads();
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(ask == again);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor("the editor to slide away", 5000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return act.mView == null;
		});
		assertEquals(MainActivity.MSELECTPHOTO, MainActivity.MSTATUS);
		assertEquals(1, act.mainLayout.getChildCount());
		assertSame(act.selectPhoto.selectPhotoLayou, act.mainLayout.getChildAt(0));
		assertTrue(act.actionBar.isShowing());
		assertFalse(act.isFinishing());
		TestSupport.waitFor("the editor's drawing thread to end", 2000, () -> drawingThreads() == drawing - 1);
	}

	/** The drawing thread ends too when the activity is destroyed with the editor open. */
	@Test
	public void destroyingTheActivityEndsTheEditorsDrawingThread() throws Exception {
		Thread.sleep(200); // the thread's first passes see its canvas shown
		int drawing = drawingThreads();
		act.onDestroy();
		TestSupport.waitFor("the editor's drawing thread to end", 2000, () -> drawingThreads() == drawing - 1);
	}

	/** The threads running a sticker canvas's drawing loop. */
	private static int drawingThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(DokuyiCanvas.class.getName()) && frame.getMethodName().equals("run")) {
					n++;
					break;
				}
		return n;
	}

	private void assertShared(File file) {
		Intent[] started = new Intent[1];
		TestSupport.waitFor("the share chooser", 5000, () -> (started[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
		Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(file.length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the share's delayed dismissLoading
	}
}
