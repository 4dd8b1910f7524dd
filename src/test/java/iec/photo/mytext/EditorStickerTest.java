package iec.photo.mytext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import iec.testing.TestSupport;

/** Job 6: stickers on the photo are selected, dragged, pinched, rotated and deleted; a double tap hides and shows the bars. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStickerTest {
	private MainActivity act;
	private DokuyiCanvas canvas;

	@Before
	public void setUp() throws Exception {
		act = openEditor();
		canvas = act.mView.dCanvas;
	}

	/** Opens a photo the way the picker does: its Gallery button asks for one, the answer opens it in the editor. */
	static MainActivity openEditor() throws Exception {
		MainActivity act = startApp();
		press(act.selectPhoto.galleryLayout);
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		photo.getParentFile().mkdirs();
		Bitmap red = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(photo);
		red.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		while (shadowOf(act).getNextStartedActivity() != null)
			;
		shadowOf(Looper.getMainLooper()).idle();
		return act;
	}

	/** Starts the program on the photo picker, with this test's fresh preferences. */
	static MainActivity startApp() {
		TestSupport.freshInstall();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A finger down and up on a button. */
	static void press(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 1, 1);
		touch(v, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stickersAreSelectedDraggedPinchedRotatedAndDeleted() {
		Element a = addSticker(Color.GREEN), b = addSticker(Color.BLUE);
		int top = act.mView.banner_H;
		assertEquals(0, a.post_X, 0);
		assertEquals(top, a.post_Y, 0);
		assertEquals(80, b.post_X, 0);

		// A tap on A selects it and brings it to the top.
		tap(canvas, 40, top + 30);
		assertSame(a, selected());
		assertEquals(DokuyiCanvas.EDTIDSTICKER, DokuyiCanvas.EDTIDFOCUS);

		// A drag moves it by the finger's way; dragged off the left edge, half of it stays on the screen.
		waitTapWindow();
		touch(canvas, MotionEvent.ACTION_DOWN, 40, top + 30);
		touch(canvas, MotionEvent.ACTION_MOVE, 100, top + 90);
		assertEquals(60, a.post_X, 0.01);
		assertEquals(top + 60, a.post_Y, 0.01);
		touch(canvas, MotionEvent.ACTION_MOVE, -400, top + 90);
		touch(canvas, MotionEvent.ACTION_UP, -400, top + 90);
		assertEquals(-40, a.post_X, 0.01);
		waitTapWindow();
		touch(canvas, MotionEvent.ACTION_DOWN, 0, top + 90);
		touch(canvas, MotionEvent.ACTION_MOVE, 100, top + 90);
		touch(canvas, MotionEvent.ACTION_UP, 100, top + 90);
		assertEquals(60, a.post_X, 0.01);
		assertSame(a, selected());

		// Two fingers 100 apart spread to 150 and turn by 45 degrees: the sticker grows by 1.5 and turns with them.
		float cx = a.post_X + 40, cy = a.post_Y + 30;
		waitTapWindow();
		touch(canvas, MotionEvent.ACTION_DOWN, cx - 50, cy);
		touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
		touch(canvas, MotionEvent.ACTION_MOVE, cx - 50, cy, cx - 50 + 106.066f, cy + 106.066f);
		touch(canvas, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx - 50 + 106.066f, cy + 106.066f);
		touch(canvas, MotionEvent.ACTION_UP, cx - 50, cy);
		assertEquals(1.5f, a.scale, 0.01);
		assertEquals(45f, a.rotate, 0.1);
		assertSame(a, selected());

		// The rotate button turns the selected sticker by another 90 degrees.
		press(act.mView.softiconback_Rotate);
		assertEquals(135f, a.rotate, 0.1);

		// The delete button sits on the scaled sticker's top-left corner, turned with it: a tap there removes A.
		double t = Math.toRadians(a.rotate);
		float dx = -40 * a.scale, dy = -30 * a.scale;
		tap(canvas, (float) (cx + dx * Math.cos(t) - dy * Math.sin(t)), (float) (cy + dx * Math.sin(t) + dy * Math.cos(t)));
		assertEquals(1, canvas.dokuyiList.list.size());
		assertSame(b, canvas.dokuyiList.list.get(0));
		assertEquals(-1, canvas.dokuyiList.itemID);

		// A double tap hides the bars, the next one shows them again.
		doubleTap();
		TestSupport.waitFor("the bars to hide", 10000, () -> act.mView.topBannerLayout.getVisibility() == View.GONE
				&& act.mView.bottomBannerLayout.getVisibility() == View.GONE);
		assertEquals(MainView.FULLSCREEN, MainView.STATUS);
		doubleTap();
		TestSupport.waitFor("the bars to show", 10000, () -> act.mView.topBannerLayout.getVisibility() == View.VISIBLE
				&& act.mView.bottomBannerLayout.getVisibility() == View.VISIBLE);
		assertEquals(0, MainView.STATUS);
	}

	/** With nothing selected, a drag picks a shrunken sticker where it shows (not where its full size would be). */
	@Test
	public void aDragWithNothingSelectedPicksAShrunkenStickerWhereItShows() {
		Element a = addSticker(Color.GREEN);
		addSticker(Color.BLUE);
		int top = act.mView.banner_H;
		a.scale = 0.5f; // as a pinch leaves it: 40x30 about its middle (40, top + 30)
		// B is selected, then taken off with its delete button: nothing is selected and the stickers keep the focus
		tap(canvas, 120, top + 30);
		tap(canvas, 80, top);
		assertEquals(-1, canvas.dokuyiList.itemID);
		waitTapWindow();
		touch(canvas, MotionEvent.ACTION_DOWN, 50, top + 40);
		touch(canvas, MotionEvent.ACTION_MOVE, 56, top + 40);
		assertSame(a, selected());
	}

	/** Once the first of three fingers lifts, the two left (ids 1 and 2) are read by their place in the event. */
	@Test
	public void aPinchGoesOnWithTheFingersLeftAfterTheFirstLifts() {
		Element a = addSticker(Color.GREEN);
		tap(canvas, 40, act.mView.banner_H + 30);
		waitTapWindow();
		touch(canvas, MotionEvent.ACTION_DOWN, 0, 300);
		touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300, 100, 300);
		touch(canvas, MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 300, 100, 300, 200, 300);
		touch(canvas, MotionEvent.ACTION_POINTER_UP, 0, 300, 100, 300, 200, 300);
		// the two left, 100 apart as the pinch began, spread to 200
		canvas.dispatchTouchEvent(eventWithIds(1, MotionEvent.ACTION_MOVE, 100, 300, 200, 300));
		canvas.dispatchTouchEvent(eventWithIds(1, MotionEvent.ACTION_MOVE, 100, 300, 300, 300));
		assertEquals(2f, a.scale, 0.01);
		assertEquals(0f, a.rotate, 0.1);
	}

	/** Under a square frame the sticker layer, drawn on a canvas of its own (as a display list records it), restores only what it saved. */
	@Test
	public void underASquareFrameTheStickerLayerDrawsOnACanvasOfItsOwn() {
		addSticker(Color.GREEN);
		act.mView.pCanvas.isRect = false; // as a square frame sets it
		Canvas c = new Canvas(Bitmap.createBitmap(MainActivity.WIDTH, MainActivity.HEIGHT, Bitmap.Config.ARGB_8888));
		canvas.draw(c);
		assertEquals(1, c.getSaveCount());
	}

	/** Adds an 80x60 sticker the way the lists do. */
	private Element addSticker(int color) {
		Bitmap bit = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		bit.eraseColor(color);
		canvas.loadSticker(bit, 0, canvas.dokuyiList.list.size(), 0);
		return canvas.dokuyiList.list.get(canvas.dokuyiList.list.size() - 1);
	}

	private Element selected() {
		return canvas.dokuyiList.list.get(canvas.dokuyiList.itemID);
	}

	/** Two presses inside the 200 ms window (real time), again up to 3 times until the canvas takes them as a double tap. */
	private void doubleTap() {
		int status = MainView.STATUS;
		for (int tries = 0; tries < 3 && MainView.STATUS == status; tries++) {
			waitTapWindow();
			for (int i = 0; i < 2; i++) {
				touch(canvas, MotionEvent.ACTION_DOWN, 250, 400);
				touch(canvas, MotionEvent.ACTION_UP, 250, 400);
			}
			waitTapWindow();
		}
	}

	/** Presses closer than 200 ms count as a double tap: each gesture waits until the last one has expired. */
	private void waitTapWindow() {
		TestSupport.waitFor("the double-tap window to pass", 3000, () -> canvas.DoubleTapDown == 0);
	}

	private void tap(View v, float x, float y) {
		waitTapWindow();
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One touch event with a pointer at each x, y pair. */
	static MotionEvent event(int action, float... xy) {
		return eventWithIds(0, action, xy);
	}

	/** One touch event with a pointer at each x, y pair, their ids counting from firstId. */
	static MotionEvent eventWithIds(int firstId, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = firstId + i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Sends one event with a pointer at each x, y pair. */
	static void touch(View v, int action, float... xy) {
		MotionEvent e = event(action, xy);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
