/*
 * Builds a font picker panel: a RelativeLayout with a two-tab category banner at the top, a
 * ViewPager of ListViews below it whose rows hold three cells, and a row of page dots at the
 * bottom. Category 0 shows the default typeface and the asset fonts in typeFacePath. Category 1
 * shows theme fonts from the inherited theme data, with a last page of iconPath icons. Each page's
 * adapter is built on a worker thread and set through MainActivity's handler. Tapping a font cell
 * copies its typeface to the text entry view, and a tab tap or an edge drag switches category and
 * rebuilds the pager.
 */
package iec.photo.mytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import iec.utils.Utils;
import iec.utils.UtilsBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextTypeListLayout extends IAS_Theme{
	
	RelativeLayout textRelativeLayout;
	ListView mListView;

	Context context;
	
	// The following definitions are for ViewPager:
	int showNum=3;
	/**
	 * Cells per page. With showNum cells a row, a full page holds three rows.
	 */
	int maxNum=9;
	int pagesNum=1;
	/**
	 * Page the pager shows. bindView reads it to shift icon indexes on the icon page, so
	 * onPageSelected sets it before refilling a page.
	 */
	int pages_index=0;
	/**
	 * Cell count of the current category, set by initData. In category 0 it counts the
	 * default-typeface cell as well.
	 */
	int length=0;
	/**
	 * Screen width split into showNum parts and passed to initThemeValue. For example, a 720-pixel
	 * screen gives 240.
	 */
	int dokuyi_w=0;
	int layout_w=0;
	int layout_h=0;
	List<ListView> viewList	;
	ViewPager viewPager;
	/**
	 * Asset paths for Typeface.createFromAsset. Cell n of category 0 uses entry n-1.
	 */
	static final String[] typeFacePath = new String[]{"font/5011_thE_Little_Uki_th.ttf","font/5012_tLU_huatoo0_th.ttf","font/5012_tLU_infection_th.ttf","font/Blackout Two AM.ttf","font/GoudyBookletter1911.otf","font/Junction.otf","font/knewave.ttf","font/Orbitron Bold.ttf","font/ZoodHardSell2.ttf"};   
	/**
	 * Map keys for a row's three cells, matched in order to the three cell ids handed to the
	 * adapter.
	 */
	final String TEXT_SIZE_ITEM_KEY_1 = "text_size_item_image_1";
	final String TEXT_SIZE_ITEM_KEY_2 = "text_size_item_image_2";
	final String TEXT_SIZE_ITEM_KEY_3 = "text_size_item_image_3";
	
	// The following definitions are for drag ViewPager to change category:
	RelativeLayout offLineLayout;
	RelativeLayout onLineLayout;
	// 0-still, 1-left(slide right to left), 2-right(slide left to right)
	int dragStatus  = 0;
	static final int DRAG_STATE_STILL = 0;
	static final int DRAG_STATE_LEFT = 1;
	static final int DRAG_STATE_RIGHT = 2;

	/**
	 * View id given to the banner, so the pager's BELOW rule can place the pager under it.
	 */
	int categoryBannerId=222;

	// The following definitions are for IAS category:
	int category_status=0;
	/**
	 * Folder names under ias/ in the assets. Each one builds an icon image path, and its position
	 * is the index handed to initIasBitmap and goToIASIcon.
	 */
	String [] iconPath = {
		"FTNCD9835OQUBMI", 
		"GLLPE0000KFKXNW", 
		"UIYDP7514JPNYLI", 
	};
		
	public TextTypeListLayout(Context context,int w,int h) {
		this.context = context;
		this.layout_w = w;
		this.layout_h = h;
		dokuyi_w = MainActivity.WIDTH/showNum;
			
		// get ias resources
		this.initThemeValue(context,cateFont,dokuyi_w);
		setThemeCateCount();
		
		length=typeFacePath.length;
		pagesNum = length/maxNum;
		if(length%maxNum!=0)pagesNum++;
		// Opens on the theme category when theme fonts were loaded, otherwise on the asset fonts.
		if(this.themeBitmapsOfCateSize>0)category_status=1;

		// create ViewPager and show it!
		initData();
		// The banner must be added before the pager, whose layout rule refers to the banner's id.
		// The dot row must be added last, because changeCategory removes the last child.
		themeCategory();
		initViewPager();
	}
	
	public void initData(){
		if (category_status!=0) {
			length= this.themeBitmapsOfCateSize;
			if(length==0)length=iconPath.length;
		}else {
			// one cell more than the fonts: the first cell keeps the default typeface
			length=typeFacePath.length+1;
		}
		pagesNum = length/maxNum;
		if(length%maxNum!=0)pagesNum++;
		// The theme category gets one extra page for the icons. For example, 12 theme fonts give
		// two font pages plus an icon page. With no theme fonts, length is iconPath.length, so the
		// single page is itself the icon page.
		if(category_status!=0&&length==this.themeBitmapsOfCateSize)
			pagesNum++;
	}
	
	public void inittextRelativeLayout(final ListView mListView,final int indexNum){
		// Adapter data is built off the main thread. Only setAdapter runs on the handler, so list
		// changes stay on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
		final DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(context, getData(indexNum),R.layout.text_type_item,new String[]{TEXT_SIZE_ITEM_KEY_1,TEXT_SIZE_ITEM_KEY_2,TEXT_SIZE_ITEM_KEY_3} , new int[]{R.id.text_size_item_1, R.id.text_size_item_2,R.id.text_size_item_3}){
			@Override
			protected void bindView(int position, View view) {
				if(mData.size()>position){
					Map<String,?> dataSet = mData.get(position);
					if(dataSet==null)return;
					View v = null;
					for(int i=0;i<mTo.length;i++){
						v = view.findViewById(mTo[i]);
						if(v!=null&&v instanceof RelativeLayout){
						View imV = v.findViewById(R.id.text_size_adapter);
						if(imV instanceof TextView){
							if (dataSet.containsKey(mFrom[i])) {
								final TextView textView = ((TextView) imV);
								// Cell size comes from the panel height. For example, layout_h 120
								// gives a width of 120+60+20 = 200 and a height of 96.
								textView.getLayoutParams().width = layout_h+layout_h/2+layout_h/6;
								textView.getLayoutParams().height= layout_h-layout_h/5;
								// Category-wide cell number. For example, page 1, row 2, cell 1
								// gives 6+1+9 = 16.
								int index = showNum * position + i+indexNum*maxNum;
								if(category_status==1){
									if(themeBitmapsOfCateSize>0&&index<length){
										// cateSize's running totals give the theme of the cell and its font there
										int theme = 0;
										while(index>=cateSize[theme+1])theme++;
										Typeface typeface = Typeface.createFromFile(getThemeFontAt(theme, index-cateSize[theme]));
										textView.setTypeface(typeface);		
										textView.setText(getThemeFontNameAt(theme));
									} else  if(themeBitmapsOfCateSize==0||pages_index==(pagesNum-1)){
										final int indexF;
										// On the icon page the index is made page-relative. For
										// example, with 3 pages, index 19 on the last page becomes
										// 19-18 = 1.
										if(pages_index==pagesNum-1)index-=maxNum*(pagesNum-1);
										// The click listener needs a final copy of the shifted
										// index.
										indexF = index;
										textView.setVisibility(View.GONE);	
										if (index < iconPath.length) {
											RelativeLayout rl = (RelativeLayout) textView.getParent();
											// The text view is hidden, and an ImageView with this
											// icon is added to the cell instead.
											Bitmap frame = UtilsBitmap.getAssetsBitmap(context.getAssets(),"ias/"+ iconPath[index]+"/t_icon.gif");
											initIasBitmap(context,iconPath,index);
											ImageView iv = new ImageView(context);
											iv.setImageBitmap(frame);
											iv.setOnClickListener(new View.OnClickListener() {									
												@Override
												public void onClick(View v) {
													goToIASIcon(context, iconPath, indexF);
												}
											});
											rl.addView(iv, new RelativeLayout.LayoutParams(layout_h+layout_h/2+layout_h/6,layout_h-layout_h/5));
										}
									}
								}else{
									// Cell 0 is skipped and the array is read at index-1, so the
									// first cell keeps the default typeface.
									if(index<length&&index!=0){
									    Typeface typeface = Typeface.createFromAsset(textView.getContext().getAssets(), typeFacePath[index-1]);
									    textView.setTypeface(typeface);
									    // For the th_TH country, the cell shows a fixed tip string
									    // at 23sp instead of its default text.
									    if (MainActivity.mAct.country.equalsIgnoreCase("th_TH")) {
									    	textView.setText(R.string.th_font_tips);
									    	textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
									    }
							            
									}
								}
								textView.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// The picked typeface goes to the text entry view. Cells
										// left unset keep the default typeface.
										MainActivity.mAct.mView.enterTextLayout.enterTextView.setTypeface(textView.getTypeface());
									}
								});
 
							} else {
								// A key stored under "" by getData lands here, so the trailing
								// cells of a short last row stay blank.
								imV.setBackgroundResource(0);
								((TextView) imV).setText("");						
							}
						}
					}
				}
			}
		}
		};
		// Runs the adapter hookup on the handler's thread once the worker has built the data.
		MainActivity.mAct.hr.post(new Runnable() {
			
			@Override
			public void run() {
				mListView.setAdapter(mAdapter);
				if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
			}
		});
			}
		}).start();

	}
	
	public void initViewPager(){
		if(textRelativeLayout==null){
			textRelativeLayout = new RelativeLayout(context);
			// Panel height is three and a half sixths of the width. For example, a width of 720
			// gives 120*3+60 = 420.
			textRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(layout_w, layout_w/6*3+layout_w/6/2));
		}
		viewList = new ArrayList<ListView>();
        // One ListView per page is created up front, but the lists stay empty until
        // inittextRelativeLayout fills them.
        for(int i=0;i<pagesNum;i++){
            ListView mListView = new ListView(context);
            mListView.setDividerHeight(0);
            mListView.setCacheColorHint(0);
            mListView.setFooterDividersEnabled(false);
            mListView.setSelector(R.drawable.iec_empty);
            mListView.setPadding(0,layout_h/8,0,0);
            viewList.add(mListView);
		}
		// Only the first page is filled now. Other pages are filled when onPageSelected reaches
		// them.
		inittextRelativeLayout(viewList.get(0),0);
		viewPager = new ViewPager(context);
		RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW,categoryBannerId);
		textRelativeLayout.addView(viewPager, params);
		viewPager.setBackgroundResource(R.drawable.blur_repeat);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return (view==object);
			}
			@Override
			public int getCount() {
				return viewList.size();
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Before a page leaves the pager, each cell's first ImageView has its bitmap
				// dropped. A cast failure in one cell is printed, and the loop goes on to the next
				// cell.
				for (int i = 0; i < viewList.get(position).getCount(); i++) {
					LinearLayout ly = (LinearLayout) viewList.get(position).getChildAt(i);
					if(ly==null)continue;
					for (int ii = 0; ii < ly.getChildCount(); ii++) {
						LinearLayout lyy =(LinearLayout)ly.getChildAt(ii); 
						RelativeLayout childAt = (RelativeLayout)lyy.getChildAt(0);
						try {
							ImageView iv = (ImageView) childAt.getChildAt(0);
							iv.setImageBitmap(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				container.removeView(viewList.get(position));
			}
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		});
		
		// One dot per page, and the dot at pages_index is marked. Each dot is followed by a blank
		// square layout_h/10 wide as spacing.
		final ImageView[] pointImageView = new ImageView[pagesNum];
		LinearLayout pointLayou = new LinearLayout(context);
		pointLayou.setPadding(0, 0, 0,layout_h/10);
        for (int i = 0; i < pointImageView.length; i++) {
        	 pointImageView[i] = new ImageView(context);
             if(i == pages_index){
            	 pointImageView[i].setBackgroundResource(R.drawable.point_up);
             }else{
            	 pointImageView[i].setBackgroundResource(R.drawable.point_down);
             }
             ImageView iv = new ImageView(context);
             pointLayou.addView(pointImageView[i]);
             pointLayou.addView(iv,new LinearLayout.LayoutParams(layout_h/10,layout_h/10) );
		}
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textRelativeLayout.addView(pointLayou, params1);
        
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	// Sliding window of the last four positionOffsetPixels values, newest last.
        	int[] posOfsPixs=new int[4];
			@Override
			public void onPageSelected(int position) {
				pages_index = position;
				LinearLayout ly = (LinearLayout) viewList.get(position).getChildAt(0);
				// Before API 14 a page is always rebuilt. Later, it is rebuilt only when it has no
				// rows yet, or when it is the icon page, whose cells depend on pages_index.
				if(Integer.parseInt(Build.VERSION.SDK)<14)
					inittextRelativeLayout(viewList.get(position),position);			
				else
				if(ly==null||(category_status==1&&pages_index==pagesNum-1))
					inittextRelativeLayout(viewList.get(position),position);			
				for (int i = 0; i < pointImageView.length; i++) {
		            if(i == pages_index){
		            	pointImageView[i].setBackgroundResource(R.drawable.point_up);
		            }else{
		            	pointImageView[i].setBackgroundResource(R.drawable.point_down);
		            }

				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Shifts the window left by one so the newest offset fits at the end.
				for (int i = 0; i < posOfsPixs.length-1; i++) {
					posOfsPixs[i]=posOfsPixs[i+1];
				}
				posOfsPixs[posOfsPixs.length-1] = positionOffsetPixels;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:// 1
					// Cleaning the record before SCROLL_STATE_IDLE or
					// SCROLL_STATE_SETTLING to make a judgment of pixel increase/decrease continuity.
					posOfsPixs=new int[4];
					break;
				case ViewPager.SCROLL_STATE_SETTLING:// 2
					// handled the same way as SCROLL_STATE_IDLE
				case ViewPager.SCROLL_STATE_IDLE:// 0
					// All four offsets zero means the drag moved no page, as at the first or last
					// page. Only then is the direction set by the touch listener used to switch
					// category.
					boolean isZero = true;
					for (int i = 0; i < posOfsPixs.length; i++) {
						if (posOfsPixs[i] != 0) {
							isZero = false;
							break;
						}
					}
					if (isZero) {
						// A leftward edge drag on the asset fonts switches to the theme category.
						if (dragStatus == DRAG_STATE_LEFT) {
							dragStatus = DRAG_STATE_STILL;
							if(category_status==0){
								offLineLayout.setBackgroundResource(R.drawable.themecategory);
								onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
								category_status=1;
								changeCategory();
							}
						} else if (dragStatus == DRAG_STATE_RIGHT) {
							dragStatus = DRAG_STATE_STILL;
							if(category_status==1){
								offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
								onLineLayout.setBackgroundResource(R.drawable.themecategory);
								category_status=0;
								changeCategory();
								// After a rightward drag back to the asset fonts, the pager jumps
								// to that list's last page.
								viewPager.setCurrentItem(viewList.size()-1);
							}
						}
					}
					break;
				}

				
			}
		});
        
		// Records the finger's last two x positions so ACTION_UP can tell which way an edge drag
		// went.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			float x_now=-1;
			float x_last=-1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float px = event.getX();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x_now = px;
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A move without a preceding down starts from the current position.
					if(x_now<0)x_now=px;				
					x_last = x_now;
					x_now = px;
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					dragStatus = DRAG_STATE_STILL;
					// A direction is set only on the first or last page. A one-page list is both,
					// so either direction can apply there.
					if(pages_index==0||pages_index==viewList.size()-1){
					if(x_last>=0){
						if(px-x_last>0)
							dragStatus = DRAG_STATE_RIGHT;
						else if(px-x_last<0)
							dragStatus = DRAG_STATE_LEFT;
					}else{
						// With no move recorded, the lift point's half of the screen decides. For
						// example, on a 720-wide screen, lifting at x 500 counts as right.
						if(px>Utils.getSupportScreenWidth(MainActivity.mAct)/2)
							dragStatus = DRAG_STATE_RIGHT;
						else
							dragStatus = DRAG_STATE_LEFT;
					}
					}
					x_now=-1;
					x_last=-1;
				}
				// Returning false leaves the event to the ViewPager, so normal paging still works.
				return false;
			}
		});       
	}
	
	public void themeCategory(){
		if(textRelativeLayout==null){
			textRelativeLayout = new RelativeLayout(context);
			textRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(layout_w, layout_w/6*3+layout_w/6/2));
		}
		LinearLayout themeLayout = new LinearLayout(context);
		themeLayout.setId(categoryBannerId);
		themeLayout.setGravity(Gravity.BOTTOM);
		offLineLayout = new RelativeLayout(context);
		offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		ImageView offLineView = new ImageView(context);
		offLineView.setImageResource(R.drawable.original_select);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		offLineLayout.addView(offLineView, params);
		// Width 0 with weight 1 gives the two tabs equal halves of the banner.
		themeLayout.addView(offLineLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		

		onLineLayout = new RelativeLayout(context);
		onLineLayout.setBackgroundResource(R.drawable.themecategory);
		ImageView onLineView = new ImageView(context);
		onLineView.setImageResource(R.drawable.purchased_select);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		onLineLayout.addView(onLineView, params1);
		themeLayout.addView(onLineLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        
		// The tab backgrounds are matched to the starting category.
		if(category_status==1){
			offLineLayout.setBackgroundResource(R.drawable.themecategory);
			onLineLayout.setBackgroundResource(R.drawable.themecategory_select);	
		}
		
        offLineLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tab acts only when it is not already selected, so a repeat tap does not
				// rebuild the pager.
				if(category_status!=0){
				offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
				onLineLayout.setBackgroundResource(R.drawable.themecategory);
				category_status=0;
				changeCategory();
				}
			}
		});
        
        onLineLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(category_status!=1){		
				offLineLayout.setBackgroundResource(R.drawable.themecategory);
				onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
				category_status=1;
				changeCategory();
				}			
			}
		});
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textRelativeLayout.addView(themeLayout, params2);
	}
	
	public RelativeLayout getRelativeLayout(){
		return textRelativeLayout;
	}
	
	/**
	 * Each map is one list row of three cells. A missing cell is stored under "", so bindView's
	 * containsKey check fails and the cell is blanked. For example, length 7 gives 3 rows, and the
	 * last has only the first key. Page indexNum gets only its own cells: up to maxNum from its
	 * first, or the iconPath icons on the theme category's last page.
	 */
	public List<Map<String,Object>> getData(int indexNum){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String, Object>();
		// Cells on this page. For example, category 0 has 10 cells, so page 1 gets min(9, 10-9) =
		// 1 cell. The theme icon page always gets iconPath.length cells.
		int length = category_status==1&&indexNum==pagesNum-1?iconPath.length:Math.min(maxNum,this.length-indexNum*maxNum);

		int i = 0;
		// Each pass fills one row and advances i by three, so rows = ceil(length/3). For example,
		// 4 cells give 2 rows.
		while(i<length){
			map = new HashMap<String, Object>();				
			map.put(TEXT_SIZE_ITEM_KEY_1, R.drawable.ic_launcher);
			i++;
			if(i<length){
				map.put(TEXT_SIZE_ITEM_KEY_2, R.drawable.ic_launcher);
				i++;
			}else{
				map.put("", R.drawable.ic_launcher);
				i++;				
			}
			if(i<length){
				map.put(TEXT_SIZE_ITEM_KEY_3, R.drawable.ic_launcher);
				i++;	
			}else{
				map.put("", R.drawable.ic_launcher);
				i++;				
			}
			list.add(map);
		}
		return list ;
	}
	
	public void changeCategory() {
		pages_index=0;
		if(category_status==1){
			// Theme data is reloaded on each switch to category 1, so theme changes made meanwhile
			// show up.
			this.initThemeValue(this.context,cateFont,this.dokuyi_w);
			setThemeCateCount();
		}
		// Removes the dot row, the last child added by initViewPager, and the old pager, which is
		// then emptied before a new pager and dot row are built.
		textRelativeLayout.removeViewAt(textRelativeLayout.getChildCount() - 1);
		textRelativeLayout.removeView(viewPager);
		viewPager.setBackgroundResource(0);
		viewPager.setAdapter(null);
		viewPager = null;
		// textRelativeLayout is not null here, so initViewPager reuses it and keeps the banner,
		// adding a new pager and dot row.
		initData();
		initViewPager();
	}
}
