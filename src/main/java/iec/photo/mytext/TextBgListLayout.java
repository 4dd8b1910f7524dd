/*
 * Builds a paged picker of text-bubble backgrounds inside one RelativeLayout, which
 * getRelativeLayout returns. The layout holds a two-tab category banner at the top, a ViewPager of
 * ListViews below it and a row of page dots at the bottom. category_status picks the source: 0
 * reads numbered PNGs from assets, and 1 reads theme bitmaps through the inherited theme helpers
 * plus the iconPath entries. initData derives length and pagesNum, and initViewPager builds one
 * ListView per page and fills it lazily through inittextRelativeLayout. Tab clicks and
 * over-scrolling past the first or last page both call changeCategory, which resets the page and
 * rebuilds the pager and dots.
 */
package iec.photo.mytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import iec.tools.Func;
import iec.utils.Utils;
import iec.utils.UtilsBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * cateBubble, themeBitmapsOfCateSize, cateSize and the theme loading methods are not declared in
 * this class and come from IAS_Theme.
 */
public class TextBgListLayout extends IAS_Theme
{	
	/**
	 * Asset file names are this prefix plus a three-digit number and ".png".
	 */
	static String path = "drawable/dialog _background/";
	
	Context context;	
	
	RelativeLayout textRelativeLayout;
	RelativeLayout onLineLayout;
	RelativeLayout offLineLayout;
	
	List<ListView> viewList;
	ViewPager viewPager;
	/**
	 * Set by the touch listener on ACTION_UP and read once the pager settles, to decide whether an
	 * edge drag switches the category.
	 */
	int dragStatus;
	static final int DRAG_STATE_STILL = 0;
	static final int DRAG_STATE_LEFT = 1;
	static final int DRAG_STATE_RIGHT = 2;
	
	/**
	 * Cells per row, matching the three item keys; dokuyi_w is the screen width divided by this.
	 */
	int showNum = 3;
	/**
	 * Cells per page: getData yields 3 rows of 3, so global index = page * maxNum + cell.
	 */
	int maxNum = 9;
	int pagesNum = 1;
	int pages_index = 0;
	
	/**
	 * Item count of the current category; ReLength keeps the category-0 count so initData can
	 * restore it after category 1 changes length.
	 */
	int length = 38;
	int ReLength = 38;
	int dokuyi_w = 0;
	int layout_w =0;
	int layout_h =0;
	/**
	 * Cells whose global index is at or above this show a lock and open the unlock dialog while
	 * isLockTextBg is set.
	 */
	int lockNum = 0;
	
	/**
	 * Id given to the banner so the pager can be placed BELOW it.
	 */
	int categoryBannerId = 222;
	
	String[] iconPath = new String[]{"KDNZJ7894TRGFDZ"};
	
	/**
	 * Lock ImageViews collected during binding so unLockIcon can clear them all at once.
	 */
	List<ImageView> lockList;
	
	final String TEXT_BG_ITEM_KEY_1 = "text_bg_item_image_1";	     
	final String TEXT_BG_ITEM_KEY_2 = "text_bg_item_image_2";
	final String TEXT_BG_ITEM_KEY_3 = "text_bg_item_image_3";
	
	public TextBgListLayout(Context context,int w,int h) 
	{
		this.context = context;		
		layout_w= w;
		layout_h = h;
		
		// dokuyi_w = MainActivity.WIDTH / 3; for example, 720 gives 240.
		dokuyi_w = MainActivity.WIDTH/showNum;
		
		// The non-full build shows 27 backgrounds and the full build shows 38.
		if(!MainActivity.mAct.isFullVer)
			length = 27;
		else
			length = 38;
		
		ReLength = length;
		
		initThemeValue(context, cateBubble, dokuyi_w);
		setThemeCateCount();
		
		lockNum = 27;
		
		// Ceiling division: 38 items give 38/9 = 4 with remainder 2, so 5 pages; 27 items give
		// exactly 3.
		pagesNum = length/maxNum;
		if(length%maxNum!=0)
			pagesNum++;
		
		// When theme bitmaps exist the picker opens on category 1, and initData below replaces
		// length and pagesNum for it.
		if(themeBitmapsOfCateSize>0)
			category_status=1;
		
		initData();
		
		// themeCategory runs first so the banner is child 0 and the dots added last by
		// initViewPager stay the last child, which changeCategory depends on.
		themeCategory();		
		initViewPager();
	}
	
	int category_status = 0;
	/**
	 * Category 1 uses the theme bitmap count, or iconPath.length when there are none, plus one
	 * extra cell; category 0 restores ReLength. For example, no theme bitmaps and one iconPath
	 * entry give length 2 and one page.
	 */
	public void initData()
	{
		if(category_status!=0)
		{
			if(themeBitmapsOfCateSize!=0)
			{
				length = themeBitmapsOfCateSize;			
			}else
			{
				length = iconPath.length;
			}
			length++;
			
		}else
		{
			length = ReLength;
		}		
		pagesNum = length/maxNum;
		if(length%maxNum!=0)
			pagesNum++;
		
		// In category 1, whenever length equals themeBitmapsOfCateSize+1, an extra last page is
		// added for the iconPath entries. For example, 10 theme bitmaps give length 11, which is 2
		// pages, plus 1 makes 3.
		if(category_status!=0 && length == themeBitmapsOfCateSize+1)
			pagesNum++;
	}
	
	/**
	 * Builds the adapter for the page indexNum on a new thread and posts setAdapter to
	 * MainActivity.mAct.hr, because views may only be touched on the thread that created them.
	 */
	public void inittextRelativeLayout(final ListView mListView, final int indexNum)
	{		
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				final DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(
						context, getData(), 
						R.layout.text_bg_item,
						new String[]{TEXT_BG_ITEM_KEY_1,TEXT_BG_ITEM_KEY_2,
						TEXT_BG_ITEM_KEY_3}, 
						new int[]{R.id.text_bg_item_1,R.id.text_bg_item_2,R.id.text_bg_item_3})
				{
					@Override
					protected void bindView(int position, View view) 
					{
						// position is a row; each row holds mTo.length (3) cells.
						if(mData.size()>position)
						{
							Map<String,?> dataSet = mData.get(position);
							if(dataSet != null)
							{
								for(int i = 0; i<mTo.length; i++) 
								{									
									View v = view.findViewById(mTo[i]);						
									if(v!=null && v instanceof RelativeLayout)
									{
										if(dataSet.containsKey(mFrom[i])) 
										{
											View imV = v.findViewById(R.id.text_bg_adapter);
											if(imV instanceof ImageView)
											{												
												// Cell index within the page. For example, row 1,
												// column 2 gives 1*3+2 = 5, which is global index
												// 2*9+5 = 23 on page 2.
												final int index = (mTo.length * position) + i;
												ImageView imageView = (ImageView) imV;																						
													
												Bitmap bitmap = null;
												// Category 1 without theme bitmaps maps the global
												// index straight to an item. Every other case keeps
												// global 0 as the clear cell (drawable x) and shifts
												// items down by one.
												if(category_status==1 && themeBitmapsOfCateSize==0)												
													bitmap= LoadFrameBitmap(indexNum*maxNum+index);
												else if(indexNum*maxNum+index!=0)
													bitmap= LoadFrameBitmap(indexNum*maxNum+index-1);
												if(indexNum*maxNum+index==0 && !(category_status==1 && themeBitmapsOfCateSize==0))
												{
													imageView.setScaleType(ImageView.ScaleType.CENTER);
													imageView.setImageResource(R.drawable.x);
												}
												else
													imageView.setImageBitmap(bitmap);
												AlphaAnimation acaleAnimation = new AlphaAnimation(0.5f,1.0f);
												acaleAnimation.setDuration(200);
												acaleAnimation.setFillAfter(true);
												imageView.startAnimation(acaleAnimation);
												
												// Cell height is w/3 - w/6 - w/33; with w = 720 that
												// is 240 - 120 - 21 = 99 px.
												imageView.getLayoutParams().height = layout_w/showNum-layout_w/6-layout_w/33;
												
												imageView.setOnClickListener(new View.OnClickListener() 
												{															
													@Override
													public void onClick(View v) 
													{																												
														// Uses pages_index, the page shown at click time,
														// not indexNum. With no theme bitmaps and one page,
														// cell 0 passes -1, and LoadBitmap's last-page shift
														// turns that into id 0, the first iconPath entry.
														if(category_status==1 && (themeBitmapsOfCateSize==0 || pages_index==pagesNum-1))
														{
															LoadBitmap(context,index+pages_index*maxNum-1);
														}															
														else if(index+pages_index*maxNum != 0)
														{
															// For example, with lockNum 27, global index 27 and
															// above asks to unlock instead of applying the
															// background.
															if( (index+pages_index*maxNum) >= lockNum &&MainActivity.mAct.isLockTextBg)
															{
																MainActivity.mAct.showUnlockDailog(MainActivity.LockTextBg);
															}else															
															{										
																Bitmap frame = LoadBitmap(context,index+pages_index*maxNum-1);
																// The old bitmap is cleared before the scale type
																// changes and the new frame is set.
																MainActivity.mAct.mView.enterTextLayout.bgImageView.setImageBitmap(null);
																MainActivity.mAct.mView.enterTextLayout.bgImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
																MainActivity.mAct.mView.enterTextLayout.bgImageView.setImageBitmap(frame);
															}																	
														}
														else
														{
															// Global index 0 is the clear cell and removes the
															// background.
															MainActivity.mAct.mView.enterTextLayout.bgImageView.setImageBitmap(null);
														}												
													}
												});
											}
											imV = v.findViewById(R.id.text_bg_lock);
											if(imV instanceof ImageView)
											{
												final ImageView imageView = (ImageView) imV;
												final int indexPos  = (mTo.length * position) + i;
												// Posted to the UI handler. The extra "< length"
												// test keeps the empty trailing cells of the last
												// page showing the empty drawable instead of a lock.
												MainActivity.mAct.hr.post(new Runnable() 
												{														
													@Override
													public void run() 
													{
														if( (indexPos+indexNum*maxNum) >= lockNum
																&&MainActivity.mAct.isLockTextBg && (indexPos+indexNum*maxNum) < length)
														{
															imageView.setImageResource(R.drawable.lock);
															if(lockList==null)
																lockList=new ArrayList<ImageView>();
															if(!lockList.contains(imageView))
																lockList.add(imageView);
														}else														
														{
															imageView.setImageResource(R.drawable.iec_empty);													
														}
													}
												});
												
											}
										}
									}
								}
							}
						}
					}
				};		
				
				MainActivity.mAct.hr.post(new Runnable() 
				{							
					@Override
					public void run() 
					{
						mListView.setAdapter(mAdapter);
						if(mAdapter != null) 
							mAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		thread.start();
	}
	
	public void initViewPager()
	{
		// Created here only if themeCategory has not already created it.
		if(textRelativeLayout == null)
		{
			textRelativeLayout = new RelativeLayout(context);
			// Height is three and a half sixths of the width: with w = 720, 120*3 + 60 = 420.
			textRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(layout_w, layout_w/6*3+layout_w/6/2));
		}		
			
		// One ListView per page; only page 0 is bound now, and the others are bound when
		// onPageSelected fires.
		viewList = new ArrayList<ListView>();
		for (int i = 0; i < pagesNum; i++) 
		{
			ListView mListView = new ListView(context);	
			mListView.setDividerHeight(0);
			mListView.setCacheColorHint(0);
			mListView.setFooterDividersEnabled(false);
			mListView.setSelector(R.drawable.iec_empty);	
			mListView.setPadding(0, layout_h/8, 0, 0);
			viewList.add(mListView);
		}
		
		
		inittextRelativeLayout(viewList.get(0),0);			
		viewPager = new ViewPager(context);	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW,categoryBannerId);
		textRelativeLayout.addView(viewPager, params);	
		viewPager.setBackgroundResource(R.drawable.blur_repeat);
		viewPager.setAdapter(new PagerAdapter() 
		{			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}			
			@Override
			public int getCount() {			
				return viewList.size();
			}
			
			// Walks rows to cells to each cell's RelativeLayout and clears the first child's
			// bitmap before the page leaves, so decoded bitmaps are not kept by off-screen pages;
			// exceptions from the ImageView cast are printed.
			@Override
			public void destroyItem(ViewGroup container, final int position, Object object) 
			{				
				for(int i=0;i<viewList.get(position).getCount();i++)
				{
					LinearLayout ly = (LinearLayout)viewList.get(position).getChildAt(i);
					if(ly!=null)
					{
						for(int ii=0;ii<ly.getChildCount();ii++)
						{
							LinearLayout lyy = (LinearLayout)ly.getChildAt(ii);
							RelativeLayout childAt = (RelativeLayout)lyy.getChildAt(0);
							try 
							{
								((ImageView)childAt.getChildAt(0)).setImageBitmap(null);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}	
						}
					}
				}
				container.removeView(viewList.get(position));	
			}
	        @Override
	        public int getItemPosition(Object object) 
	        {  
	            return super.getItemPosition(object);  
	        }	
			@Override
			public Object instantiateItem(ViewGroup container, int position) 
			{				
				container.addView(viewList.get(position));
				return viewList.get(position);
			}
		});
		
		LinearLayout pointLayou = new LinearLayout(context);	
		pointLayou.setPadding(0, 0, 0, layout_h/10);
		// One dot per page, each followed by a blank h/10 square view that acts as a spacer.
		final ImageView[] pointImageView = new ImageView[pagesNum];
		for (int i = 0; i < pointImageView.length; i++) 
		{
			pointImageView[i] = new ImageView(context);
			if(i == pages_index)
				pointImageView[i].setBackgroundResource(R.drawable.point_up);
			else
				pointImageView[i].setBackgroundResource(R.drawable.point_down);
			ImageView iv = new ImageView(context);
			pointLayou.addView(pointImageView[i]);
			pointLayou.addView(iv, new LinearLayout.LayoutParams(layout_h/10, layout_h/10));
		}
		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		textRelativeLayout.addView(pointLayou, params1);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// The last four scroll offsets, oldest first; onPageScrolled shifts them left and
			// appends the newest.
			int[] posOfsPixs = new int[4];
			@Override
			public void onPageSelected(int position) 
			{
				pages_index = position;
				LinearLayout ly = (LinearLayout)viewList.get(position).getChildAt(0);
				
				
				// Below API 14 every selection rebinds. Otherwise a page is rebound only when it
				// has no rows yet, or when it is the last page of category 1, whose icon cells
				// depend on pages_index.
				if(Integer.parseInt(Build.VERSION.SDK)<14)
					inittextRelativeLayout(viewList.get(position),position);
				else
				{
					if(ly==null || (category_status==1 && pages_index==pagesNum-1))
						inittextRelativeLayout(viewList.get(position),position);
				}
               
				for (int i = 0; i < pointImageView.length; i++) 
				{
					if(i == pages_index)
						pointImageView[i].setBackgroundResource(R.drawable.point_up);
					else
						pointImageView[i].setBackgroundResource(R.drawable.point_down);
				}
			}			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				for (int i = 0; i < posOfsPixs.length - 1; i++) 
				{
					posOfsPixs[i] = posOfsPixs[i + 1];
				}
				posOfsPixs[posOfsPixs.length - 1] = positionOffsetPixels;
			}			
			@Override
			public void onPageScrollStateChanged(int state) 
			{
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:
				case ViewPager.SCROLL_STATE_SETTLING:
					// an over-scroll at either end switches the category
					boolean isZero = true;
					// All four recent offsets being zero means the pager did not move, which
					// happens when dragging past the first or last page.
					for (int i = 0; i < posOfsPixs.length; i++) 
					{
						if (posOfsPixs[i] != 0) 
						{
							isZero = false;
							break;
						}
					}
					if (isZero) 
					{
						// A leftward release with no movement switches from category 0 to 1; the
						// matching rightward case switches back.
						if (dragStatus == DRAG_STATE_LEFT) 
						{
							dragStatus = DRAG_STATE_STILL;
							if(category_status == 0)
							{
								offLineLayout.setBackgroundResource(R.drawable.themecategory);
								onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
								category_status = 1;
								changeCategory();
							}									
						} 
						else if (dragStatus == DRAG_STATE_RIGHT)
						{
							dragStatus = DRAG_STATE_STILL;
							if(category_status ==1)
							{
								offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
								onLineLayout.setBackgroundResource(R.drawable.themecategory);
								category_status = 0;									
								changeCategory();
								// After returning to category 0, jump to its last page, as if the
								// user had scrolled back from the right.
								viewPager.setCurrentItem(viewList.size()-1);
							}								
						}
					}
					break;

				case ViewPager.SCROLL_STATE_DRAGGING:
					// A new drag starts with a clean offset history.
					posOfsPixs = new int[4];
					break;

				default:
					break;
				}
			}
		});
		
		// Tracks the previous and current x during a drag. Returning false lets the ViewPager
		// still receive every event.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			float x_now = -1;
			float x_last = -1;
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				float px = event.getX();
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					x_now = px;		
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{					
					if(x_now<0)
						x_now = px;
					x_last = x_now;
					x_now = px;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					dragStatus = DRAG_STATE_STILL;
					// Only the first and last pages can trigger a category switch; elsewhere
					// dragStatus stays STILL.
					if(pages_index==0 || pages_index == viewList.size()-1 )
					{	
						if(x_last>=0)
						{
							if(px-x_last>0)
							{
								dragStatus = DRAG_STATE_RIGHT;
							}else if(px-x_last<0)
							{
								dragStatus = DRAG_STATE_LEFT;
							}
						}				
						else
						{
							// With no move recorded, the side of the screen decides: for a 720 px
							// width, releasing at x = 500 (> 360) counts as RIGHT.
							if(px>Utils.getSupportScreenWidth(MainActivity.mAct)/2)
								dragStatus = DRAG_STATE_RIGHT;
							else
								dragStatus = DRAG_STATE_LEFT;
						}
					}		
					
					x_now = -1;
					x_last = -1;
				}	
				return false;
			}
		});
	}
	
	/**
	 * Builds the banner with two equal-weight tabs: offLineLayout selects category 0 and
	 * onLineLayout selects category 1. A click acts only when it changes the category.
	 */
	public void themeCategory()
	{
		if(textRelativeLayout == null)
		{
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
			
		RelativeLayout.LayoutParams offLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		offLineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		offLineLayout.addView(offLineView,offLineParams);		
		themeLayout.addView(offLineLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		
		onLineLayout = new RelativeLayout(context);		
		onLineLayout.setBackgroundResource(R.drawable.themecategory);
		ImageView onLineView = new ImageView(context);
		onLineView.setImageResource(R.drawable.purchased_select);
		
		RelativeLayout.LayoutParams onLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		onLineParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		onLineLayout.addView(onLineView,onLineParams);
		
		themeLayout.addView(onLineLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f));
		
		// Highlights the second tab when the constructor has already chosen category 1.
		if(category_status == 1)
		{
			offLineLayout.setBackgroundResource(R.drawable.themecategory);
			onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		}
		offLineLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				if(category_status!=0)
				{
					offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					onLineLayout.setBackgroundResource(R.drawable.themecategory);
					category_status = 0;
					changeCategory();
				}		
			}
		});
		onLineLayout.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v) {
				if(category_status!=1)
				{
					offLineLayout.setBackgroundResource(R.drawable.themecategory);
					onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					category_status = 1;
					changeCategory();
				}					
			}
		});
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);				
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);						
		textRelativeLayout.addView(themeLayout, params);
	}
	
	public RelativeLayout getRelativeLayout()
	{
		return textRelativeLayout;
	}
	
	/**
	 * Packs maxNum cells into rows of up to three keys, stepping i inside the loop. For 9: i = 0,
	 * 1, 2 fill row 0 and the loop continues at 3, giving 3 full rows. bindView only checks that
	 * the keys are present.
	 */
	public List<Map<String,Object>> getData() {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();

		int length = maxNum;
		for (int i = 0; i < length; i++) {
			map = new HashMap<String,Object>();
			map.put(TEXT_BG_ITEM_KEY_1, R.drawable.ic_launcher);
			if(++i<length){
				map.put(TEXT_BG_ITEM_KEY_2, R.drawable.ic_launcher);
				i++;
			}
			if(i<length)
				map.put(TEXT_BG_ITEM_KEY_3, R.drawable.ic_launcher);

			list.add(map);
		}
            
		return list;
	}	
	
	/**
	 * Returns the small preview for a global item index, or null when nothing applies.
	 */
	public Bitmap LoadFrameBitmap(int index)
	{
		Bitmap frame = null;
		int index_Theme = index;
		
		if(category_status==0)
		{	
			// Category 0 returns null at or beyond length, so the empty trailing cells stay blank.
			if(index_Theme>=length)
			{
				return frame;
			}

			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			
			String nameNum = "";
			// Zero-pads index+1 to three digits: index 0 gives "001", 9 gives "010", and 99 gives
			// "100".
			if(index < 9)
			{
				nameNum = "00";
			}else if(index > 8 && index < 99)
			{
				nameNum = "0";
			}
			InputStream is =  Func.getInputStreamByAssets(context, path+nameNum+(index+1)+".png");

			int n = 0;
			byte[] datas = null;
			try 
			{
				n = is.available();
				datas = new byte[n];
				is.read(datas);				
				is.close();
				// The first decode only reads the bounds; the second decodes with inSampleSize 2,
				// halving width and height.
				BitmapFactory.decodeByteArray(datas, 0, n, options);				
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			options.inSampleSize=2;
			
			options.inJustDecodeBounds=false;
			
			frame=BitmapFactory.decodeByteArray(datas, 0, n,options);	
		}else
		{
			if(themeBitmapsOfCateSize!=0 && index_Theme<length)
			{
				// cateSize holds cumulative start indexes. For example, {0,4,10} and index 6 stop
				// at j = 2, giving theme 1 and offset 6-4 = 2.
				for(int j = 1; j<cateSize.length; j++) 
				{ 
					if(index_Theme<cateSize[j])
					{
						int catsize = cateSize[j-1];
						if(catsize<0)
							catsize = 0;
		
						frame = getThemePreviewBitmap(j-1,index_Theme-catsize);					
						return frame;
					}
				}
			}else if(themeBitmapsOfCateSize==0 || pages_index==pagesNum-1)
			{	
				int id = index_Theme;
				// On the last page, the index is turned into an iconPath position. With 10 theme
				// bitmaps (3 pages), cell 0 binds as 2*9+0-1 = 17, and 17 - 9*2 + 1 = 0.
				if(themeBitmapsOfCateSize!=0&& pages_index==pagesNum-1)
					id = index_Theme -maxNum*(pagesNum-1)+1;
				if(id<iconPath.length)
				{
					initIasBitmap(context,iconPath, id);
					frame = UtilsBitmap.getAssetsBitmap(context.getAssets(), "ias/"+iconPath[id]+"/t_icon.gif");
				}
			}
		}
		return frame;
	}
	
	/**
	 * Returns the full-size background for a tapped item, scaled by mScale*1.35; for example, 200
	 * px at scale 1.0 becomes 270 px. Icon entries call goToIASIcon instead and return null.
	 */
	public Bitmap LoadBitmap(Context context,int index)
	{
		Bitmap frame = null;
		int index_Theme = index;
		if(category_status==0)
		{	
			if(index_Theme>=length)
			{
				return frame;
			}

			String nameNum = "";
			if(index < 9)
			{
				nameNum = "00";
			}else if(index > 8 && index < 99)
			{
				nameNum = "0";
			}	
			
			// Records an analytics event for each category-0 background chosen.
			EasyTracker.getTracker().sendEvent("Bubbles Backgrounds", context.getPackageName(),path+nameNum+(index+1),1L);
			
			InputStream is =  Func.getInputStreamByAssets(context, path+nameNum+(index+1)+".png");

			try 
			{
				int n = is.available();
				byte[] datas = new byte[n];
				is.read(datas);
				is.close();
				frame=BitmapFactory.decodeByteArray(datas, 0, n);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
			if(frame !=null)
			{
				frame= Bitmap.createScaledBitmap(frame,
						(int)(frame.getWidth()*MainActivity.mAct.mView.mScale*1.35f),(int)(frame.getHeight()*MainActivity.mAct.mView.mScale*1.35f),false);
			}	
		}
		else
		{
			if(themeBitmapsOfCateSize!=0 && index_Theme<length)
			{
				for(int j = 1; j<cateSize.length; j++) 
				{ 
					if(index_Theme<cateSize[j])
					{
						int catsize = cateSize[j-1];
						if(catsize<0)
							catsize = 0;
		
						frame = getThemeSelectBitmap(j-1,index_Theme-catsize);					
						if(frame !=null)
						{
							frame= Bitmap.createScaledBitmap(frame,
									(int)(frame.getWidth()*MainActivity.mAct.mView.mScale*1.35f),(int)(frame.getHeight()*MainActivity.mAct.mView.mScale*1.35f),false);
						}	
						return frame;
					}
				}
			}else if(themeBitmapsOfCateSize==0 || pages_index==pagesNum-1)
			{	
				int id = index_Theme;
				// This shift runs whenever the last page is shown, including when there are no
				// theme bitmaps; that is what maps the first cell's -1 back to id 0.
				if(pages_index==pagesNum-1)
					id = index_Theme -maxNum*(pagesNum-1)+1;
				Func.DeBugSword("id---->"+id);
				if(id<iconPath.length)
				{
					goToIASIcon(context,iconPath, id);					
				}
			}	

		}
		return frame;
	}

	/**
	 * Clears every lock image collected while binding; does nothing if no lock was ever shown.
	 */
	public void unLockIcon() 
	{
		if(lockList==null)
			return;
		for(int i=0;i<lockList.size();i++)
			lockList.get(i).setImageResource(0);
	}
	
	static final String NETWORK_ITEM_KEY_1 = "network_item_image_1";	     	
	
	/**
	 * Builds a single-cell-per-row adapter the same way as inittextRelativeLayout, blanking the
	 * text and resizing the cells in rows 0 and 2.
	 */
	public void initNetWorkAdapter(final ListView mListView,int indexNum) 
	{
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				final DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(
						context, getNetWorkData(), 
						R.layout.network_list_item,
						new String[]{NETWORK_ITEM_KEY_1}, 
						new int[]{R.id.network_list_item_1})
				{
					@Override
					protected void bindView(int position, View view) 
					{
						if(mData.size()>position)
						{
							Map<String,?> dataSet = mData.get(position);
							if(dataSet != null)
							{
								for(int i = 0; i<mTo.length; i++) 
								{									
									View v = view.findViewById(mTo[i]);						
									if(v!=null && v instanceof RelativeLayout)
									{
										if(dataSet.containsKey(mFrom[i])) 
										{
											View imV = v.findViewById(R.id.network_adapter);
											if(imV instanceof TextView)
											{												
												TextView t = (TextView)imV;
												if(position == 0 ||position == 2)
												{
													t.getLayoutParams().width =  layout_w/showNum;
													// With w = 720 the height is 240 - 120 - 4 = 116 px.
													t.getLayoutParams().height = layout_w/showNum-layout_w/6-layout_w/156;			
													t.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
													t.setText("");
												}												
											}
										}
									}
								}
							}
						}
					}
				};		
				
				MainActivity.mAct.hr.post(new Runnable() 
				{							
					@Override
					public void run() 
					{
						mListView.setAdapter(mAdapter);
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * All three puts use the same key, so each of the three rows holds one entry.
	 */
	public List<Map<String,Object>> getNetWorkData() {
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		Map<String,Object> map = new HashMap<String,Object>();

		int length = maxNum;
		for (int i = 0; i < length; i++) {
			map = new HashMap<String,Object>();
			map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher);
			if(++i<length){
				map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher);
				i++;
			}
			if(i<length)
				map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher);
			
			list.add(map);
		}
		return list;
	}

	/**
	 * Rebinds, with the background adapter, each page whose first row carries the network_layout
	 * id.
	 */
	public void Refresh() 
	{
		for (int i = 0; i < viewList.size(); i++) 
		{
			LinearLayout ly = (LinearLayout)viewList.get(i).getChildAt(0);
			if(ly!=null)
			{
				if(ly.getId()==R.id.network_layout)
					inittextRelativeLayout(viewList.get(i),i);
			}
		}
	}
	
	/**
	 * Resets to page 0, reloads the theme values when entering category 1, then rebuilds the pager
	 * and dots for the new page count.
	 */
	public void changeCategory()
	{		
		pages_index = 0;
		if(category_status == 1)
		{
			initThemeValue(context, cateBubble, dokuyi_w);
			setThemeCateCount();
		}
		
		// The last child is the page-indicator row added at the end of initViewPager. It and the
		// old pager are removed here so initViewPager can add fresh ones with the new page count.
		textRelativeLayout.removeViewAt(textRelativeLayout.getChildCount()-1);
		textRelativeLayout.removeView(viewPager);
		// Old lock views belong to the discarded pager, so the list starts over.
		lockList = null;
		viewPager.setBackgroundResource(0);
		viewPager.setAdapter(null);
		viewPager = null;
		
		initData();
		initViewPager();
	}
}
