package iec.ias.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import iec.ias.IASDetailActivity;
import iec.ias.R;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.items.GeneralProduct;
import iec.utils.Utils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows of theme cells (ias_top_set_row: 4, ias_grid_layout_list_item: 2). Each value of a row's map is a theme code
 * shown in the cell of the matching id; "" (or no value) leaves the cell empty. A cell is an ias_grid_layout_detail:
 * the theme's icon, its name and its button (price, buy, download or owned), and opens the theme's page when clicked.
 */
public class IASListViewAdapter extends BaseAdapter {

	/** The store UI type the rows are for (IAS_ActivityRoot.UI_GRID: two cells a row). */
	public int ui_type = IAS_ActivityRoot.UI_DEFAULT;

	private Context mContext;
	private List<Map<String, Object>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;

	public IASListViewAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		mContext = context;
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		Map<String, Object> data = mData.get(position);
		// the icon takes 3/5 of a cell: 2 cells a row in the grid, else 4
		int iconSize = Utils.getSupportScreenWidth(mContext) * 3 / (5 * (ui_type == IAS_ActivityRoot.UI_GRID ? 2 : 4));
		for (int i = 0; i < mTo.length; i++) {
			View cell = row.findViewById(mTo[i]);
			if (cell == null) {
				continue;
			}
			Object code = data.get(mFrom[i]);
			if (code == null || code.toString().length() == 0) {
				cell.setVisibility(View.INVISIBLE);
				cell.setOnClickListener(null);
				cell.setContentDescription("");
			} else {
				cell.setVisibility(View.VISIBLE);
				final String themeCode = code.toString();
				bindCell(cell, themeCode, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.getContext().startActivity(new Intent(v.getContext(), IASDetailActivity.class).putExtra("detail_id", themeCode));
					}
				}, iconSize);
			}
		}
		return row;
	}

	/**
	 * Fills a theme cell (an ias_grid_layout_detail) with theme code: icon, name and button. ocl hears clicks on the
	 * cell.
	 */
	public static void addToGridLayout(View v, String code, View.OnClickListener ocl) {
		bindCell(v, code, ocl, Utils.getSupportScreenWidth(v.getContext()) * 3 / 10);
	}

	private static void bindCell(View cell, String code, View.OnClickListener ocl, int iconSize) {
		Context context = cell.getContext();
		cell.setContentDescription(code);
		cell.setOnClickListener(ocl);

		ImageView icon = (ImageView) cell.findViewById(R.id.ias_feature_set_small);
		if (icon != null) {
			icon.setMaxWidth(iconSize);
			icon.setMaxHeight(iconSize);
			icon.setMinimumWidth(iconSize);
			icon.setMinimumHeight(iconSize);
			Bitmap bit = decodeIcon(GeneralProduct.getRootPath() + code + File.separator + GeneralProduct.FILE_ICON, iconSize);
			if (bit != null) {
				icon.setImageBitmap(bit);
			} else {
				icon.setImageResource(R.drawable.iec_empty);
			}
		}

		TextView title = (TextView) cell.findViewById(R.id.ias_grid_layout_title);
		if (title != null) {
			title.setText(themeName(code));
		}

		Button btn = (Button) cell.findViewById(R.id.ias_feature_set_button);
		if (btn != null) {
			IAS_ActivityRoot.processBtn(btn, code);
			boolean isMonth = "1".equalsIgnoreCase(GeneralProduct.mSQL.getDataByMainPrpt(code, "is_month"));
			if (!isMonth && !GeneralProduct.mSQL.isPurchased(code)) {
				int price = -1;
				try {
					price = Integer.parseInt(GeneralProduct.mSQL.getDataByMainPrpt(code, "price"));
				} catch (NumberFormatException e) {
				}
				if (price > 1) {
					btn.setText(String.format(context.getString(R.string.ias_btn_coins), Integer.valueOf(price)));
				} else if (price == 1) {
					btn.setText(R.string.ias_btn_coin_1);
				} else if (price == 0) {
					btn.setText(R.string.ias_btn_coin_free);
				}
			}
		}
	}

	/** @return the theme's name in the device's language (English when it has none) */
	private static String themeName(String code) {
		String namePara = "name_en";
		String lang = Locale.getDefault().getLanguage();
		if (lang.contains("th")) {
			namePara = "name_th";
		} else if (lang.contains("zh")) {
			namePara = "name_cn";
		}
		String name = GeneralProduct.mSQL.getDataByMainPrpt(code, namePara);
		if (name == null || name.length() == 0) {
			name = GeneralProduct.mSQL.getDataByMainPrpt(code, "name_en");
		}
		return name == null ? "" : name;
	}

	/** @return the picture at path scaled down to about size, null if it cannot be read */
	private static Bitmap decodeIcon(String path, int size) {
		if (!new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int side = Math.max(opts.outWidth, opts.outHeight);
		if (size > 0 && side > size) {
			opts.inSampleSize = side / size;
		}
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}
