/*
 * Builds a paged sticker picker: one RelativeLayout holding a two-tab category banner on top, a
 * ViewPager whose pages are ListViews of up to 18 thumbnails in rows of six, and a row of
 * page-indicator dots along the bottom. The constructor fixes the counts, initData derives length
 * and pagesNum from category_status, themeCategory adds the banner, and initViewPager builds the
 * pages and fills the first one. Thumbnails come from LoadFrameBitmap and are posted to the UI
 * handler MainActivity.mAct.hr; a tap loads the full image through LoadBitmap and hands it to the
 * main view's canvas. Switching tabs, by a banner click or by dragging past the first or last
 * page, goes through changeCategory, which resets the shared page state and rebuilds the pager.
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
 * Extends IAS_Theme and uses its themeBitmapsOfCateSize, cateSize and cateAlphabet along with its
 * theme bitmap loaders for the online tab.
 */
public class TextStickerListLayout extends IAS_Theme{
	
	Context context;
	/**
	 * maxNum is the number of stickers per page (three rows of showNum). showNum is both the
	 * column count and the divisor for the cell size, layout_w / showNum.
	 */
	int maxNum= 18;
	int showNum= 6;
	/**
	 * pagesNum is recomputed by initData. pages_index is the visible page: onPageSelected sets it
	 * and changeCategory resets it to 0.
	 */
	int pagesNum = 1;
	int pages_index = 0 ;
	int layout_w = 0 ;
	int layout_h = 0 ; 
	int full_screen_button_W = 0 ;
	int full_screen_button_H = 0 ;
	
	/**
	 * Holds one ListView per page. Its size is the PagerAdapter count.
	 */
	List<ListView> viewList;
	
	ListView mListView;
	ViewPager viewPager ;
	/**
	 * Asset file prefix for offline stickers. The constructor overwrites it, and a zero-padded
	 * number plus ".png" is appended to it.
	 */
	String path = "drawable/frames";
	

	/**
	 * length is the item count of the active tab. ReLenth keeps the offline count so initData can
	 * restore it after the online tab has changed length.
	 */
	int length = 0;
	int ReLenth = 0;

	RelativeLayout frameBackLayout;
	/**
	 * Collects the lock overlay ImageViews so unLockIcon can clear them. It is created lazily when
	 * the first lock is drawn and set to null by changeCategory.
	 */
	List<ImageView> lockList;
	
	/**
	 * lockNum is the first global sticker index treated as locked. dragStatus is written by the
	 * touch listener on ACTION_UP and read when the pager settles.
	 */
	int lockNum = 0;
	int dragStatus = 0;
	static final int DRAG_STATE_STILL = 0;
	static final int DRAG_STATE_LEFT = 1;
	static final int DRAG_STATE_RIGHT = 2;
	
	/**
	 * Id given to the banner LinearLayout so the ViewPager can be placed BELOW it.
	 */
	int categoryBannerId = 222;
	RelativeLayout offLineLayout;
	RelativeLayout onLineLayout;
	/**
	 * 0 selects the offline (original) tab and 1 the online (purchased) tab, as the banner
	 * backgrounds show.
	 */
	int category_status = 0;
	/**
	 * Folder names under "ias/" for the extra icons shown on the online tab's last page.
	 */
	String[] iconPath = {"FLSBN0290UGCZVD", "XPMHF7793LEAJQA", "FCHWR3881JGJCBZ"};
	
	public TextStickerListLayout(Context _context, String _path, int _w, int _h,int _length)
	{
		context = _context;
		layout_w = _w;
		layout_h = _h;
		path = _path;
		
		// the free version only offers the first 26 stickers
		if(!MainActivity.mAct.isFullVer)
		{
			length = 26;
		}
		else
		{
			length = _length;
		}
		
		// Stores the offline count so initData can fall back to it whenever category_status is 0.
		ReLenth = length;

		// Loads theme data, passing the cell width MainActivity.WIDTH / showNum.
		initThemeValue(context, cateAlphabet, MainActivity.WIDTH / showNum);
		setThemeCateCount();

		lockNum = 26;
		// Provisional page count, a ceiling division of _length by 18 (for example 40 gives 2
		// remainder 4, so 3 pages). initData recomputes it right after.
		pagesNum = _length / maxNum;
		if(_length % maxNum != 0)
		{
			pagesNum += 1;
		}

		// The online tab starts selected whenever any theme bitmaps exist.
		if(themeBitmapsOfCateSize > 0)
			category_status = 1;
		
		// initData must run before the pager is built because initViewPager sizes viewList from
		// pagesNum. themeCategory runs before initViewPager so that the dot row ends up as the
		// last child, which changeCategory relies on.
		initData();
		themeCategory();
		
		initViewPager();//初始化滑动效果
		
	}
	public void initData()
	{
		if(category_status != 0 )
		{
			// On the online tab length is the theme count, or iconPath.length (3) when there are
			// none. In that case 3 items give a single page and no extra page.
			length = (themeBitmapsOfCateSize == 0)?iconPath.length:themeBitmapsOfCateSize;
		}
		else
		{
			length = ReLenth;
		}

		// Ceiling division: 26 offline stickers give 26 / 18 = 1 with remainder 8, so 2 pages.
		pagesNum = length / maxNum;
		if(length % maxNum != 0)
		{
			pagesNum += 1;
		}
		// On the online tab, when length equals the theme count, one more page is added for the
		// iconPath icons; 40 theme bitmaps make 4 pages.
		if(category_status != 0 && length == themeBitmapsOfCateSize)
		{
			pagesNum += 1;
		}
	}
	/**
	 * Builds the thumbnail adapter for one page on a background thread and posts setAdapter to the
	 * UI handler. indexNum is the page number, used to offset thumbnail and lock indexes by
	 * indexNum * maxNum.
	 */
	public void initFrameBackLayout(final ListView mListView, final int indexNum)
	{
		new Thread(new Runnable() {
			
			public void run() {
				
		        final  DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(context,
	            		getData(), R.layout.dokuyi_list_item,
	                    new String[]{DOKUYI_ITEM_KEY_1,DOKUYI_ITEM_KEY_2,DOKUYI_ITEM_KEY_3,DOKUYI_ITEM_KEY_4,DOKUYI_ITEM_KEY_5,DOKUYI_ITEM_KEY_6},
	                    new int[]{R.id.dokuyi_list_item_1, R.id.dokuyi_list_item_2, R.id.dokuyi_list_item_3, R.id.dokuyi_list_item_4, R.id.dokuyi_list_item_5, R.id.dokuyi_list_item_6}
	            ) {
					// Each list row holds six cells. The index within the page is mTo.length *
					// position + i, so row 2, column 3 gives 15, and on page 1 the global index is
					// 18 + 15 = 33.
					protected void bindView(final int position, View view) {
						if(mData.size() > position)
						{
							final Map<String, ?> dataSet = mData.get(position);
							
							if(dataSet!= null){
	            		for (int i = 0; i < mTo.length; i++)
	            		{
	            			View v = view.findViewById(mTo[i]);
	            			if( v != null  && v instanceof RelativeLayout)
	            			{
	            				if(dataSet.containsKey(mFrom[i]))
	            				{
	            				   final    View iV = v.findViewById(R.id.dokuyi_adapter);
	            					if(iV instanceof ImageView)
	            					{
	            						final ImageView imageView = (ImageView)iV;
	            						imageView.getLayoutParams().width = layout_w /showNum;
	            						imageView.getLayoutParams().height = layout_w /showNum;
	            						final int index = mTo.length*position + i;
	            						
	            						// The bitmap is decoded here in bindView. The inner thread
	            						// only posts the set-and-fade to the handler. A null
	            						// result, for an index past length, clears the cell.
	            						final Bitmap bit = LoadFrameBitmap(indexNum*maxNum + index);
            							new Thread(new Runnable() {
            								
            								public void run() {
            									MainActivity.mAct.hr.post(new Runnable() {
            										
            										public void run() {
            											imageView.setImageBitmap(bit);
            											// Fades from half to full opacity over 200 ms.
            											// fillAfter keeps the final opacity once the
            											// animation ends.
            											AlphaAnimation acaleAnimation = new AlphaAnimation(0.5f, 1.0f);
            								 			acaleAnimation.setDuration(200);
            								 			acaleAnimation.setFillAfter(true);
            								 			imageView.startAnimation(acaleAnimation);
            											}
            										});
            										
            								}
            							}).start();
										
	            						imageView.setOnClickListener(new View.OnClickListener() {
											
											public void onClick(View v) {
												// locked stickers open the unlock dialog
												if(index + pages_index*maxNum >= lockNum  && MainActivity.mAct.isLockTextSticker)
												{
												   MainActivity.mAct.showUnlockDailog(MainActivity.LockTextSticker);
												}
												else
												{													

												 	 // The global index uses pages_index, the visible
												 	 // page, not indexNum. LoadBitmap returns null for
												 	 // online iconPath entries, so those taps skip
												 	 // loadSticker.
												 	 Bitmap bitmap = LoadBitmap(index + pages_index*maxNum);
													if(bitmap!= null)
													{	
														int whatID = 0;
														// whatID is 2 in sticker editor mode and 0
														// otherwise. It is passed to loadSticker together
														// with the global index.
														if(MainView.Editor_Status == MainView.Editor_Stickers)
															whatID = 2;
													  MainActivity.mAct.mView.dCanvas.loadSticker(bitmap,MainActivity.mAct.mView.top_banner_dokuyi_id,
															index + pages_index*maxNum,whatID);
													}
												

												}
											}
										});
	            					}
	            					
	            					// 锁
	            					final   View vv = v.findViewById(R.id.dokuyi_lock);
	            					if(vv instanceof ImageView)
	            					{
	            						final ImageView imageView = (ImageView)vv;
	            						// Same in-page index as the thumbnail, used for the lock
	            						// test.
	            						final int indexPos = mTo.length*position + i;
	            						
	            						MainActivity.mAct.hr.post(new Runnable() {
	            							
	            							public void run() {
	            								
	            	            				
	            	            				// Shows a lock only for global indexes in [lockNum,
	            	            				// length) while locking is on. With lockNum 26, page
	            	            				// 1 cell 8 gives 26, which is locked. Cells that
	            	            				// fail the test get an empty image.
	            	            				if(indexPos + indexNum*maxNum >= lockNum && MainActivity.mAct.isLockTextSticker && (indexPos + indexNum*maxNum) < length )
	            								{
	            	            					
	            	            					imageView.setImageResource(R.drawable.lock);
	            	            					if(lockList == null)
	            	            					{
	            	            						lockList = new ArrayList<ImageView>();
	            	            					}
	            	            					// Bindings repeat as rows are rebound, so each
	            	            					// overlay view is recorded only once.
	            	            					if(!lockList.contains(imageView))
	            	            						lockList.add(imageView);
	            								}
	            								else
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
				// The adapter is built off the UI thread, but setAdapter runs on the handler so
				// the ListView is changed on the UI thread.
				MainActivity.mAct.hr.post(new Runnable() {
					
					public void run() {
						mListView.setAdapter(mAdapter);
					}
				});
				
		        
			}
		}).start();

    }
    
	public void initViewPager() 
	{	
		// Whichever of this method or themeCategory runs first creates the container. The height
		// is four cell rows: with layout_w 720, 120 * 3 + 120 = 480.
		if(frameBackLayout == null)
		{
			frameBackLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					layout_w,
					 (layout_w / 6) * 3 + layout_w / 6);
			frameBackLayout.setLayoutParams(params);
		}
		// A fresh list on every call, since changeCategory rebuilds the pager. Only page 0 is
		// filled here; onPageSelected fills the others.
		viewList = new ArrayList<ListView>();
		for (int i = 0; i < pagesNum; i++) 
		{
			ListView mListView = new ListView(context);	
			mListView.setDividerHeight(0);
			mListView.setCacheColorHint(0);
			mListView.setSelector(R.drawable.iec_empty);
			mListView.setPadding(0, layout_h/8, 0, layout_h/8);
			 viewList.add(mListView);
		}

		initFrameBackLayout(viewList.get(0), 0);

        viewPager = new ViewPager(context);
        
        RelativeLayout.LayoutParams params;
		params = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule( RelativeLayout.BELOW,categoryBannerId);
        
        frameBackLayout.addView(viewPager, params);
       viewPager.setBackgroundResource(R.drawable.blur_repeat);

        // Pages are kept in viewList and only added to or removed from the container, so
        // isViewFromObject compares identity.
        viewPager.setAdapter(new PagerAdapter() {
			
			public boolean isViewFromObject(View view, Object object) {
				
				return view == object;
			}
			// 返回个数大小
			public int getCount() {
				
				return viewList.size();
			}
			
			public void destroyItem(ViewGroup container, int position, Object object) {
				
				// Before removal, clears the bitmap of the first ImageView in each cell, walking
				// row LinearLayout, cell LinearLayout, then RelativeLayout. Cast failures are
				// caught and printed per cell.
				for (int i = 0; i < viewList.get(position).getCount(); i++) 
				{
					LinearLayout ly = (LinearLayout)viewList.get(position).getChildAt(i);
					if(ly != null)
					{
						for (int ii = 0; ii < ly.getChildCount(); ii++) 
						{
							LinearLayout lyy = (LinearLayout)ly.getChildAt(ii);
							RelativeLayout childAt = (RelativeLayout)lyy.getChildAt(0);
							try{
							((ImageView)childAt.getChildAt(0)).setImageBitmap(null);
							}catch(Exception e){e.printStackTrace();}
						}
						
					}
				}
				container.removeView(viewList.get(position));
				
			}

			public int getItemPosition(Object object) {

				return super.getItemPosition(object);
			}
			
			//设置viewpager的item
			public Object instantiateItem(ViewGroup container, int position) {
				
				container.addView(viewList.get(position));
				
				return viewList.get(position);
			}
		});
        
        //滚动小红点
        LinearLayout pointLayou = new LinearLayout(context);
        pointLayou.setPadding(0, 0, 0, layout_h / 10 );
        // One dot per page. Each dot is followed by an empty ImageView of layout_h / 10 square
        // that acts as a spacer.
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
			pointLayou.addView(iv, new  LinearLayout.LayoutParams(layout_h / 10, layout_h / 10));
		}
        
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        // Added last, so it is the last child that changeCategory removes.
        frameBackLayout.addView(pointLayou, params);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Sliding window of the last four positionOffsetPixels values, shifted left on each
			// scroll callback and cleared when a drag starts.
			private  int[] posOfsPixs = new int[4];
			public void onPageSelected(int position) {

				pages_index = position;
				LinearLayout ly = (LinearLayout)viewList.get(position).getChildAt(0);
				// Below Ice Cream Sandwich the page adapter is rebuilt on every selection.
				// Otherwise it is rebuilt only when the page has no row yet, or when it is the
				// last online page that shows the iconPath icons.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                {
					initFrameBackLayout(viewList.get(position), position);
					
				}
                                else if(ly == null || ( category_status == 1 && pages_index == pagesNum - 1))
                                {

                                
					initFrameBackLayout(viewList.get(position), position);
				}

                                
				for (int i = 0; i < pointImageView.length; i++) 
                                {
					if(i == pages_index)
                                        {
                                        
						pointImageView[i].setBackgroundResource(R.drawable.point_up);
					}
                                        else
                                        {
                                        	
						pointImageView[i].setBackgroundResource(R.drawable.point_down);
					}
				}
			}
			
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				for (int i = 0; i < posOfsPixs.length - 1; i++) 
				{
					posOfsPixs[i] = posOfsPixs[i + 1];
				}
				posOfsPixs[posOfsPixs.length - 1] = positionOffsetPixels;
			}
			
			public void onPageScrollStateChanged(int state) {
				switch (state) 
                                {
				case ViewPager.SCROLL_STATE_SETTLING:
				case ViewPager.SCROLL_STATE_IDLE: 
                                {
					// Use position offset pixels to judge the drag state of viewpager
					boolean isZero = true;
					// If all four recent offsets are zero, the pager did not move during the
					// gesture, so the drag went past the first or last page and dragStatus decides
					// whether the tab changes.
					for (int i = 0; i < posOfsPixs.length; i++) 
                                        {
						if(posOfsPixs[i] != 0){
							isZero = false;
							break;
						}
					}
					if(isZero){
                                            // A leftward drag switches from offline to online. A
                                            // rightward drag switches from online back to offline.
                                            if(dragStatus == DRAG_STATE_LEFT){
                                                dragStatus = DRAG_STATE_STILL;
                                                if(category_status == 0){
                                                    offLineLayout.setBackgroundResource(R.drawable.themecategory);
                                                    onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
                                                    category_status = 1;
                                                    changeCategory();
                                                }
                                            }
                                            else if(dragStatus == DRAG_STATE_RIGHT)
                                            {
                                                dragStatus = DRAG_STATE_STILL;
                                                if(category_status == 1)
                                                {
                                                    offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
                                                    onLineLayout.setBackgroundResource(R.drawable.themecategory);
                                                    category_status = 0;
                                                    changeCategory();
                                            
                                                    // After returning to offline, jumps to its last
                                                    // page, as if the user had scrolled back past the
                                                    // first online page.
                                                    viewPager.setCurrentItem(viewList.size() - 1);
                                                }
                                            }
                                            
					}
					break;
                                }

				case ViewPager.SCROLL_STATE_DRAGGING:
				{
					posOfsPixs = new int[4];
					break;
				}
				
				default:
					break;
				}
			}
		});
        
        // track the drag direction on the first and last page
        viewPager.setOnTouchListener(new View.OnTouchListener() {
			
        	// x_now and x_last are -1 when no sample has been taken. x_last always holds the
        	// previous move sample.
        	float x_now = -1;
        	float x_last = -1;
			public boolean onTouch(View v, MotionEvent event) {
				float px = event.getX();
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					x_now = px;
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE)
				{
					if(x_now < 0)
					{
						x_now = px;
					}
					x_last = x_now;
					x_now =  px;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{
					dragStatus = DRAG_STATE_STILL;
					// The direction is recorded only on the first or last page, where an edge drag
					// can switch tabs. Elsewhere it stays still.
					if(pages_index == 0 || pages_index == viewList.size() - 1)
					{
						
						if(x_last >= 0)
						{
							// Compares the lift point with the previous move sample: x_last 300
							// and px 250 give LEFT.
							if(px - x_last > 0)
								dragStatus = DRAG_STATE_RIGHT;
							else if(px - x_last < 0)
								dragStatus = DRAG_STATE_LEFT;
						}
						else
						{
							// With no move sample, lifting on the right half of the screen counts
							// as RIGHT and the left half as LEFT.
							if(px > Utils.getSupportScreenWidth(MainActivity.mAct) / 2)
								dragStatus = DRAG_STATE_RIGHT;
							else
								dragStatus = DRAG_STATE_LEFT;
						}
					}
					
					x_now = -1;
					x_last = -1;
				}
				
				// Returns false so the ViewPager still receives and handles every touch.
				return false;
			}
		});
        
        
    }

	/**
	 *	在顶部添加模板分类目录
	 */
	public void themeCategory()
	{
		// Same sizing as in initViewPager. The container is created by whichever method runs
		// first.
		if(frameBackLayout == null)
		{
			frameBackLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					layout_w,
					 (layout_w / 6) * 3 + layout_w / 6);
			frameBackLayout.setLayoutParams(params);
		}

		LinearLayout themeLayout = new LinearLayout(context);
		// This id is the anchor for the pager's BELOW rule.
		themeLayout.setId(categoryBannerId);
		themeLayout.setGravity(Gravity.BOTTOM);
		
		/*-
		 * 字母贴纸分为本地(original)离线编组 和 在线(purchased)图标编组
		 */
		offLineLayout = new RelativeLayout(context);
		offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		ImageView offLineView = new ImageView(context);
		offLineView.setImageResource(R.drawable.original_select);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		offLineLayout.addView(offLineView, params);
		// A width of 0 with weight 1.0 on both tabs splits the banner width equally.
		themeLayout.addView(offLineLayout, new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		
		onLineLayout = new RelativeLayout(context);
		onLineLayout.setBackgroundResource(R.drawable.themecategory);
		ImageView onLineView = new ImageView(context);
		onLineView.setImageResource(R.drawable.purchased_select);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		onLineLayout.addView(onLineView, params1);
		themeLayout.addView(onLineLayout, new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		
		// Matches the banner highlight to the starting tab chosen in the constructor.
		if(category_status == 1)
		{
			offLineLayout.setBackgroundResource(R.drawable.themecategory);
			onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		}
		
		//本地图标分类点击
		offLineLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Clicking the tab that is already active does nothing, so the pager is not
				// rebuilt.
				if(category_status != 0)
                                {
					offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					onLineLayout.setBackgroundResource(R.drawable.themecategory);
					category_status = 0;
					changeCategory();
				}
			}
		});
		//在线图标分类点击
		onLineLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(category_status != 1)
				{
					offLineLayout.setBackgroundResource(R.drawable.themecategory);
					onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					category_status = 1;
					changeCategory();
				}
			}
		});
		
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        frameBackLayout.addView(themeLayout, params);

	}
	public RelativeLayout getFrameBackLayout() {
		return frameBackLayout;
	}
    /**
     * Returns one map per row, each holding up to six keys. bindView only checks whether a key is
     * present, so the ic_launcher values are never displayed. With maxNum 18 this gives three full
     * rows.
     */
    public List<Map<String, Object>> getData()
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String,Object> map = new HashMap<String, Object>();
        // 一共18个表情，每行6个
        final int length = this.maxNum;
        for (int i = 0; i < length; ) 
        {
            map = new HashMap<String, Object>();
        	map.put(DOKUYI_ITEM_KEY_1, R.drawable.ic_launcher); i++;
            if(i < length) { map.put(DOKUYI_ITEM_KEY_2, R.drawable.ic_launcher); i++;}
            if(i < length) { map.put(DOKUYI_ITEM_KEY_3, R.drawable.ic_launcher); i++;}
            if(i < length) { map.put(DOKUYI_ITEM_KEY_4, R.drawable.ic_launcher); i++;}
            if(i < length) { map.put(DOKUYI_ITEM_KEY_5, R.drawable.ic_launcher); i++;}
            if(i < length) { map.put(DOKUYI_ITEM_KEY_6, R.drawable.ic_launcher); i++;}

            list.add(map);
        }
        return list;
    }
    /**
     * Matched by position to the six cell ids passed to the adapter in initFrameBackLayout.
     */
    static final String DOKUYI_ITEM_KEY_1 = "dokuyi_item_image_1";
    static final String DOKUYI_ITEM_KEY_2 = "dokuyi_item_image_2";
    static final String DOKUYI_ITEM_KEY_3 = "dokuyi_item_image_3";
    static final String DOKUYI_ITEM_KEY_4 = "dokuyi_item_image_4";
    static final String DOKUYI_ITEM_KEY_5 = "dokuyi_item_image_5";
    static final String DOKUYI_ITEM_KEY_6 = "dokuyi_item_image_6"; 
    
    /**
     * Returns a thumbnail scaled to the cell size, or null when the index has no item on the
     * active tab.
     */
    public Bitmap LoadFrameBitmap(int i)
    {
    	Bitmap frame = null;
    	if(category_status == 0){
    		if(i >= this.length)
            {
            	frame = null;
    		}
    		else
            {
            	int index_Theme = i;
            	
            	BitmapFactory.Options options = new BitmapFactory.Options();  
                options.inJustDecodeBounds = true;
                // Asset numbers are index + 1, padded to three digits: index 4 gives "_005", index
                // 9 gives "_010", and index 99 or more gets no separator or padding.
                String num = "";  
                if(index_Theme < 9)
                {
                    num = "_00";
                } 
                else if (index_Theme > 8 && index_Theme < 99) {
                    num = "_0";
                }
                InputStream is = Func.getInputStreamByAssets(context, path + num + (index_Theme + 1) + ".png");
                byte[] datas = null;
                int n = 0;
                try {
                	n = is.available();
                	datas = new byte[n];
                    is.read(datas);
                    is.close();
                    BitmapFactory.decodeByteArray(datas, 0, n,options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
        		
                // The first decode only reads bounds. inSampleSize becomes the ceiling of the
                // longest side over the cell width: a 500 px image in a 120 px cell gives 4.17,
                // rounded up to 5. Images that already fit use 1.
                int mm = options.outWidth ;
                if(options.outWidth < options.outHeight)
                {
                    mm = options.outHeight ;  
                }
                if(mm > layout_w / showNum)
                {
                	float u = mm / (float)(layout_w / showNum);
                	if(u > (int)u)
                	{
                   	 u = (int)u + 1;
                	}
                    options.inSampleSize = (int)u ;
                }
                else
                {
           		 options.inSampleSize = 1 ;
                }
                options.inJustDecodeBounds = false;  

                frame = BitmapFactory.decodeByteArray(datas, 0, n, options);
            }
    	}
    	else
    	{
    		if(themeBitmapsOfCateSize != 0 && i < this.length)
    		{
    			// Treats cateSize as ascending cumulative counts: the first j with i < cateSize[j]
    			// picks category j - 1 at offset i - cateSize[j - 1], clamped at 0. For {0, 10,
    			// 25}, i = 12 gives category 1, offset 2.
    			for (int j = 1; j < cateSize.length; j++) 
    			{
					if(i < cateSize[j])
					{
						int k = cateSize[j - 1];
						if( k < 0)
						{
							k = 0;
						}
						frame = getThemePreviewBitmap(j - 1, i - k);
						break;
					}
				}
    		}
    		else if(themeBitmapsOfCateSize == 0 || pages_index == pagesNum - 1 )
    		{
    			// On the last page the index is rebased to that page: with pagesNum 4, i = 56
    			// becomes 56 - 54 = 2, which selects iconPath[2].
    			if(pages_index == pagesNum - 1)
    				i -= maxNum * (pagesNum - 1);
    			if(i < iconPath.length)
    			{
    				initIasBitmap(context, iconPath, i);
					frame = UtilsBitmap.getAssetsBitmap(context.getAssets(), "ias/" + iconPath[i] + "/t_icon.gif");
    			}
    		}
    			
    	}
            	    	
    	return frame;
    }
    
    /*-
	 * 模板分类目录，一共两组：一组使用本地资源，一组使用IAS下载的资料
	 */
    public Bitmap LoadBitmap(int i)
    {
    	Bitmap frame = null;
    	if(category_status == 0){
    		if(i >= this.length)
            {
            	frame = null;
    		}
    		else
            {
            	int index_Theme = i;
            	
            	BitmapFactory.Options options = new BitmapFactory.Options();  
                options.inJustDecodeBounds = true;
                String num = "";  
                if(index_Theme < 9)
                {
                    num = "_00";
                } 
                else if (index_Theme > 8 && index_Theme < 99) {
                    num = "_0";
                }
                // Sends an analytics event for every offline sticker picked, labelled with the
                // asset name without its extension.
                EasyTracker.getTracker().sendEvent("Alphabet Stickers", context.getPackageName(), path + num + (index_Theme + 1), 1L);
                InputStream is = Func.getInputStreamByAssets(context, path + num + (index_Theme + 1) + ".png");
                
                //根据屏幕分辨率来调整模板大小
                if(MainActivity.WIDTH <= 480)
                {
                    // Screens 480 px wide or less decode at half size. Larger screens decode at
                    // full size.
                    options.inSampleSize = 2;  
                }
                else 
                {	
                	options.inSampleSize = 1 ;	
                }
                options.inJustDecodeBounds = false;  
                byte[] datas = null;
                try {
                	int n = is.available();
                	datas = new byte[n];
                    is.read(datas);
                    is.close();
                    frame = BitmapFactory.decodeByteArray(datas, 0, n, options);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
    	}
    	else
    	{
    		if(themeBitmapsOfCateSize != 0 && i < this.length)
    		{
    			for (int j = 1; j < cateSize.length; j++) 
    			{
					if(i < cateSize[j])
					{
						int k = cateSize[j - 1];
						if( k < 0)
						{
							k = 0;
						}
						frame = getThemeSelectBitmap(j - 1, i - k);
						break;
					}
				}
    		}
    		else if(themeBitmapsOfCateSize == 0 || pages_index == pagesNum - 1 )
    		{
    			if(pages_index == pagesNum - 1)
    				i -= maxNum * (pagesNum - 1);
    			if(i < iconPath.length)
    			{
    				goToIASIcon(context, iconPath, i);
    			}
    		}
    	}
    	return frame;
    }
    /**
     * lockList must be non-null: it stays null until a lock overlay has been drawn, and
     * changeCategory resets it. Resource 0 clears each overlay image.
     */
    public void unLockIcon()
    {
    	for (int i = 0; i < lockList.size(); i++) 
    	{
			lockList.get(i).setImageResource(0);
		}
    }
    static final String NETWORK_ITEM_KEY_1 = "network_item_image_1";
/**
 * Follows the same pattern as initFrameBackLayout, building on a background thread and posting
 * setAdapter, but with single-cell rows. Every row except position 3 has its TextView resized and
 * its text and drawables cleared.
 */
public void initNetWorkAdapter(final ListView mListView, final int indexNum)
{
	new Thread(new Runnable() {
		
		public void run() {
			
	        final  DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(context,
            		getNetWorkData(), R.layout.network_list_item,
                    new String[]{NETWORK_ITEM_KEY_1},
                    new int[]{R.id.network_list_item_1}
            ) {
				protected void bindView(final int position, View view) {
					
					if(mData.size() > position)
					{
						Map<String, ?> dataSet = mData.get(position);
						
			            if (dataSet == null)
			                return ;
			            
        				for (int i = 0; i < mTo.length; i++)
        				{
        					View v = view.findViewById(mTo[i]);
        					if( v != null  && v instanceof RelativeLayout)
        					{				
        						if(dataSet.containsKey(mFrom[i]))
        						{
        						    View tV = v.findViewById(R.id.network_adapter);
        							if(tV instanceof TextView)
        							{
        								final TextView t = (TextView)tV;
        								
             							if( position!= 3){
             							     t.getLayoutParams().width = layout_w /showNum;
             	            				t.getLayoutParams().height = layout_w / showNum - layout_w / 6  - layout_w / 156 ;

             	            				 t.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
             	            				t.setText("");
 										}
        							}
        						}
        					}
        				}
					}
				}
			};
			MainActivity.mAct.hr.post(new Runnable() {
				
				public void run() {
					mListView.setAdapter(mAdapter);
				}
			});
			
	        
		}
	}).start();
    }
/**
 * Each map gets only the single key, while the loop consumes up to three indexes per row, so 18
 * items give six rows.
 */
public List<Map<String, Object>> getNetWorkData()
{
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    Map<String,Object> map = new HashMap<String, Object>();
    final int length = this.maxNum;
    for (int i = 0; i < length; ) 
    {
        map = new HashMap<String, Object>();
    	map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher); i++;
        if(i < length) { map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher); i++;}
        if(i < length) { map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher); i++;}

        list.add(map);
    }
    return list;
}
/**
 * Rebuilds, with the thumbnail adapter, each page whose first row has the network_layout id.
 */
public void Refresh()
{
	for (int i = 0; i < viewList.size(); i++) 
	{
		LinearLayout ly = (LinearLayout)viewList.get(i).getChildAt(0);
		if(ly != null && ly.getId() == R.id.network_layout)
		{
			initFrameBackLayout(viewList.get(i),i);
		}
	}
}
	public void changeCategory()
	{
		// Reset first because initData and the later bitmap lookups read pages_index.
		pages_index = 0;
		if(category_status == 1)
		{
			// Theme data is reloaded only when entering the online tab. The offline tab restores
			// ReLenth in initData.
			initThemeValue(context, cateAlphabet, MainActivity.WIDTH / showNum);
			setThemeCateCount();
		}
		
		// Removes the last child, the dot row that initViewPager added last, and the old pager
		// before a new pager and dot row are built.
		frameBackLayout.removeViewAt(frameBackLayout.getChildCount() - 1);
		frameBackLayout.removeView(viewPager);
		// The old lock overlays leave with the old pager, so the list is dropped.
		lockList = null;
		viewPager.setBackgroundResource(0);
		// Detaches the adapter from the old pager before the reference is dropped. initData must
		// then run before initViewPager so the new pager and dots match the new length.
		viewPager.setAdapter(null);
		viewPager = null;
		initData();
		initViewPager();
	}
}
