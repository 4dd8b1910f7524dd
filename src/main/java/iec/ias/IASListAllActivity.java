/*
 * Shows the store's themes as rows of several theme cells in one ListView. onCreate picks the row
 * layout and the cell keys by UI_Type. onResume rebuilds the rows from the product table, so
 * themes that became available meanwhile show up on return. The adapter holds list_datas itself,
 * so updateList refills it in place and then tells the adapter.
 */
package iec.ias;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import iec.ias.adapter.IASListViewAdapter;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.items.GeneralProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "more" list of the store: every available theme whose images are loaded, in rows of theme cells (4 a row on
 * the tablet UI, else 2).
 */
public class IASListAllActivity extends IAS_ActivityRoot {

	private List<Map<String, Object>> list_datas = new ArrayList<Map<String, Object>>();
	private IASListViewAdapter adapter;
	private String[] keys;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ias_main);
		findViewById(R.id.ias_banner_features).setVisibility(View.GONE);

		ListView listView = (ListView) findViewById(R.id.ias_content_layout_topset);
		if (UI_Type == UI_DEFAULT) {
			keys = new String[] { "topset1", "topset2", "topset3", "topset4" };
			adapter = new IASListViewAdapter(this, list_datas, R.layout.ias_top_set_row, keys,
					new int[] { R.id.ias_topset_row_1, R.id.ias_topset_row_2, R.id.ias_topset_row_3, R.id.ias_topset_row_4 });
		} else {
			keys = new String[] { "item1", "item2" };
			adapter = new IASListViewAdapter(this, list_datas, R.layout.ias_grid_layout_list_item, keys,
					new int[] { R.id.ias_grid_item_1, R.id.ias_grid_item_2 });
			// This makes the adapter size icons for two cells a row instead of four.
			adapter.ui_type = UI_GRID;
		}
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setSelector(R.drawable.iec_empty);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateList();
	}

	/** Fills the rows with the available themes, keys.length codes a row; the last row is padded with "". */
	private void updateList() {
		List<String> all_available = GeneralProduct.getAllSQLThemeWithImage();
		// This is the adapter's own list, so it is cleared rather than replaced.
		list_datas.clear();
		Map<String, Object> map = null;
		for (int i = 0; i < all_available.size(); i++) {
			// A new row starts at each multiple of keys.length: 5 themes with 2 keys give rows of
			// 2, 2 and 1.
			if (i % keys.length == 0) {
				map = new HashMap<String, Object>();
				list_datas.add(map);
			}
			map.put(keys[i % keys.length], all_available.get(i));
		}
		// map stays null when there are no themes, so no row is padded.
		if (map != null) {
			// This starts at the first empty key of the last row. With 5 themes and 4 keys, i runs
			// from 1 to 3, and topset2 to topset4 get "", which the adapter hides. When the last
			// row is full, i starts at 0 and the loop does not run.
			for (int i = all_available.size() % keys.length; i > 0 && i < keys.length; i++) {
				map.put(keys[i], "");
			}
		}
		adapter.notifyDataSetChanged();
	}
}
