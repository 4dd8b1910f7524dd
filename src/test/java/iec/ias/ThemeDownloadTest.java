package iec.ias;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import iec.ias.coins.IAS_Config;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeContentDownloader;
import iec.testing.TestSupport;

/** An owned theme's content: downloaded from the server or taken from the assets, its progress on the button, a retry. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {
	/** Free themes: on the server, and bundled in the app. */
	static final String SERVER_FREE = "AAAAA0008SRVAAA", OTHER_FREE = "AAAAA0001SRVAAA", BUNDLED = StoreBrowseTest.BUNDLED;

	@Before
	public void setUp() {
		StoreSteps.freshInstall();
		StoreSteps.newAccount(0);
	}

	/** The texts the button shows from now on, and the progress the downloader of code reports. */
	private static final class Watch {
		final List<String> texts = Collections.synchronizedList(new ArrayList<String>());
		final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());

		Watch(Button button, String code) {
			button.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					texts.add(s.toString());
				}
			});
			ThemeContentDownloader.getDownloader(code).setOnProgressChangeListener(v -> progress.add(v));
		}
	}

	private static Button button(IASDetailActivity page) {
		return (Button) page.findViewById(R.id.ias_feature_set_button);
	}

	private static void waitOwned(IASDetailActivity page) {
		String owned = page.getString(R.string.ias_btn_owned);
		TestSupport.waitFor("the owned button", 20000, () -> button(page).getText().toString().equals(owned));
		assertFalse(button(page).isEnabled());
	}

	private static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	/** Job 4: a theme taken from its page downloads from the server, the button showing the progress, then owned. */
	@Test
	public void ownedThemeDownloadsShowingItsProgress() throws Exception {
		StoreBrowseTest.storeThemes(SERVER_FREE);
		IASDetailActivity page = StoreSteps.themePage(SERVER_FREE).get();
		Watch watch = new Watch(button(page), SERVER_FREE);
		button(page).performClick();
		waitOwned(page);
		assertArrayEquals(bytes(new File("stubs/server/themes/" + SERVER_FREE + "/destfile")), bytes(StoreSteps.destfile(SERVER_FREE)));
		assertEquals(page.getString(R.string.ias_btn_downloading), watch.texts.get(0));
		assertTrue(watch.progress.toString(), watch.progress.stream().anyMatch(v -> v > 0 && v < 10000));
		assertEquals(-1, (int) watch.progress.get(watch.progress.size() - 1));
		assertNotNull(IAS_Config.getThemeBy(SERVER_FREE));

		// its page later: owned at once, nothing downloads again
		TestSupport.waitFor("the download to end", 10000, () -> !ThemeContentDownloader.getDownloader(SERVER_FREE).isRunning());
		IASDetailActivity again = StoreSteps.themePage(SERVER_FREE).get();
		assertEquals(page.getString(R.string.ias_btn_owned), button(again).getText().toString());
		assertFalse(ThemeContentDownloader.getDownloader(SERVER_FREE).isRunning());
	}

	/** Job 4: a bundled theme's content ("local") comes from the app's assets. */
	@Test
	public void bundledThemeComesFromTheAssets() throws Exception {
		StoreBrowseTest.storeThemes(BUNDLED);
		assertEquals("local", GeneralProduct.mSQL.getDataByMainPrpt(BUNDLED, "url_content"));
		IASDetailActivity page = StoreSteps.themePage(BUNDLED).get();
		button(page).performClick();
		waitOwned(page);
		assertArrayEquals(bytes(new File("src/main/assets/ias/" + BUNDLED + "/destfile")), bytes(StoreSteps.destfile(BUNDLED)));
	}

	/** Job 4: a download that fails offers a retry, which downloads once the file is there. */
	@Test
	public void failedDownloadOffersARetry() throws Exception {
		StoreBrowseTest.storeThemes(OTHER_FREE);
		IASDetailActivity page = StoreSteps.themePage(OTHER_FREE).get();
		String retry = page.getString(R.string.ias_btn_fail);
		TestSupport.server().setContentMissing(OTHER_FREE, true);
		try {
			button(page).performClick();
			TestSupport.waitFor("the retry button", 20000, () -> button(page).getText().toString().equals(retry));
			assertTrue(button(page).isEnabled());
			assertTrue(GeneralProduct.mSQL.isPurchased(OTHER_FREE));
			assertEquals("0", GeneralProduct.mSQL.getDataByMainPrpt(OTHER_FREE, "content_filesize"));
		} finally {
			TestSupport.server().setContentMissing(OTHER_FREE, false);
		}
		button(page).performClick();
		waitOwned(page);
		assertArrayEquals(bytes(new File("stubs/server/themes/" + OTHER_FREE + "/destfile")), bytes(StoreSteps.destfile(OTHER_FREE)));
	}

	/** Job 4: a page closed after its download failed hears nothing of the download a later page starts. */
	@Test
	public void closedPageHearsNoLaterDownload() throws Exception {
		StoreBrowseTest.storeThemes(OTHER_FREE);
		ActivityController<IASDetailActivity> first = StoreSteps.themePage(OTHER_FREE);
		String retry = first.get().getString(R.string.ias_btn_fail);
		TestSupport.server().setContentMissing(OTHER_FREE, true);
		try {
			button(first.get()).performClick();
			TestSupport.waitFor("the retry button", 20000, () -> button(first.get()).getText().toString().equals(retry));
		} finally {
			TestSupport.server().setContentMissing(OTHER_FREE, false);
		}
		first.pause().stop().destroy();
		waitOwned(StoreSteps.themePage(OTHER_FREE).get()); // owned, it downloads as its page opens
		assertEquals(retry, button(first.get()).getText().toString());
	}

	/** Job 4: a server that keeps sending less than the length it declares: the download fails and offers a retry. */
	@Test
	public void shortContentOffersARetry() throws Exception {
		ServerSocket cut = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		new Thread(() -> {
			try {
				while (true) {
					try (Socket s = cut.accept()) {
						s.getInputStream().read(new byte[4096]);
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n".getBytes());
						s.getOutputStream().write(new byte[500]);
					}
				}
			} catch (IOException e) {
				// closed at the test's end
			}
		}).start();
		try {
			StoreBrowseTest.storeThemes(OTHER_FREE);
			GeneralProduct.mSQL.updateDatas(OTHER_FREE, "url_content", "http://127.0.0.1:" + cut.getLocalPort() + "/destfile");
			IASDetailActivity page = StoreSteps.themePage(OTHER_FREE).get();
			button(page).performClick();
			String retry = page.getString(R.string.ias_btn_fail);
			TestSupport.waitFor("the retry button", 20000, () -> button(page).getText().toString().equals(retry));
		} finally {
			cut.close();
		}
	}
}
