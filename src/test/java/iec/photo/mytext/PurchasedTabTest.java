package iec.photo.mytext;

import static iec.photo.mytext.EditorPickTest.near;
import static iec.photo.mytext.EditorPickTest.settle;
import static iec.photo.mytext.EditorPickTest.tap;
import static iec.photo.mytext.EditorPickTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


import iec.ias.items.GeneralProduct;
import iec.tools.Func;
import iec.testing.TestSupport;

/**
 * Job 5 of the store: the items of downloaded themes are in the "purchased" tab of each editor panel (frames,
 * stickers, characters, text stickers, word art, bubbles) and land on the picture like built-in ones.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchasedTabTest {
	/** Downloaded themes (their content files, as bundled in the app): two of stickers, one of each other kind. */
	static final String FRAME = "FQEAN7184EZOLZZ", STICKERS_A = "PVIGW3188EFIWDP", STICKERS_B = "XOESJ5469EESVJJ",
			CHARACTER = "GEFNF7210VTCJEF", LETTERS = "FLSBN0290UGCZVD", WORD_ART = "RZUFP7150BDGOEM", BUBBLE = "KDNZJ7894TRGFDZ";
	private MainActivity act;
	private MainView v;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshInstall();
		// a player who unlocked the full-screen lists earlier
		for (String lock : new String[] { MainActivity.LockFrame, MainActivity.LockStickers, MainActivity.LockCharacter }) {
			Func.getPrefer(RuntimeEnvironment.getApplication()).edit().putBoolean(lock, false).commit();
		}
		act = EditorPickTest.pickIntoEditor(Color.WHITE);
		v = act.mView;
		// the frames before any theme is downloaded: the built-in ones only
		tap(v.softiconback_down_Art);
		tap(v.softiconback_down_Frames);
		assertEquals(0, v.fatherFullScreenListLayout.category_status);
		tap(v.softiconback_down_Frames);
		// then the themes are downloaded in the store
		for (String code : new String[] { FRAME, STICKERS_A, STICKERS_B, CHARACTER, LETTERS, WORD_ART, BUBBLE }) {
			download(code);
		}
	}

	static File destfile(String code) {
		return new File(GeneralProduct.getRootPath() + code + File.separator + GeneralProduct.FILE_DEST);
	}

	/** Puts a bundled theme's content file in the theme folder, as a finished download leaves it; returns the file. */
	static File download(String code) throws Exception {
		File dest = destfile(code);
		dest.getParentFile().mkdirs();
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("ias/" + code + "/destfile");
		FileOutputStream out = new FileOutputStream(dest);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		out.close();
		in.close();
		return dest;
	}

	/** The middle colour of an item of a theme's content file, read straight from its zip. */
	static int item(String code, String entry) throws Exception {
		DataInputStream in = new DataInputStream(new FileInputStream(destfile(code)));
		in.skipBytes(in.readInt());
		ZipInputStream zip = new ZipInputStream(in);
		for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
			if (e.getName().equals(entry)) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = zip.read(buf)) > 0;)
					bytes.write(buf, 0, n);
				in.close();
				Bitmap b = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
				return middle(b);
			}
		}
		in.close();
		throw new AssertionError(entry + " not in " + code);
	}

	static int middle(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The picture of cell itemId of row row of a list page, once the page's worker thread has bound it. */
	private static ImageView cell(ListView page, int row, int itemId, int viewId) {
		until("the list's cells", () -> page.getChildCount() > row);
		settle();
		return (ImageView) page.getChildAt(row).findViewById(itemId).findViewById(viewId);
	}

	private Element lastSticker() {
		return v.dCanvas.dokuyiList.list.get(v.dCanvas.dokuyiList.list.size() - 1);
	}

	private void assertLanded(int count, String code, String entry) throws Exception {
		assertEquals(count, v.dCanvas.dokuyiList.list.size());
		assertTrue(code + " " + entry, near(item(code, entry), middle(lastSticker().myBitmap)));
	}

	/** A theme of the list whose data is not there adds no items: the total and the start offsets of the themes after it stay right. */
	@Test
	public void aThemeWithoutDataAddsNothingToTheCounts() {
		IAS_Theme t = new IAS_Theme();
		t.initThemeValue(act, IAS_Theme.cateSticker, 0);
		t.setThemeCateCount();
		int first = t.cateSize[1], all = t.themeBitmapsOfCateSize;
		t.themesOfCate = Arrays.asList(t.themesOfCate.get(0), "AAAAA0001SRVAAA", t.themesOfCate.get(1)); // the middle one not downloaded
		t.cateSize = new int[4];
		t.setThemeCateCount();
		assertArrayEquals(new int[] { 0, first, first, all }, t.cateSize);
		assertEquals(all, t.themeBitmapsOfCateSize);
	}

	@Test
	public void downloadedItemsAreInThePurchasedTabs() throws Exception {
		tap(v.softiconback_down_Frames);
		FullScreenListLayout frames = v.fatherFullScreenListLayout;
		assertEquals(1, frames.category_status); // opens on the purchased tab
		cell(frames.viewList.get(0), 0, R.id.full_screen_list_item_2, R.id.full_screen_adapter).performClick();
		Bitmap frame = ((BitmapDrawable) v.frameImageView.getDrawable()).getBitmap();
		assertTrue(near(item(FRAME, "frame/1.png"), middle(frame)));

		// the stickers of both themes, one after the other: the fifth is the second theme's first
		tap(v.softiconback_down_Sticker);
		FullScreenListLayout stickers = v.fatherFullScreenListLayout;
		assertEquals(1, stickers.category_status);
		cell(stickers.viewList.get(0), 1, R.id.full_screen_list_item_1, R.id.full_screen_adapter).performClick();
		assertLanded(1, STICKERS_B, "sticker/1.png");
		cell(stickers.viewList.get(0), 0, R.id.full_screen_list_item_4, R.id.full_screen_adapter).performClick();
		assertLanded(2, STICKERS_A, "sticker/4.png");

		tap(v.softiconback_down_Role);
		cell(v.fatherFullScreenListLayout.viewList.get(0), 0, R.id.full_screen_list_item_2, R.id.full_screen_adapter).performClick();
		assertLanded(3, CHARACTER, "dokuyi/2.png");
		assertEquals(2, lastSticker().whatID);
		tap(v.softiconback_down_Role);

		tap(v.softiconback_down_TextSticker);
		TextStickerListLayout letters = v.textStickerListLayout;
		assertEquals(1, letters.category_status);
		cell(letters.viewList.get(0), 0, R.id.dokuyi_list_item_1, R.id.dokuyi_adapter).performClick();
		assertLanded(4, LETTERS, "alphabet/1.png");

		tap(v.softiconback_down_WorldArt);
		WorldArtListLayout art = v.worldArtListLayout;
		assertEquals(1, art.category_status);
		cell(art.viewList.get(0), 0, R.id.worldart_list_item_1, R.id.worldart_adapter).performClick();
		assertLanded(5, WORD_ART, "wordart/1.png");
		tap(v.softiconback_down_WorldArt);

		// a bubble behind the text being typed; the first cell is "none"
		tap(v.softiconback_down_Enter);
		tap(v.text_Background_ImageView);
		TextBgListLayout bubbles = v.textBgListLayout;
		assertEquals(1, bubbles.category_status);
		cell(bubbles.viewList.get(0), 0, R.id.text_bg_item_2, R.id.text_bg_adapter).performClick();
		Bitmap bubble = ((BitmapDrawable) v.enterTextLayout.bgImageView.getDrawable()).getBitmap();
		assertTrue(near(item(BUBBLE, "bubble/1.png"), middle(bubble)));
		TestSupport.shot(act, "editor_purchased");
	}

	/** The free version without network holds back its last built-in items, not the downloaded ones. */
	@Test
	public void downloadedFramesTakeTapsWithoutNetwork() throws Exception {
		act.isHaveNetwork = false;
		tap(v.softiconback_down_Frames);
		cell(v.fatherFullScreenListLayout.viewList.get(0), 0, R.id.full_screen_list_item_2, R.id.full_screen_adapter).performClick();
		assertTrue(v.frameImageView.getDrawable() instanceof BitmapDrawable);
		assertTrue(near(item(FRAME, "frame/1.png"), middle(((BitmapDrawable) v.frameImageView.getDrawable()).getBitmap())));
	}
}
