package iec.photo.mytext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter-like adapter: one row of the given layout per map in the data. The views whose
 * ids are in "to" show the values stored under the matching keys of "from". Subclasses override
 * bindView to fill a row themselves.
 */
public class DokuyiListViewAdapter extends BaseAdapter {

	protected List<? extends Map<String, ?>> mData;
	protected String[] mFrom;
	protected int[] mTo;
	private int mResource;
	private LayoutInflater mInflater;

	public DokuyiListViewAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(mResource, parent, false);
		} else {
			v = convertView;
		}
		bindView(position, v);
		return v;
	}

	/**
	 * Shows a drawable id in an ImageView and any other value as text in a TextView.
	 */
	protected void bindView(int position, View view) {
		Map<String, ?> dataSet = mData.get(position);
		if (dataSet == null)
			return;
		for (int i = 0; i < mTo.length; i++) {
			View v = view.findViewById(mTo[i]);
			Object data = dataSet.get(mFrom[i]);
			if (v == null || data == null)
				continue;
			if (v instanceof ImageView && data instanceof Integer) {
				((ImageView) v).setImageResource((Integer) data);
			} else if (v instanceof TextView) {
				((TextView) v).setText(data.toString());
			}
		}
	}
}
