/*
 * Builds a paged colour picker for text: a RelativeLayout holding a ViewPager of ListViews and a
 * row of page dots, with each page showing maxNum swatches in rows of showNum. The constructor
 * sizes the pages and calls initViewPager. That call fills page 0 at once; initFrameBackLayout
 * fills each other page the first time it is selected. Row data comes from getData. Each bound
 * swatch takes its background from color_bg and its click colour from color at the same index, so
 * the two arrays must stay aligned. Callers place the finished view through getRelativeLayout.
 */
package iec.photo.mytext;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import iec.tools.Func;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextColorListLayout {
	/**
	 * showNum is the number of swatches per row and maxNum the number of swatches per page; both
	 * feed every index and size computed below.
	 */
	int showNum = 3;
	int maxNum = 9;
	int pagesNum = 1;
	/**
	 * The selected page, used only to pick which page dot is highlighted.
	 */
	int pages_index = 0;
	
	int dokuyi_w = 0;

	@SuppressWarnings("unused")
	String[] listPath;
	ListView mListView;

	int layout_w = 0;
	int layout_h = 0;
	RelativeLayout textRelativeLayout;
	List<ListView> viewList;
	/**
	 * Total swatch count. With maxNum 9 this gives two pages, and every index computed in bindView
	 * stays below 18, the number of entries in each array.
	 */
	int length = 	18;
	final String TEXT_COLOR_ITEM_KEY_1 = "text_color_item_image_1";
	final String TEXT_COLOR_ITEM_KEY_2 = "text_color_item_image_2";
	final String TEXT_COLOR_ITEM_KEY_3 = "text_color_item_image_3";

	/**
	 * Swatch backgrounds, in the same order as color: entry k here is drawn for the text colour
	 * color[k].
	 */
	int[] color_bg ={
		R.drawable.back_bg,
		R.drawable.drakred_bg,
		R.drawable.orange_bg,
		R.drawable.drakgreen_bg,
		R.drawable.drakblue_bg,
		R.drawable.drakpurple_bg,
		
		R.drawable.white_bg,
		R.drawable.thinred_bg,
		R.drawable.yellow_bg,
		R.drawable.thingreen_bg,
		R.drawable.thinblue_bg,
		R.drawable.thinpurple_bg,
		
		
		R.drawable.gray_bg,
		R.drawable.brightred_bg,
		R.drawable.brightyellow_bg,
		R.drawable.brightgreen_bg,
		R.drawable.brightblue_bg,
		R.drawable.brightpurple_bg};
	int[] color ={
			R.color.back,
			R.color.drakred,
			R.color.orange,
			R.color.drakgreen,
			R.color.drakblue,
			R.color.drakpurple,
			R.color.white,
			R.color.thinred,
			R.color.yellow,
			R.color.thingreen,
			R.color.thinblue,
			R.color.thinpurple,
			
			R.color.gray,
			R.color.brightred,
			R.color.brightyellow,
			R.color.brightgreen,
			R.color.brightblue,
			R.color.brightpurple};


	Context context;

	public TextColorListLayout(Context context, int w, int h) {

		this.context = context;
		layout_w = w;
		layout_h = h;
		dokuyi_w = MainActivity.WIDTH / showNum;
		// Ceiling division: 18/9 = 2 with remainder 0 gives two pages, while a length of 19 would
		// give three.
		pagesNum = length/maxNum;
		if(length%maxNum!=0)
			pagesNum+=1;
		// Must run after pagesNum is set, since it creates one ListView per page.
		initViewPager();
	}

	/**
	 * Fills one page's list. The adapter is built on a worker thread, and setAdapter runs only
	 * inside the Runnable posted through MainActivity.mAct.hr. indexNum is the page number and
	 * shifts every swatch index by indexNum*maxNum.
	 */
	public void initFrameBackLayout(final ListView mListView, final int indexNum) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(
						context, getData(), R.layout.text_color_item, new String[] {
								TEXT_COLOR_ITEM_KEY_1, TEXT_COLOR_ITEM_KEY_2,
								TEXT_COLOR_ITEM_KEY_3 }, new int[] {
								R.id.text_color_item_1,R.id.text_color_item_2,
								R.id.text_color_item_3}) {

					@Override
					protected void bindView(final int position, View view) {
						// 如果mData里面存储的数据项数量小那么就直接返回
						if (mData.size() <= position)
							return;

						// 从mData里面获取此条目位置对应的数据
						Map<String, ?> dataSet = mData.get(position);

						if (dataSet == null) {
							return;
						}

						// Cells are matched pairwise: mTo[i] is the cell view and mFrom[i] is the
						// key getData put in for it. A row map without that key leaves the cell
						// unbound.
						for (int i = 0; i < mTo.length; i++) {
							// 找到此条目显示的布局存储相应数据的一个组件，文本前景层布局
							View v = view.findViewById(mTo[i]);
							if (v == null)
								continue;
							if(!(v instanceof RelativeLayout))continue;
							// 检测mData中从mFrom[i]找数据,如果没有的话跳过本条数据
							if (!dataSet.containsKey(mFrom[i]))
								continue;

							// 用于存储找到的具体某一项数据的view对象
							View needSetDataView = v.findViewById(R.id.text_color_adapter);
							if (needSetDataView == null)
								continue;
							// 判断是否是ImageView类型
							if (needSetDataView instanceof ImageView) {
								ImageView imageView = (ImageView) needSetDataView;
								// Each cell is two thirds of a third of the width and of the
								// container height. For layout_w 720 that is 240-80=160 wide and,
								// from a height of 420, 140-46=94 high, with integer division.
								imageView.getLayoutParams().width = layout_w
										/ showNum - layout_w
										/ showNum/3;
								imageView.getLayoutParams().height = (layout_w/6*3+layout_w/6/2) / showNum - 
										(layout_w/6*3 + layout_w/6/2)/ showNum/3;
										
										// Position within the page: row 2, cell 1 gives 3*2+1=7,
										// so on page 1 the swatch uses entry 9+7=16 of both
										// arrays.
										final int index = showNum*position+i;
										Func.DeBugSword("pages_index-->"+pages_index);
										// The list's own page indexNum gives the offset, whichever
										// page is current when the row is bound.
										imageView.setBackgroundResource(color_bg[indexNum*maxNum+index]);
								// The click reads the same index as the background, so the chosen
								// text colour matches the swatch that was tapped.
								imageView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										MainActivity.mAct.mView.enterTextLayout.enterTextView
										.setTextColor(v.getContext().getResources().getColor(color[index+indexNum*maxNum]));
									}
								});

							}

						}

					}
				};
				MainActivity.mAct.hr.post(new Runnable() {

					@Override
					public void run() {
						mListView.setAdapter(mAdapter);
						if (mAdapter != null)
							mAdapter.notifyDataSetChanged();
						
					}
				});

			}
			
		}).start();

	}

	
	public void initViewPager() {
		textRelativeLayout = new RelativeLayout(context);
		textRelativeLayout.setGravity(Gravity.CENTER);
		textRelativeLayout.setBackgroundResource(R.drawable.blur_repeat);
		textRelativeLayout
				.setLayoutParams(new RelativeLayout.LayoutParams(layout_w, layout_w/6*3+layout_w/6/2));
		viewList = new ArrayList<ListView>();
		for (int i = 0; i < pagesNum; i++) {
			ListView mListView = new ListView(context);

			mListView.setDividerHeight(0);
			mListView.setCacheColorHint(0);
			mListView.setSelector(R.drawable.iec_empty);
			mListView.setPadding(0, layout_h / 8, 0, 0);
			viewList.add(mListView);
		}

		// Only the first page is filled here; the rest wait for onPageSelected.
		initFrameBackLayout(viewList.get(0), 0);
		ViewPager viewPager = new ViewPager(context);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {

				// Walks the page's row views, skipping the null that getChildAt returns past the
				// rows laid out. The casts expect each row to be a LinearLayout of LinearLayout
				// cells whose first child is a RelativeLayout wrapping the ImageView. Each cell's
				// image is cleared before the page is removed.
				for (int i = 0; i < viewList.get(position).getCount(); i++) {
					LinearLayout ly = (LinearLayout) viewList.get(position)
							.getChildAt(i);
					if (ly == null)
						continue;
					for (int ii = 0; ii < ly.getChildCount(); ii++) {
						LinearLayout lyy = (LinearLayout) ly.getChildAt(ii);
						RelativeLayout ry = (RelativeLayout) lyy.getChildAt(0);
						((ImageView) ry.getChildAt(0)).setImageBitmap(null);
					}

				}
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}

			// Pages are the prebuilt ListViews, reused rather than created here, so a page keeps
			// its adapter when it is destroyed and added again.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				container.addView(viewList.get(position));
				return viewList.get(position);
			}

		});

		// 添加页码指示点

		LinearLayout pointLayou = new LinearLayout(context);
		pointLayou.setPadding(0, 0, 0, layout_h / 10);
		final ImageView[] pointImageView = new ImageView[pagesNum];
		for (int i = 0; i < pointImageView.length; i++) {
			pointImageView[i] = new ImageView(context);
			if (i == pages_index) {
				pointImageView[i].setBackgroundResource(R.drawable.point_up);
			} else
				pointImageView[i].setBackgroundResource(R.drawable.point_down);
			ImageView iv = new ImageView(context);
			pointLayou.addView(pointImageView[i]);
			// An empty square spacer of layout_h/10 follows each dot.
			pointLayou.addView(iv, new LinearLayout.LayoutParams(layout_h / 10,
					layout_h / 10));
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textRelativeLayout.addView(pointLayou, params);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// pages_index only marks the dot; a newly filled page binds with its own position as
				// its colour offset.
				pages_index = position;
				// A page with no first row view is treated as not yet filled. It gets its adapter
				// now, with its own position as the colour offset.
				LinearLayout ly = (LinearLayout) viewList.get(position).getChildAt(0);
				if (ly == null) {

					initFrameBackLayout(viewList.get(position), position);
				}

				for (int i = 0; i < pointImageView.length; i++) {
					if (i == pages_index) {
						pointImageView[i]
								.setBackgroundResource(R.drawable.point_up);
					} else
						pointImageView[i]
								.setBackgroundResource(R.drawable.point_down);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		textRelativeLayout.addView(viewPager, params1);
	}

	// 获取底部选择层布局
	public RelativeLayout getRelativeLayout() {
		return textRelativeLayout;
	}

	// 构造颜色列表的行数据，每行最多三项
	public List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		// Each map is one row with one to three keys, and bindView checks only which keys are
		// present. With maxNum 9 the loop makes three full rows, as i reaches 3, 6 and 9. With
		// maxNum 8 the last row would get only the first two keys.
		for (int i = 0;i< maxNum;) {
			map = new HashMap<String, Object>();
			map.put(TEXT_COLOR_ITEM_KEY_1, R.drawable.ic_launcher);
			if(i+1<  maxNum){
				map.put(TEXT_COLOR_ITEM_KEY_2, R.drawable.ic_launcher);
				i++;
			}
			if(i+1<  maxNum){
				map.put(TEXT_COLOR_ITEM_KEY_3, R.drawable.ic_launcher);
				i++;
			}
			i++;
			list.add(map);
		}

		return list;
	}
}
