/*
 * Shows the detail screen for one theme, chosen by the "themecode" or else the "detail_id" extra;
 * with neither, the activity finishes. Depending on UI_Type it builds either a grid cell or a list
 * layout. The list layout has the feature header, optional coin bars around a downscaled preview
 * image, and an author block with localized text read from GeneralProduct.mSQL. Coin bar buttons
 * open the purchase activity. onResume starts the theme download once it is purchased. finish
 * reopens a start screen when no main activity is alive.
 */
package iec.ias;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.adapter.IASListViewAdapter;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.ias.customview.AutoScaleHeightFrameImageView;
import iec.ias.items.GeneralProduct;
import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.UtilsBitmap;

import java.io.File;
import java.util.Locale;

public class IASDetailActivity extends IAS_ActivityRoot {

	/**
	 * view onclick action
	 */
	View.OnClickListener ocl = new View.OnClickListener() {
		// Tags the analytics event with the bar the button belongs to, then opens
		// IASGooglePurchaseActivity by class name; the boolean extra "metaps" or "google" tells it
		// which coin source to show. A missing class is only printed.
		public void onClick(View v) {
			String source = "top_banner";
			LinearLayout fl = (LinearLayout) findViewById(R.id.ias_detail_content_layout);
			// The coin bar may be added twice. A button of the first bar (the first one found in the
			// content layout) counts as the top banner, and one of the second bar as the bottom one.
			if (!v.getParent().equals(fl.findViewById(v.getId()).getParent()))
				source = "bottom_banner";
			if (v.getId() == R.id.ias_btn_get_free_coins) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_get_free_coin", "from_" + source, 1L);
				try {
					startActivity(new Intent(v.getContext(), Class.forName("iec.ias.IASGooglePurchaseActivity")).putExtra("metaps", true));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (v.getId() == R.id.ias_btn_purchase_coins) {
				EasyTracker.getTracker().sendEvent("ias_actions", "click_purchase_coin", "from_" + source, 1L);
				try {
					startActivity(new Intent(v.getContext(), Class.forName("iec.ias.IASGooglePurchaseActivity")).putExtra("google", true));
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	};

	
	String themeCode = null;
	boolean isMonth = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ias_detail_view);

		// Starts as empty rather than null, so a missing extra reaches the length check below and
		// ends the activity.
		themeCode = "";

		Bundle bundleData = getIntent().getExtras();
		if (bundleData != null) {
			if (bundleData.containsKey("themecode")) {
				themeCode = bundleData.getString("themecode");
			} else if (bundleData.containsKey("detail_id")) {
				themeCode = bundleData.getString("detail_id");
			}
		}
		if (themeCode.length() > 0) {
			// An is_month value of "1", in any case, swaps in the month header and hides the
			// normal top and tool bars; addCoinBarTo also reads isMonth, so it must be set before
			// the views are built.
			isMonth = "1".equalsIgnoreCase(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "is_month"));
			
			if(isMonth)
			{
				findViewById(R.id.ias_top_month).setVisibility(View.VISIBLE);
				findViewById(R.id.ias_top).setVisibility(View.GONE);
				findViewById(R.id.ias_tool_bar).setVisibility(View.GONE);
			}
			
			if(UI_GRID == UI_Type)
				initGridDetailViews();
			else
				initDetailViews();	
		} else
			finish();
	}
	
	private void initGridDetailViews()
	{
		LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_detail_content_layout);
		
		View v = View.inflate(IASDetailActivity.this, R.layout.ias_grid_layout_detail, null);
		
		IASListViewAdapter.addToGridLayout(v, themeCode, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		featureLayout.addView(v, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// The grid path adds only the grid cell and the author block, with no coin bar or preview.
		addDetailAuthor(featureLayout);
		
	}

	private void initDetailViews() {
		LinearLayout featureLayout = (LinearLayout) findViewById(R.id.ias_detail_content_layout);

		// top
		View v = IASMainActivity.initFeature(this, themeCode);
		// Without a feature view for this code there is nothing to show, so the screen closes.
		if (v == null) {
			finish();
		} else {
			featureLayout.addView(v);

			// This first bar sits above the preview, so its clicks count as top_banner;
			// addCoinBarTo adds nothing for month themes.
			if (ChannelFree > 0) {
				addCoinBarTo(featureLayout);
			}

			// preview image
			View.inflate(this, R.layout.ias_detail_preview_image, featureLayout);
			AutoScaleHeightFrameImageView iv = (AutoScaleHeightFrameImageView) featureLayout.findViewById(R.id.ias_detail_preview_img);
			// Load the bounds of the bitmap, but do not put it into memory.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// The preview is read from the theme's folder under the product root; if the file is
			// missing, the screen closes.
			String pathName = GeneralProduct.getRootPath() + themeCode + File.separator + "t_preview";
			if (!(new File(pathName)).exists()) {
				finish();
			} else {
				BitmapFactory.decodeFile(pathName, opts);
				// This is how you should set inJustDecodeBounds to false if you'd like to load the bitmap into memory
				opts.inJustDecodeBounds = false;
				// The target width is 80% of the supported screen width. Example: with a width of
				// 720 the target is 576, and a 1200-pixel image gets inSampleSize 1200/576 = 2
				// under integer division.
				int width = (int) (Utils.getSupportScreenWidth(this) * 0.8f);
				if (opts.outWidth > width) {
					opts.inSampleSize = opts.outWidth / width;
				}

				Bitmap preview = null;
				try {
					preview = BitmapFactory.decodeFile(pathName, opts);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}

				// The retry uses a fixed half-size decode, whatever sample size was used before.
				// If that also fails, the file is deleted, so the next visit finds it missing and
				// closes at once.
				if (preview == null) {
					BitmapFactory.Options halfOpts = new BitmapFactory.Options();
					halfOpts.inSampleSize = 2;
					preview = BitmapFactory.decodeFile(pathName, halfOpts);
					if (preview == null) {
						try {
							(new File(pathName)).delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				if (preview != null) {
					iv.setImageBitmap(preview);

					// This second bar comes after the preview, so its clicks are tagged
					// bottom_banner.
					if (ChannelFree > 0) {
						addCoinBarTo(featureLayout);
					}
					addDetailAuthor(featureLayout);

				} else {
					finish();
				}
			}
		}
	}

	/**
	 * The inflate appends to featureLayout, so the last child is the bar just added. Text size is
	 * scaled by screen width over densityDpi. Example: 1440/480 = 3 gives size 18, while 1080/480
	 * = 2.25 leaves the layout's size unchanged.
	 */
	private void addCoinBarTo(LinearLayout featureLayout)
	{
		if (!isMonth) 
		{
			View.inflate(IASDetailActivity.this, R.layout.ias_get_more_coins_btns, featureLayout);
			View v = featureLayout.getChildAt(featureLayout.getChildCount() - 1);
			v.findViewById(R.id.ias_btn_get_free_coins).setOnClickListener(ocl);
			v.findViewById(R.id.ias_btn_purchase_coins).setOnClickListener(ocl);
			
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int densityDpi = metrics.densityDpi; 
			float ratio =(float) Utils.getSupportScreenWidth(this)/densityDpi;
			// enlarge the button text on wide screens
			if(ratio>=3)
			{
				((TextView)v.findViewById(R.id.ias_btn_get_free_coins)).setTextSize(6f*ratio);
				((TextView)v.findViewById(R.id.ias_btn_purchase_coins)).setTextSize(6f*ratio);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the return from the purchase screen, so a purchase
		// made there starts the download at once if the set button exists.
		if (GeneralProduct.mSQL.isPurchased(themeCode)) {
			Button btn = (Button) findViewById(R.id.ias_feature_set_button);
			if (btn != null) {
				startDownloadTheme(btn, themeCode);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void addDetailAuthor(LinearLayout featureLayout) {
		// Columns of the theme row: name is 22 (en), 23 (zh) or 24 (th), and description is 25, 26
		// or 27. A localized value that is null or empty falls back to English. Column 29 is the
		// more-on text. The language is matched with contains, not equality.
		String[] sql_datas = GeneralProduct.mSQL.getDataByMainPrpt(themeCode);
		// name
		String lang = Locale.getDefault().getLanguage();
		int dataIndex = 22;
		if(lang.contains("th"))
			dataIndex = 24;
		else if(lang.contains("zh"))
			dataIndex = 23;
		String name = sql_datas[dataIndex];
		if (name == null || name.length() == 0)
			name = sql_datas[22];// en

		dataIndex = 25;
		if(lang.contains("th"))
			dataIndex = 27;
		else if(lang.contains("zh"))
			dataIndex = 26;
		String description = sql_datas[dataIndex];
		if (description == null || description.length() == 0)
			description = sql_datas[25];// en
		// more on
		String more_on = sql_datas[29];

		ULog.debug("MSG name<" + name + "> description<" + description + "> more_on<" + more_on + "> ");

		// With no name, the whole author block is left out.
		if (name != null && name.length() > 0) 
		{
			initDetailAuthor(featureLayout, name, description, more_on, GeneralProduct.getRootPath() + themeCode + File.separator + "t_head");
		}
	}

	public void initDetailAuthor(LinearLayout featureLayout, String name, String description, String moreOn, String picPath) {
		if (featureLayout != null) {
			LinearLayout ll = new LinearLayout(featureLayout.getContext()); 
			// The padding is a thirtieth of the supported screen width; for example, a width of
			// 720 gives 24 pixels on each side.
			int p = (Utils.getSupportScreenWidth(featureLayout.getContext()) / 30); 
			ll.setPadding(p,p,p,p);
			View.inflate(featureLayout.getContext(), R.layout.ias_detail_author, ll);
			featureLayout.addView(ll);
			// name
			((TextView) featureLayout.findViewById(R.id.ias_detail_author_name)).setText(name);
			// description
			((TextView) featureLayout.findViewById(R.id.ias_detail_author_description)).setText(description);

			// The more-on label is shown or hidden by its parent, so its caption row disappears
			// along with it.
			if (moreOn == null || moreOn.length() == 0) 
				((View)featureLayout.findViewById(R.id.ias_detail_author_more_on).getParent()).setVisibility(View.GONE);
			else
			{
				((View)featureLayout.findViewById(R.id.ias_detail_author_more_on).getParent()).setVisibility(View.VISIBLE);
				((TextView) featureLayout.findViewById(R.id.ias_detail_author_more_on)).setText(moreOn);
			}
			// head image
			Bitmap head = null;
			try {
				head = UtilsBitmap.getSDBitmap(picPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageView headV = (ImageView) featureLayout.findViewById(R.id.ias_detail_author_head_img);
			// The head image comes from t_head in the theme folder; if it cannot be loaded, the
			// image view is hidden instead of left empty.
			if (head != null) {
				headV.setVisibility(View.VISIBLE);
				headV.setImageBitmap(head);
			} else {
				headV.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void finish() {
		// If no IASMainActivity is alive, closing this screen would leave the user with no start
		// screen, so one is opened first: the month activity when the IAS_Config login check
		// passes, otherwise the main activity.
		if(IASMainActivity.alive <=0 ){
			if(IAS_Config.isLoginIndosat(this))
				startActivity(new Intent(this,IASMonthActivity.class));
			else
				startActivity(new Intent(this,IASMainActivity.class));
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
