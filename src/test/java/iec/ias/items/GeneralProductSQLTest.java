package iec.ias.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import iec.ias.coins.IAS_Config;
import iec.ias.coins.IAS_SyncCoins;
import iec.testing.TestSupport;

/** The SQL base as the store uses it: the product table and the coin records, one database file. */
@RunWith(RobolectricTestRunner.class)
public class GeneralProductSQLTest {
	private static final String NASTY = "O'Brien\"); DROP TABLE general_product; --";
	private GeneralProductSQL sql;

	@Before
	public void setUp() {
		TestSupport.freshInstall(); // statics outlive a test; open this test's database
		IAS_Config.initIAS(Robolectric.buildActivity(Activity.class).setup().get());
		sql = GeneralProduct.mSQL;
		put("T1", "0", "", "2024-01-02");
		put("T2", "2", "1", "2024-01-05");
		put("T3", "0", "", "2024-01-03");
	}

	private void put(String id, String featurePos, String purchased, String updateTime) {
		sql.updateDatas(id, "name_en", NASTY + id);
		sql.updateDatas(id, "price", "30");
		sql.updateDatas(id, "feature_pos", featurePos);
		sql.updateDatas(id, "purchase_state", purchased);
		sql.updateDatas(id, "update_time", updateTime);
	}

	@Test
	public void productRows() {
		String[] row = sql.getDataByMainPrpt("T1");
		assertEquals(33, row.length);
		assertEquals(NASTY + "T1", row[1]);
		assertEquals("30", row[4]);
		sql.updateDatas("T1", "price", "40");
		assertEquals("40", sql.getDataByMainPrpt("T1")[4]);
		assertEquals(3, sql.getAllId(null, false, null, null).size());

		// IASMainActivity's shown list: not hidden, or bought; by update time
		String[] args = { "2", "1" };
		assertEquals(Arrays.asList("T1", "T3", "T2"), sql.getAllId("update_time", false, "feature_pos<>? OR purchase_state=?", args));
		List<String> desc = sql.getAllId("update_time", true, "feature_pos<>? OR purchase_state=?", args);
		assertEquals(Arrays.asList("T2", "T3", "T1"), desc);
		desc.remove(0); // GeneralProduct.getAllSQLThemeWithImage removes from it
		assertEquals(Arrays.asList("T2"), sql.getAllId(null, false, "feature_pos=?", new String[] { "2" }));
		assertTrue(sql.isPurchased("T2"));

		// values are data: quotes and SQL in them are stored and matched as text only
		assertEquals(Arrays.asList("T3"), sql.getAllId(null, false, "name_en=?", new String[] { NASTY + "T3" }));
		assertEquals(0, sql.getAllId(null, false, "name_en=?", new String[] { "x' OR '1'='1" }).size());

		assertNull(sql.getDataByMainPrpt("missing"));
		assertNull(sql.getDataByMainPrpt("missing", "price"));
		sql.resetDatabase();
		assertEquals(0, sql.getAllId(null, false, null, null).size());
	}

	@Test
	public void coinRecordsBesideProducts() {
		IAS_SyncCoins.CoinRecordSQL coins = IAS_SyncCoins.coinRecordSQL; // opened by initIAS, same file
		assertEquals(sql.getDatabaseName(), coins.getDatabaseName());
		// as IAS_ActivityRoot restores a purchase list row
		coins.updateDatas("7", new String[] { "-30", "2024-01-06 10:00:00", "T2", "dev", "app", "1", "coins" });
		coins.updateDatas("8", new String[] { "-20", "2024-01-07 10:00:00", NASTY, "dev", "app", "0", "coins" });
		assertEquals(Arrays.asList("7"), coins.getAllId(null, false, "theme_code=?", new String[] { "T2" }));
		assertEquals(Arrays.asList("8"), coins.getAllId(null, false, "theme_code=?", new String[] { NASTY }));
		assertEquals("2024-01-06 10:00:00", coins.getDataByMainPrpt("7")[1]);

		sql.resetDatabase(); // each resets only its own table
		assertEquals(2, coins.getAllId(null, false, null, null).size());
		sql.updateDatas("T4", "price", "5");
		coins.resetDatabase();
		assertEquals("5", sql.getDataByMainPrpt("T4")[4]);
		assertEquals(0, coins.getAllId(null, false, null, null).size());
	}
}
