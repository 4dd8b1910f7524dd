/*
 * Tests the photo editor under Robolectric with native graphics, starting each test from a fresh
 * install with a photo picked into the editor. They drive it as a user would: touch events sent to
 * the sticker canvas, taps on banner buttons, clicks on list cells. They then check the photo
 * canvas's position, scale and rotation, the editor's static status values, the list of stickers
 * and the pixels of rendered bitmaps. List pages are bound on worker threads, so cells are read
 * only after waiting for their rows and settling. Some tests copy theme content files onto disk or
 * write lock preferences and rebuild the editor before acting. Shared helpers come from
 * EditorPickTest, EditorStickerTest and PurchasedTabTest.
 */
package iec.photo.mytext;

import static iec.photo.mytext.EditorPickTest.near;
import static iec.photo.mytext.EditorPickTest.settle;
import static iec.photo.mytext.EditorPickTest.tap;
import static iec.photo.mytext.EditorPickTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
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
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


import iec.ias.IASMainActivity;
import iec.ias.coins.IAS_Config;
import iec.testing.TestSupport;
import iec.tools.Func;

/** The editor: moving, scaling and turning the photo; text entry; text stickers, word art, frames, stickers and characters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest {
	/**
	 * The editor activity built by setUp; reopenWithUnlocked calls setUp again, so this and v are
	 * replaced mid-test.
	 */
	private MainActivity act;
	/**
	 * The activity's main view: its dCanvas takes the touch events and holds the stickers list,
	 * and its pCanvas holds the photo's position, scale and rotation.
	 */
	private MainView v;

	/** The editor with a 200x150 red photo picked from the carousel. */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshInstall();
		act = EditorPickTest.pickIntoEditor(Color.RED);
		v = act.mView;
	}

	/**
	 * Sends one gesture from x,y pairs: the first pair is the press, each later pair a move, and
	 * the last pair is also where it is released. For example drag(150, 200, 250, 300) presses at
	 * (150,200), moves to (250,300) and releases there; at least one pair is needed.
	 */
	private void drag(float... xy) {
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_DOWN, xy[0], xy[1]));
		// Starts at index 2 and steps by two, so each pair after the press becomes one move.
		for (int i = 2; i < xy.length; i += 2)
			v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]));
		// The release is at the last pair, so it lands where the final move ended and adds no
		// motion of its own.
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]));
	}

	/** The view viewId in cell itemId of row row of a list page, once the page's worker thread has bound it. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T cell(final ListView page, final int row, int itemId, int viewId) {
		// Waits until the page has laid out more children than row, so that row exists, then
		// settles so the worker's binding has reached the cell before it is read.
		until("the list's cells", () -> page.getChildCount() > row);
		settle();
		// Unchecked cast: asking for the wrong view type fails with a ClassCastException at the
		// caller, not here.
		return (T) page.getChildAt(row).findViewById(itemId).findViewById(viewId);
	}

	/**
	 * Decodes the source art straight from the app's assets, so tests can compare what the editor
	 * drew against the original image.
	 */
	private Bitmap asset(String path) throws Exception {
		InputStream in = act.getAssets().open(path);
		Bitmap b = BitmapFactory.decodeStream(in);
		in.close();
		return b;
	}

	/**
	 * The centre pixel, by integer division: a 200x150 bitmap gives (100,75). Tests compare it
	 * with near, so scaling does not upset the check.
	 */
	private static int middle(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Null when the view has no drawable; any drawable that is not a BitmapDrawable makes the cast
	 * throw.
	 */
	private static Bitmap bitmapOf(ImageView iv) {
		return iv.getDrawable() == null ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/**
	 * The newest sticker is at the end of the list; on an empty list this throws.
	 */
	private Element lastSticker() {
		return v.dCanvas.dokuyiList.list.get(v.dCanvas.dokuyiList.list.size() - 1);
	}

	/**
	 * A lock icon counts as locked only when its drawable was created from R.drawable.lock; no
	 * drawable means unlocked.
	 */
	private static boolean locked(ImageView lock) {
		return lock.getDrawable() != null && shadowOf(lock.getDrawable()).getCreatedFromResId() == R.drawable.lock;
	}

	@Test
	public void dragMovesThePhotoPastADeadZoneAndKeepsASixthOnScreen() {
		PhotoCanvas p = v.pCanvas;
		float x0 = p.lovePhoto_X, y0 = p.lovePhoto_Y;
		// under WIDTH/20 nothing moves, and the photo does not jump once the move goes past it
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_DOWN, 150, 200));
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_MOVE, 160, 200));
		// The 10 px move stays inside the dead zone, so the photo has not moved.
		assertEquals(x0, p.lovePhoto_X, 0.01f);
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_MOVE, 190, 230));
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_UP, 190, 230));
		// The photo moves by the whole offset from the press point, 190 - 150 = 30 and 230 - 200 =
		// 30, not only by the part past the dead zone.
		assertEquals(x0 + 30, p.lovePhoto_X, 0.01f);
		assertEquals(y0 + 30, p.lovePhoto_Y, 0.01f);

		// (a second press within 200 ms would be a double tap)
		until("the double-tap window to pass", () -> v.dCanvas.DoubleTapDown == 0);
		// A far drag to the left tests the clamp at the screen's left edge.
		drag(150, 200, -3000, 200);
		// The photo's width after scaling.
		float picW = p.lovePhoto.getWidth() * p.lovePhoto_Scale;
		// lovePhoto_X plus half the unscaled width is the centre, and half the scaled width back
		// from it is the drawn left edge.
		float left = p.lovePhoto_X + p.lovePhoto.getWidth() / 2 - picW / 2;
		// The clamp leaves the left edge at minus five sixths of the scaled width; with picW 600
		// the left edge is -500, so the right edge sits at 100 and a sixth stays on screen.
		assertEquals(-(picW - picW / 6), left, 0.5f);
		// The drag was horizontal, so the vertical position kept by the first gesture is
		// unchanged.
		assertEquals(y0 + 30, p.lovePhoto_Y, 0.01f);
	}

	@Test
	public void pinchScalesAndTurnsThePhotoAndTheRotateButtonTurnsItByQuarters() {
		PhotoCanvas p = v.pCanvas;
		float s0 = p.lovePhoto_Scale;
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_DOWN, 100, 200));
		// The pointer index 1 is packed into the action by ACTION_POINTER_INDEX_SHIFT, so this
		// puts a second finger down at (200,200), 100 px from the first.
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 200, 200));
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
		// The fingers move to 50 and 250, 200 px apart, so the scale doubles from 100 px.
		assertEquals(s0 * 2, p.lovePhoto_Scale, 0.001f);
		assertEquals(0, p.lovePhoto_Rotate);
		// the fingers turn by 45 degrees at the same distance
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_MOVE, 150 - 70.7107f, 200 - 70.7107f, 150 + 70.7107f, 200 + 70.7107f));
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 130, 220, 270));
		v.dCanvas.dispatchTouchEvent(EditorStickerTest.event(MotionEvent.ACTION_UP, 80, 130));
		// Lifting the fingers keeps both the doubled scale and the turn.
		assertEquals(s0 * 2, p.lovePhoto_Scale, 0.001f);
		assertEquals(45, p.lovePhoto_Rotate, 1);
		// Saved because each rotate tap adds 90 to this value.
		int r = p.lovePhoto_Rotate;

		// Four quarter turns: after r + 270 the next tap gives r again, not r + 360, so the
		// rotation wraps at a full turn.
		int[] turns = { r + 90, r + 180, r + 270, r };
		for (int t : turns) {
			tap(v.softiconback_Rotate);
			assertEquals(t, p.lovePhoto_Rotate);
		}
		// After the gestures and rotations the focus is still on the photo.
		assertEquals(DokuyiCanvas.EDTIDPHOTO, DokuyiCanvas.EDTIDFOCUS);
	}

	@Test
	public void textEntryWithSizeFontBubbleAndColourBecomesASticker() throws Exception {
		tap(v.softiconback_down_Enter);
		EnterTextLayout e = v.enterTextLayout;
		// Text entry sets the editor's static STATUS, which other panels read.
		assertEquals(MainView.EDITORTEXT, MainView.STATUS);
		assertSame(v.mainViewLayout, e.getEnterTextLayout().getParent());
		// The bottom banner holds four children while typing and five once entry ends.
		assertEquals(4, v.bottomBannerLayout.getChildCount());
		assertEquals(View.GONE, v.softiconback_Rotate.getVisibility());
		e.enterTextLayout.performClick();
		assertEquals("", e.enterTextView.getHint().toString());

		SeekBar bar = (SeekBar) e.getEnterTextLayout().findViewById(R.id.widget_font_size_seekbar);
		TextView sizeTag = (TextView) e.getEnterTextLayout().findViewById(R.id.widget_font_size_seekbar_tag);
		// The seek bar's progress is the text size minus 14, so the default size 22 is progress 8.
		assertEquals(22 - 14, bar.getProgress());
		assertEquals("Current Size: 22", sizeTag.getText().toString());
		// Progress 20 gives size 20 + 14 = 34; the size is in sp, so the view's pixel size is 34
		// times the scaled density.
		bar.setProgress(20);
		float sp = act.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(34 * sp, e.enterTextView.getTextSize(), 0.5f);
		assertEquals("Current Size: 34", sizeTag.getText().toString());
		e.enterTextView.setText("Hi!");

		tap(v.text_Type_ImageView);
		assertEquals(MainView.Editor_TextSize, MainView.Editor_Status);
		TextTypeListLayout fonts = v.textSizeListLayout;
		// With no downloaded font themes, the font panel opens on the built-in tab, category 0.
		assertEquals(0, fonts.category_status);
		TextView font2 = cell(fonts.viewList.get(0), 0, R.id.text_size_item_3, R.id.text_size_adapter);
		android.graphics.Typeface before = e.enterTextView.getTypeface();
		font2.performClick();
		// The entry text takes the very typeface object the cell shows, not an equal copy.
		assertSame(font2.getTypeface(), e.enterTextView.getTypeface());
		assertNotSame(before, e.enterTextView.getTypeface());

		tap(v.text_Background_ImageView);
		// Opening the bubble panel drops the font panel.
		assertNull(v.textSizeListLayout);
		assertEquals(MainView.Editor_TextBackground, MainView.Editor_Status);
		ImageView bubble1 = cell(v.textBgListLayout.viewList.get(0), 0, R.id.text_bg_item_2, R.id.text_bg_adapter);
		bubble1.performClick();
		Bitmap bubble = bitmapOf(e.bgImageView), art = asset(TextBgListLayout.path + "001.png");
		// The bubble is the asset scaled by the view's mScale and then by 1.35, truncated to int:
		// a 100 px wide asset at mScale 1 gives 135.
		assertEquals((int) (art.getWidth() * v.mScale * 1.35f), bubble.getWidth());
		assertTrue(near(middle(art), middle(bubble)));

		tap(v.text_Color_ImageView);
		// Opening the colour panel drops the bubble panel.
		assertNull(v.textBgListLayout);
		ImageView red = cell(v.textColorListLayout.viewList.get(0), 0, R.id.text_color_item_2, R.id.text_color_adapter);
		red.performClick();
		int drakred = act.getResources().getColor(R.color.drakred);
		assertEquals(drakred, e.enterTextView.getCurrentTextColor());

		// Ok: the framed text is drawn into a sticker and text entry ends
		tap(v.softiconback_Ok);
		assertEquals(1, v.dCanvas.dokuyiList.list.size());
		Bitmap sticker = lastSticker().myBitmap;
		// The sticker has the size of the whole entry layout, so the bubble and the text are drawn
		// into it together.
		assertEquals(e.enterTextLayout.getWidth(), sticker.getWidth());
		assertEquals(e.enterTextLayout.getHeight(), sticker.getHeight());
		// Scans every pixel until one is near drakred; both loops stop as soon as one is found.
		boolean redText = false;
		for (int x = 0; x < sticker.getWidth() && !redText; x++)
			for (int y = 0; y < sticker.getHeight() && !redText; y++)
				redText = near(drakred, sticker.getPixel(x, y));
		assertTrue(redText);
		// Ok returns STATUS to 0 and detaches the entry layout, and the banner gets its fifth
		// child back.
		assertEquals(0, MainView.STATUS);
		assertNull(e.getEnterTextLayout().getParent());
		assertEquals(5, v.bottomBannerLayout.getChildCount());
		assertEquals(View.VISIBLE, v.softiconback_Rotate.getVisibility());

		// and a text sticker beside it, for the picture
		tap(v.softiconback_down_TextSticker);
		((ImageView) cell(v.textStickerListLayout.viewList.get(0), 0, R.id.dokuyi_list_item_3, R.id.dokuyi_adapter)).performClick();
		// The text sticker is added beside the text sticker made by Ok.
		assertEquals(2, v.dCanvas.dokuyiList.list.size());
		// The same button closes the list before the screenshot.
		tap(v.softiconback_down_TextSticker);
		TestSupport.shot(act, "editor");
	}

	@Test
	public void cancelLeavesTextEntryWithoutASticker() {
		tap(v.softiconback_down_Enter);
		v.enterTextLayout.enterTextView.setText("gone");
		// while typing, a drag on the picture does not move the photo
		float x0 = v.pCanvas.lovePhoto_X;
		// While text entry is open, the drag does not move the photo.
		drag(150, 200, 250, 300);
		assertEquals(x0, v.pCanvas.lovePhoto_X, 0.01f);

		tap(v.softiconback_Cancel);
		assertEquals(0, MainView.STATUS);
		assertTrue(v.dCanvas.dokuyiList.list.isEmpty());
		assertNull(v.enterTextLayout.getEnterTextLayout().getParent());
		assertEquals(5, v.bottomBannerLayout.getChildCount());
		// Cancel stops the entry layout's thread and returns the activity's MSTATUS to photo
		// editing.
		assertTrue(v.enterTextLayout.isStopThread);
		assertEquals(MainActivity.MEDITPHOTO, MainActivity.MSTATUS);
	}

	@Test
	public void themeFontFromADownloadedTheme() throws Exception {
		// the store was open (its theme cache is set up) and left a font theme in the theme folder
		IAS_Config.initIAS(act);
		// Puts one font theme's content on disk; the returned file lies in that theme's own
		// folder.
		File dest = PurchasedTabTest.download("FTNCD9835OQUBMI");
		File dir = dest.getParentFile();
		try {
			tap(v.softiconback_down_Enter);
			tap(v.text_Type_ImageView);
			TextTypeListLayout fonts = v.textSizeListLayout;
			// With a downloaded font theme on disk, the font panel opens on the theme tab,
			// category 1.
			assertEquals(1, fonts.category_status);
			TextView theme = cell(fonts.viewList.get(0), 0, R.id.text_size_item_1, R.id.text_size_adapter);
			assertEquals("DejaVu Sans One", theme.getText().toString());
			theme.performClick();
			assertSame(theme.getTypeface(), v.enterTextLayout.enterTextView.getTypeface());

			// the built-in fonts are the other tab
			fonts.offLineLayout.performClick();
			// The offline tab switches to the built-in fonts, category 0.
			assertEquals(0, fonts.category_status);
			TextView builtIn = cell(fonts.viewList.get(0), 1, R.id.text_size_item_1, R.id.text_size_adapter);
			builtIn.performClick();
			assertSame(builtIn.getTypeface(), v.enterTextLayout.enterTextView.getTypeface());
			assertNotSame(theme.getTypeface(), builtIn.getTypeface());
		} finally {
			// The file goes first because File.delete removes only an empty directory.
			dest.delete();
			dir.delete();
		}
	}

	@Test
	public void textStickersAndWordArtLandOnThePicture() throws Exception {
		tap(v.softiconback_down_TextSticker);
		assertEquals(MainView.Editor_TextSticker, MainView.Editor_Status);
		TextStickerListLayout letters = v.textStickerListLayout;
		// Letters open on their first tab, category 0, and the first cell shows no lock.
		assertEquals(0, letters.category_status);
		ImageView first = cell(letters.viewList.get(0), 0, R.id.dokuyi_list_item_1, R.id.dokuyi_adapter);
		assertFalse(locked((ImageView) letters.viewList.get(0).getChildAt(0).findViewById(R.id.dokuyi_list_item_1).findViewById(R.id.dokuyi_lock)));
		first.performClick();
		assertEquals(1, v.dCanvas.dokuyiList.list.size());
		// The sticker's centre colour matches the first letter asset.
		assertTrue(near(middle(asset("drawable/textsticker/character_001.png")), middle(lastSticker().myBitmap)));
		assertEquals(0, v.dCanvas.dokuyiList.itemID);

		tap(v.softiconback_down_WorldArt);
		// Opening word art drops the letters list.
		assertNull(v.textStickerListLayout);
		assertEquals(MainView.Editor_WorldArt, MainView.Editor_Status);
		WorldArtListLayout art = v.worldArtListLayout;
		// Under the default locale, English word art comes first.
		assertArrayEquals(new String[] { "en", "zh", "th" }, art.pathHead);
		((ImageView) cell(art.viewList.get(0), 0, R.id.worldart_list_item_1, R.id.worldart_adapter)).performClick();
		assertEquals(2, v.dCanvas.dokuyiList.list.size());
		assertTrue(near(middle(asset("drawable/wordart/en_wordart/001.png")), middle(lastSticker().myBitmap)));
		// the same button closes the list
		tap(v.softiconback_down_WorldArt);
		assertNull(v.worldArtListLayout);
		// Closing the list also empties the banner frame that held it.
		assertEquals(0, v.downBannerSelectFrameLayout.getChildCount());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void wordArtOrderFollowsTheLocale() throws Exception {
		// The zh-rCN qualifier gives the activity the country zh_CN.
		assertEquals("zh_CN", act.country);
		tap(v.softiconback_down_WorldArt);
		// The locale's language moves to the front: zh, then en, then th, and the first cell then
		// draws the Chinese art.
		assertArrayEquals(new String[] { "zh", "en", "th" }, v.worldArtListLayout.pathHead);
		((ImageView) cell(v.worldArtListLayout.viewList.get(0), 0, R.id.worldart_list_item_1, R.id.worldart_adapter)).performClick();
		assertTrue(near(middle(asset("drawable/wordart/zh_wordart/001.png")), middle(lastSticker().myBitmap)));

		// Set directly; the list reads it only when it is built.
		act.country = "th_TH";
		// Closing and reopening rebuilds the list, so the new country takes effect.
		tap(v.softiconback_down_WorldArt);
		tap(v.softiconback_down_WorldArt);
		// With th_TH, Thai comes first, followed by en and zh.
		assertArrayEquals(new String[] { "th", "en", "zh" }, v.worldArtListLayout.pathHead);
		((ImageView) cell(v.worldArtListLayout.viewList.get(0), 0, R.id.worldart_list_item_1, R.id.worldart_adapter)).performClick();
		assertTrue(near(middle(asset("drawable/wordart/th_wordart/001.png")), middle(lastSticker().myBitmap)));
	}

	/** A player who unlocked the frames and the characters earlier (their unlock is kept in the preferences). */
	private void reopenWithUnlocked(String... locks) throws Exception {
		// Writes false under each lock key and commits at once, before setUp builds a new editor
		// that reads them.
		for (String lock : locks)
			Func.getPrefer(act).edit().putBoolean(lock, false).commit();
		// Runs the whole setup again, so act and v now point to the new editor.
		setUp();
	}

	@Test
	public void anUnlockedFrameGoesOverThePictureAndTheFirstCellTakesItOff() throws Exception {
		reopenWithUnlocked(MainActivity.LockFrame);
		// The art button opens the art list, which holds the frame, sticker and character buttons.
		tap(v.softiconback_down_Art);
		assertNotNull(v.textListLayout);
		tap(v.softiconback_down_Frames);
		assertEquals(MainView.Editor_Frames_FullScreen, MainView.Editor_Status);
		FullScreenListLayout frames = v.fatherFullScreenListLayout;
		// The full-screen frame list is attached to the main layout, not to the banner.
		assertSame(v.mainViewLayout, frames.getFullScreenRelativeLayout().getParent());
		ListView page = frames.viewList.get(0);
		ImageView noFrame = cell(page, 0, R.id.full_screen_list_item_1, R.id.full_screen_adapter);
		// Read directly because cell has already waited for row 0; the second cell of the row is
		// the first frame.
		ImageView frame1 = (ImageView) page.getChildAt(0).findViewById(R.id.full_screen_list_item_2).findViewById(R.id.full_screen_adapter);
		assertFalse(locked((ImageView) page.getChildAt(0).findViewById(R.id.full_screen_list_item_2).findViewById(R.id.full_screen_lock)));

		frame1.performClick();
		Bitmap art = asset("drawable/category2/frame_001.png"), shown = bitmapOf(v.frameImageView);
		// The frame is shown at half the asset's width.
		assertEquals(art.getWidth() / 2, shown.getWidth());
		assertTrue(near(art.getPixel(1, 1), shown.getPixel(0, 0)));
		// a frame that is not square is stretched over the whole picture
		assertEquals(ImageView.ScaleType.FIT_XY, v.frameImageView.getScaleType());
		// The photo canvas records that a frame now shapes the picture.
		assertTrue(v.pCanvas.isRect);
		noFrame.performClick();
		// The first cell clears the frame bitmap.
		assertNull(bitmapOf(v.frameImageView));
	}

	@Test
	public void lockedStickersAskToUnlockAndUnlockedCharactersLand() throws Exception {
		// Only characters are unlocked; stickers stay locked.
		reopenWithUnlocked(MainActivity.LockCharacter);
		tap(v.softiconback_down_Art);
		tap(v.softiconback_down_Sticker);
		assertEquals(MainView.Editor_Stickers_FullScreen, MainView.Editor_Status);
		ListView page = v.fatherFullScreenListLayout.viewList.get(0);
		ImageView sticker1 = cell(page, 0, R.id.full_screen_list_item_1, R.id.full_screen_adapter);
		assertTrue(locked((ImageView) page.getChildAt(0).findViewById(R.id.full_screen_list_item_1).findViewById(R.id.full_screen_lock)));
		sticker1.performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertTrue(shadowOf(ask).getMessage().toString().endsWith(act.getString(R.string.string_buy1_dokuyi_2)));
		// Declining the offer leaves stickers locked and adds nothing to the picture.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(act.isLockStickers);
		assertTrue(v.dCanvas.dokuyiList.list.isEmpty());

		tap(v.softiconback_down_Role);
		assertEquals(MainView.Editor_Character_FullScreen, MainView.Editor_Status);
		page = v.fatherFullScreenListLayout.viewList.get(0);
		ImageView character1 = cell(page, 0, R.id.full_screen_list_item_1, R.id.full_screen_adapter);
		assertFalse(locked((ImageView) page.getChildAt(0).findViewById(R.id.full_screen_list_item_1).findViewById(R.id.full_screen_lock)));
		character1.performClick();
		// No new dialog: the unlocked character lands without asking.
		assertSame(ask, ShadowAlertDialog.getLatestDialog());
		assertEquals(1, v.dCanvas.dokuyiList.list.size());
		assertEquals(2, lastSticker().whatID);
		assertTrue(near(middle(asset("drawable/category3/character_001.png")), middle(lastSticker().myBitmap)));
	}

	@Test
	public void storeCellsOfTheOnlineTabsOpenTheStore() {
		// the online tab of a list without downloaded items holds the store's themes
		tap(v.softiconback_down_Art);
		tap(v.softiconback_down_Frames);
		FullScreenListLayout frames = v.fatherFullScreenListLayout;
		frames.onLineLayout.performClick();
		// The online tab is category 1, and its cells are store entries, not items.
		assertEquals(1, frames.category_status);
		((ImageView) cell(frames.viewList.get(0), 0, R.id.full_screen_list_item_1, R.id.full_screen_adapter)).performClick();
		assertStore();
		// Opening the store applies no frame.
		assertNull(bitmapOf(v.frameImageView));

		tap(v.softiconback_down_TextSticker);
		TextStickerListLayout letters = v.textStickerListLayout;
		letters.onLineLayout.performClick();
		((ImageView) cell(letters.viewList.get(0), 0, R.id.dokuyi_list_item_2, R.id.dokuyi_adapter)).performClick();
		assertStore();
		// Opening the store adds no sticker.
		assertTrue(v.dCanvas.dokuyiList.list.isEmpty());

	}

	private void assertStore() {
		// getNextStartedActivity consumes the intent, so each call checks the next start of an
		// activity.
		Intent started = shadowOf(act).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(IASMainActivity.class.getName(), started.getComponent().getClassName());
	}

	// ---- the picker panels' pages: colours, fonts and word art ----

	/** A downloaded theme under code whose content file is a copy of from, as a finished download leaves it. */
	private static void downloaded(String code, File from) throws Exception {
		// The path a finished download of code leaves its content at.
		File dest = PurchasedTabTest.destfile(code);
		// Creates the theme's folder first, since copying into a missing folder fails.
		dest.getParentFile().mkdirs();
		// Files.copy without REPLACE_EXISTING throws if the file is already there.
		Files.copy(from.toPath(), dest.toPath());
	}

	@Test
	public void aColourPageLeftBeforeItIsBoundShowsTheColoursItSets() {
		tap(v.softiconback_down_Enter);
		tap(v.text_Color_ImageView);
		TextColorListLayout colours = v.textColorListLayout;
		// The pager is the second child of the colour panel's layout.
		ViewPager pager = (ViewPager) colours.getRelativeLayout().getChildAt(1);
		// to page two and straight back, before page two's rows are bound
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		ImageView green = cell(colours.viewList.get(1), 0, R.id.text_color_item_1, R.id.text_color_adapter);
		pager.setCurrentItem(1);
		settle();
		// The cell still shows the colour its page set, despite being bound while the page was
		// away.
		assertEquals(R.drawable.thingreen_bg, shadowOf(green.getBackground()).getCreatedFromResId());
		green.performClick();
		assertEquals(act.getResources().getColor(R.color.thingreen), v.enterTextLayout.enterTextView.getCurrentTextColor());
	}

	@Test
	public void tenThemeFontsFillOnePageAndOneCellOfTheNext() throws Exception {
		IAS_Config.initIAS(act);
		File one = PurchasedTabTest.download("FTNCD9835OQUBMI");
		// Nine copies under codes ending 1 to 9, plus the original, give ten font themes.
		for (int i = 1; i < 10; i++)
			downloaded("FTNCD9835OQUBM" + i, one);
		tap(v.softiconback_down_Enter);
		tap(v.text_Type_ImageView);
		TextTypeListLayout fonts = v.textSizeListLayout;
		assertEquals(1, fonts.category_status);
		cell(fonts.viewList.get(0), 0, R.id.text_size_item_1, R.id.text_size_adapter);
		// Three rows of three cells take nine fonts, so the tenth goes to page two.
		assertEquals(3, fonts.viewList.get(0).getAdapter().getCount());
		fonts.viewPager.setCurrentItem(1);
		TextView tenth = cell(fonts.viewList.get(1), 0, R.id.text_size_item_1, R.id.text_size_adapter);
		assertEquals(1, fonts.viewList.get(1).getAdapter().getCount());
		assertEquals("DejaVu Sans One", tenth.getText().toString());
		// The second cell of page two's only row is left empty.
		assertEquals("", ((TextView) fonts.viewList.get(1).getChildAt(0).findViewById(R.id.text_size_item_2).findViewById(R.id.text_size_adapter)).getText().toString());
	}

	@Test
	public void eachFontOfAThemeOfSeveralIsOffered() throws Exception {
		// the store's theme of three fonts
		IAS_Config.initIAS(act);
		// The theme's three fonts are each offered as a cell.
		downloaded("AAAAA0007SRVAAA", new File("stubs/server/themes/AAAAA0007SRVAAA/destfile"));
		tap(v.softiconback_down_Enter);
		tap(v.text_Type_ImageView);
		TextView third = cell(v.textSizeListLayout.viewList.get(0), 0, R.id.text_size_item_3, R.id.text_size_adapter);
		assertEquals("Clean Fonts", third.getText().toString());
		third.performClick();
		assertSame(third.getTypeface(), v.enterTextLayout.enterTextView.getTypeface());
	}

	@Test
	public void switchingTheWordArtTabsLeavesOnePager() {
		tap(v.softiconback_down_WorldArt);
		WorldArtListLayout art = v.worldArtListLayout;
		art.onLineLayout.performClick();
		// Flipping to online and back must not add a second pager.
		art.offLineLayout.performClick();
		// the tab banner, the pager and its dots
		assertEquals(3, art.getFrameBackLayout().getChildCount());
		// The pager stays at index 1, between the tab banner and the dots.
		assertSame(art.viewPager, art.getFrameBackLayout().getChildAt(1));
	}

	@Test
	public void refreshingTheWordArtWithItsAdPageShownKeepsThePages() {
		tap(v.softiconback_down_WorldArt);
		WorldArtListLayout art = v.worldArtListLayout;
		// The last page of the word art list is its ad page.
		final ListView ad = art.viewList.get(art.pagesNum - 1);
		art.viewPager.setCurrentItem(art.pagesNum - 1);
		// Waits until the ad page has rows, so Refresh runs while it is shown and bound.
		until("the ad page", () -> ad.getChildCount() > 0);
		art.Refresh();
		// Refresh keeps the pager on the ad page.
		assertEquals(art.pagesNum - 1, art.viewPager.getCurrentItem());
	}

	/** With the photo deleted (the focus stays on the photo), a drag moves nothing and does not fail. */
	@Test
	public void aDragAfterThePhotoIsDeletedMovesNothing() {
		v.dCanvas.DelPhoto();
		drag(150, 200, 250, 300);
		// With the photo gone its position reads exactly 0, and the drag leaves it there.
		assertEquals(0, v.pCanvas.lovePhoto_X, 0);
		assertEquals(0, v.pCanvas.lovePhoto_Y, 0);
	}
}
