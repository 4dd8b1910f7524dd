/*
 * Builds a full-screen picker for frames, stickers or character stickers. It has a top bar, a
 * two-tab row that switches between bundled asset items (category_status 0) and theme/store items
 * (1), and a ViewPager of 4x4 grids with page dots. The constructor counts items and pages in
 * initData, themeCategory lays out the bars, and initViewPager makes one ListView per page,
 * filling each page through initFrameBackLayout. Cell previews come from LoadFrameBitmap, and a
 * tap loads the full image through LoadBitmap into MainActivity.mAct.mView. Switching tabs, by a
 * tap or by dragging past the first or last page, calls changeCategory, which tears down and
 * rebuilds the pager.
 */
package iec.photo.mytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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

public class FullScreenListLayout extends IAS_Theme{
	
	/**
	 * Columns per row; a cell is MainActivity.WIDTH/showNum pixels wide, and each row map in
	 * getData holds four keys to match.
	 */
	int showNum = 4;
	/**
	 * Four rows of four, so page p starts at item p*16.
	 */
	int maxNum = 4 * 4; //全屏默认页面图片个数
	/**
	 * Set by initData; it sizes viewList and the dot row.
	 */
	int pagesNum = 1; //页数
	/**
	 * Updated in onPageSelected and reset to 0 by changeCategory; the loaders read it to find the
	 * last page, where the online store icons sit.
	 */
	int pages_index = 0;
	List<ListView> viewList; //页面数据来源
	ListView mListView; //页面每个对象
	ViewPager viewPager; //全屏ViewPager对象
	Context context;
	/**
	 * Square cell side in pixels, e.g. 720/4 = 180; also the target size when previews are
	 * downsampled.
	 */
	int dokuyi_w = 0; //全屏每个item大小
	String path = "drawable/frames";
	/**
	 * Item count for the current tab, reset by initData; offline it bounds which asset numbers
	 * load.
	 */
	int length = 0;
	/**
	 * Offline item count saved by the constructor, so initData can restore length after the online
	 * tab has overwritten it.
	 */
	int ReLenth = 0;
	
	/**
	 * Keys for the four cells of a list row, paired in order with the four cell view ids in
	 * initFrameBackLayout.
	 */
	final static String FULL_SCREEN_ITEM_KEY_1 = "full_screen_item_image_1";
	final static String FULL_SCREEN_ITEM_KEY_2 = "full_screen_item_image_2";
	final static String FULL_SCREEN_ITEM_KEY_3 = "full_screen_item_image_3";
	final static String FULL_SCREEN_ITEM_KEY_4 = "full_screen_item_image_4";
	
	RelativeLayout fullScreenRelativeLayout;
	
	/**
	 * Lock badges currently drawn, so unLockIcon can clear them; created on first use and dropped
	 * by changeCategory.
	 */
	List<ImageView> lockList;
	/**
	 * Items below this index are free; at or above it, the matching lock flag on MainActivity.mAct
	 * marks them locked.
	 */
	int lockNum = 0;
	
	final static int DRAG_STATE_STILL = 0;
	final static int DRAG_STATE_LEFT   = 1;
	final static int DRAG_STATE_RIGHT = 2;
	/**
	 * Written by the touch listener on ACTION_UP at the first or last page, and consumed by
	 * onPageScrollStateChanged to switch tabs.
	 */
	int dragStatus = DRAG_STATE_STILL;
	/**
	 * View id of the tab row; the ViewPager is placed below it.
	 */
	int categoryBannerId = 222;
	
	RelativeLayout offLineLayout;
	RelativeLayout onLineLayout;
	
	int category_status = 0; //0：离线，1：在线
	
	public FullScreenListLayout(Context context,String framePath,int max,int cate){
		cateIndex = cate;
		// In the free version the counts are fixed per category (21, 48, 48) and max is ignored;
		// any other category leaves length 0.
		if(!MainActivity.mAct.isFullVer){
			if(cateIndex == cateFrame){
				this.length = 21;
			}else if(cateIndex == cateSticker){
				this.length = 48;
			}else if(cateIndex == cateDokuyi){
				this.length = 48;
			}
		}else{
			this.length = max;
		}
		
		//NETWORK
		if(cateIndex == cateFrame){
			iconPath = iconPathFrame;
		}else if(cateIndex == cateSticker){
			iconPath = iconPathSticker;
		}else if(cateIndex == cateDokuyi){
			iconPath = iconPathCharacter;
		}
		
		this.context = context;
		path = framePath;
		ReLenth = length;
		dokuyi_w = MainActivity.WIDTH/showNum;
		clearList = new ArrayList();
		initThemeValue(context,cateIndex,dokuyi_w);
		setThemeCateCount();
		// The online tab starts selected when the theme layer reports any items for this category.
		if(themeBitmapsOfCateSize>0) category_status = 1;
		// initData reads category_status and the theme count set just above. themeCategory must
		// add its bars before initViewPager, so that the dot row ends up as the last child, which
		// changeCategory removes by position.
		initData();
		themeCategory();
		initViewPager();
	}
	
	/**
	 * Online, length is the theme item count, or the store icon count when there are no themes,
	 * plus one in frames mode. Offline it is the saved ReLenth.
	 */
	public void initData(){
		if(category_status!=0){
			length = themeBitmapsOfCateSize
					  == 0
					  ? iconPath.length : themeBitmapsOfCateSize;
			if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen) ++length;
		}else{
			length = ReLenth;
		}
		
		// Pages are length/maxNum rounded up. Online, when the item count equals the theme count,
		// one more page is added for the store icons. Example: frames mode with 20 theme items
		// gives length 21, then 2 pages, then 3. Offline in frames mode the "no frame" cell takes
		// one more slot, so a full last page needs one more page.
		pagesNum = length / maxNum;
		
		if(length % maxNum != 0 ) pagesNum++;
		
		// For an offline example, length 32 gives 2 pages and then 3.
		if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
			if(category_status==0 ? length % maxNum == 0 : length == themeBitmapsOfCateSize+1) pagesNum++;
		}else{
			if(category_status!=0 && length == themeBitmapsOfCateSize) pagesNum++;
		}
		
	}
	
	/**
	 * Fills one page's ListView: builds the grid adapter on a new thread, then sets it on the list
	 * in a Runnable posted to MainActivity.mAct.hr. indexNum is the page number, which offsets
	 * every cell index by indexNum*16.
	 */
	public void initFrameBackLayout(ListView mListView,int indexNum){
		final ListView fmListView = mListView;
		final int finIndexNum = indexNum;
    	new Thread(new Runnable(){
			@Override
			public void run() {
				final DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(context,getData(),R.layout.full_screen_list_item,
				new String[]{FULL_SCREEN_ITEM_KEY_1,FULL_SCREEN_ITEM_KEY_2,FULL_SCREEN_ITEM_KEY_3,FULL_SCREEN_ITEM_KEY_4},
				new int[]{
						R.id.full_screen_list_item_1,
						R.id.full_screen_list_item_2,
						R.id.full_screen_list_item_3,
						R.id.full_screen_list_item_4,
				}){
					@Override
					protected void bindView(int position, View view) {
						if(mData.size()>position){
							Map<String, ?> dataSet = mData.get(position);
							if(dataSet!=null){
								for(int i=0;i<mTo.length;i++){
									View v = view.findViewById(mTo[i]);
									// Each row holds four RelativeLayout cells, each with an image
									// (full_screen_adapter) and a lock badge (full_screen_lock).
									if(v != null && v instanceof RelativeLayout){
										final RelativeLayout rl = (RelativeLayout)v;
										// A missing key (getData puts "" instead) marks a cell
										// past the grid size, which is blanked in the else branch.
										if(dataSet.containsKey(mFrom[i])){
											View imV = v.findViewById(R.id.full_screen_adapter);
											if(imV instanceof ImageView){
												final ImageView imageView = (ImageView)imV;
												imageView.getLayoutParams().width = dokuyi_w;
												imageView.getLayoutParams().height = dokuyi_w;
												// Global item index is row*4 + column + page*16;
												// e.g. page 1, row 2, column 3 gives 8+3+16 = 27.
												final int index = position * mTo.length + i + finIndexNum*maxNum;
												Bitmap bitmap = null;
												// In frames mode, unless the online tab has no
												// themes, cell 0 is a "no frame" cell and every
												// other cell shows item index-1. With no themes, the
												// store icons start at cell 0.
												if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
													if(category_status==1 && themeBitmapsOfCateSize==0){
														bitmap = LoadFrameBitmap(index);
													}else{
														if(index==0){
															bitmap = null;
										            	}else{
										            		bitmap = LoadFrameBitmap(index-1);
										            	}
													}
												}else{
													bitmap = LoadFrameBitmap(index);
												}
												final Bitmap bit = bitmap;
												MainActivity.mAct.hr.post(new Runnable(){
													public void run() {
														clearList.add(imageView);
														imageView.setImageBitmap(null);
														if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
											            	// index already includes the page offset, so this
											            	// holds only for the first cell of the first page,
											            	// which shows the x drawable.
											            	if(index + finIndexNum*maxNum==0&&(category_status!=1||themeBitmapsOfCateSize!=0)){
											            		imageView.setScaleType(ScaleType.CENTER);
											            		imageView.setImageResource(R.drawable.x);
											            	}else{
											            		imageView.setImageBitmap(bit);
											            	}
											            }else{
											            	imageView.setImageBitmap(bit);
									            		}
														//网络状态
														if(!MainActivity.mAct.isHaveNetwork&&!MainActivity.mAct.isFullVer&&category_status==0){
										            		if(index==length-1){
																imageView.setImageBitmap(null);
											            	}
											            	if(index==length-2){
											            		imageView.setImageBitmap(null);
											            	}	
											            	if(index==length-3){
											            		imageView.setImageBitmap(null);
											            	}
											            	if(index==length-4){
											            		imageView.setImageBitmap(null);
											            	}
											            	if(index==length-5){
											            		imageView.setImageBitmap(null);
											            		TextView textView = new TextView(context);
											            		textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading_fail, 0, 0);													            		
											            		textView.setText(R.string.network_tip);
											            		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
											            		p.addRule(RelativeLayout.CENTER_IN_PARENT);
											            		rl.addView(textView, p);
											            	}
											            	if(index==length-6){
											            		imageView.setImageBitmap(null);
											            	}
										            	}
														AlphaAnimation acaleAnimation = new AlphaAnimation(0.5f, 1);
														acaleAnimation.setDuration(250);
														acaleAnimation.setFillAfter(true);
														imageView.startAnimation(acaleAnimation);												            	
													}
												});
												imageView.setOnClickListener(new OnClickListener(){
													@Override
													public void onClick(View v) {
														boolean isCanTouch = true;
														if(!MainActivity.mAct.isHaveNetwork&&!MainActivity.mAct.isFullVer&&category_status==0){
															if(index==length-1) isCanTouch = false;
										            		if(index==length-2) isCanTouch = false;
										            		if(index==length-3) isCanTouch = false;
										            		if(index==length-4) isCanTouch = false;
										            		if(index==length-5) isCanTouch = false;
										            		if(index==length-6) isCanTouch = false;
														}
														if(isCanTouch){
															Bitmap bitmap = null;
															// For store icons, LoadBitmap gets index-1 and adds
															// the one back when it rebases on the last page.
															// Otherwise cell 0 clears the current frame and
															// other cells load item index-1.
															if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
																if(category_status==1 && 
																	(themeBitmapsOfCateSize==0
																	 || pages_index == pagesNum-1)){
														    		bitmap = LoadBitmap(index-1);
														    	}else{
														    		// The "no frame" cell: bitmap stays null, so nothing
														    		// further happens.
														    		if(index-1<0){
														    			MainActivity.mAct.mView.frameImageView.setImageBitmap(null);
														    		}else{
														    			bitmap = LoadBitmap(index-1);
														    		}
														    	}
															}else{
																bitmap = LoadBitmap(index);
															}
															// A null result, such as from a store icon tap where
															// LoadBitmap opens the store, ends here.
															if(bitmap!=null){
																if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
																	// Items below lockNum, or all items when isLockFrame
																	// is off, are applied; otherwise the unlock dialog
																	// opens.
																	if(index < lockNum || !MainActivity.mAct.isLockFrame){
																		MainActivity.mAct.mView.frameImageView.setImageBitmap(null);
																		// Square frames are centered with pCanvas.isRect
																		// false; other shapes are stretched (FIT_XY) with
																		// isRect true.
																		if(bitmap.getWidth() == bitmap.getHeight()){
																			MainActivity.mAct.mView.frameImageView.setScaleType(ScaleType.FIT_CENTER);
																			MainActivity.mAct.mView.pCanvas.isRect = false;
																		}else{
																			MainActivity.mAct.mView.frameImageView.setScaleType(ScaleType.FIT_XY);
																			MainActivity.mAct.mView.pCanvas.isRect = true;
																		}
																		MainActivity.mAct.mView.frameImageView.setImageBitmap(bitmap);
																	}else MainActivity.mAct.showUnlockDailog("LockFrame");
																}else{
																	boolean isLock = false;
																	String str = "";
																	if(MainView.Editor_Status == MainView.Editor_Stickers_FullScreen){
																		if(index >= lockNum && MainActivity.mAct.isLockStickers) {
																			isLock = true;
																			str = MainActivity.LockStickers;
																		}
																	}else if(MainView.Editor_Status == MainView.Editor_Character_FullScreen){
																		if(index >= lockNum && MainActivity.mAct.isLockCharacter){
																			isLock = true;
																			str = MainActivity.LockCharacter;
																		}
																	}
																	if(isLock){
																		MainActivity.mAct.showUnlockDailog(str);
																	}else{
																		// whatID tells loadSticker the kind: 2 for character
																		// stickers, 0 otherwise.
																		int whatID = 0;
																		if(MainView.Editor_Status == MainView.Editor_Character_FullScreen){
																			whatID = 2;
																		}
																		MainActivity.mAct.mView.dCanvas.loadSticker(bitmap, MainActivity.mAct.mView.top_banner_dokuyi_id, index, whatID);
																	}
																}
															}
														}
													}
												});
											}
										}else{
											// Past-the-end cells are cleared and get a do-nothing
											// listener, replacing any listener set on this view
											// earlier.
											final ImageView vw = ((ImageView)v.findViewById(R.id.full_screen_adapter));
											vw.setImageBitmap(null);
											vw.setOnClickListener(new OnClickListener(){
												@Override
												public void onClick(View v) {
												}
											});
										}
										View vv = v.findViewById(R.id.full_screen_lock);
										if(vv instanceof ImageView){
											final ImageView imageView = (ImageView)vv;
											// Unlike index, indexPos counts within the page only
											// (0 to 15), without the page offset.
											final int indexPos = position * mTo.length + i;
											MainActivity.mAct.hr.post(new Runnable(){
										         @Override
										         public void run() {
										        	 boolean isLock = false;
										        	 if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
													    	if(indexPos >= lockNum && MainActivity.mAct.isLockFrame) isLock = true;
													    }else if(MainView.Editor_Status == MainView.Editor_Stickers_FullScreen){
													    	if(indexPos >= lockNum && MainActivity.mAct.isLockStickers) isLock = true;
													    }else if(MainView.Editor_Status == MainView.Editor_Character_FullScreen){
													    	if(indexPos >= lockNum && MainActivity.mAct.isLockCharacter) isLock = true;
													    }
										        	 // A locked cell shows the badge and is added to
										        	 // lockList once; other cells get the empty drawable.
										        	 if(isLock&&indexPos<length){
										        	 		imageView.setImageResource(R.drawable.lock);
										        	 		if(lockList == null)lockList = new ArrayList();
										        	 		if(!lockList.contains(imageView))lockList.add(imageView);
										        	 	}else 
										        	 		imageView.setImageResource(R.drawable.iec_empty);
										         }
										    });
										}
									}
								}
							}
						}
					}
		        };
		        MainActivity.mAct.hr.post(new Runnable(){
		         @Override
		         public void run() {
		        	 fmListView.setAdapter(mAdapter);
		        	 mAdapter.notifyDataSetChanged();
		        	 if(mAdapter!=null)mAdapter.notifyDataSetChanged();
		         }
		    });
			}
    	}).start();
	}
	
	/**
	 * The banner image and target package follow the editor mode. A tap opens that app's store
	 * listing through Func and sends an analytics event with category "FullScreen", this package
	 * as action and the target as label.
	 */
	public ImageView crossSellBanner(){
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundColor(0xffFFB7BD);
		if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
			imageView.setImageResource(R.drawable.more_frames);
		}else if(MainView.Editor_Status == MainView.Editor_Stickers_FullScreen){
			imageView.setImageResource(R.drawable.more_sticker);
		}else if(MainView.Editor_Status == MainView.Editor_Character_FullScreen){
			imageView.setImageResource(R.drawable.more_chat_sticker);
		}
    	imageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(MainView.Editor_Status ==  MainView.Editor_Frames_FullScreen){
				Func.goToApps(context,
						Func.wrapPackageForChannel(context,"iec.flovephotoframe.free","cross_icon"));
				 EasyTracker.getTracker().sendEvent(
							"FullScreen",//category
								context.getPackageName(), //action
								"iec.flovephotoframe.free", //label
							1L);
				}else if(MainView.Editor_Status == MainView.Editor_Stickers_FullScreen){
					Func.goToApps(context,
							Func.wrapPackageForChannel(context,"iec.myphotosticker.iab","cross_icon"));
					EasyTracker.getTracker().sendEvent(
							"FullScreen",//category
								context.getPackageName(), //action
								"iec.myphotosticker.iab", //label
							1L);
				}else if(MainView.Editor_Status == MainView.Editor_Character_FullScreen){
					Func.goToApps(context,
							Func.wrapPackageForChannel(context,"iec.mychatsticker3.free","cross_icon"));
					EasyTracker.getTracker().sendEvent(
							"FullScreen",//category
								context.getPackageName(), //action
								"iec.mychatsticker3.free", //label
							1L);
				}
			}
        });
		return imageView;
	}
	
	/**
	 * Creates pagesNum empty ListViews and a ViewPager over them below the tab row, plus the dot
	 * indicator and listeners. It reuses fullScreenRelativeLayout if themeCategory already made
	 * it.
	 */
	public void initViewPager(){
		if(fullScreenRelativeLayout==null)fullScreenRelativeLayout = new RelativeLayout(context);
    	viewList = new ArrayList();
    	int _pagesNum = pagesNum;
    	for(int i=0; i<_pagesNum; i++){
    		ListView mListView = new ListView(context);
    		mListView.setDividerHeight(0);
    		mListView.setCacheColorHint(0);
    		mListView.setSelector(R.drawable.iec_empty);
    		viewList.add(mListView);
    	}
    	//初始化第一页数据
    	initFrameBackLayout(viewList.get(0), 0);
    	viewPager = new ViewPager(context);
    	
    	RelativeLayout.LayoutParams params = 
	    			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.BELOW, categoryBannerId);
    	fullScreenRelativeLayout.addView(viewPager, params);
    	viewPager.setBackgroundResource(R.drawable.blur_repeat);
    	viewPager.setAdapter(new PagerAdapter(){
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view==object;
			}
			@Override
			public int getCount() {
				return viewList.size();
			}
			// Before a page is removed, each row it currently holds as a child has its cell
			// bitmaps cleared (row, cell LinearLayout, RelativeLayout, ImageView). getChildAt
			// returns null for rows with no view, and those are skipped.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				for(int i=0;i<viewList.get(position).getCount();i++){
					LinearLayout ly = null;
					try{
						ly = (LinearLayout)viewList.get(position).getChildAt(i);
					}catch (Exception e) {
						e.printStackTrace();
					}
					if(ly!=null){
						for(int ii=0;ii<ly.getChildCount();ii++){
							LinearLayout lyy = (LinearLayout)ly.getChildAt(ii);
							RelativeLayout childAt = (RelativeLayout) lyy.getChildAt(0);
							try{
								((ImageView)childAt.getChildAt(0)).setImageBitmap(null);
							}catch (Exception e) {
								e.printStackTrace();
							}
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
				// Each page add also sets a 50 px bottom padding on the pager, leaving room for
				// the dot row.
				container.setPadding(0, 0, 0, 50);
				container.addView(viewList.get(position), LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
				return viewList.get(position);
			}
    	});
    	LinearLayout pointLayou = new LinearLayout(context);
    	
    	//重构viewPager的下方点布局
    	if(MainActivity.WIDTH<=320){
    		pointLayou.setPadding(0, 0, 0, 24);
    	}else pointLayou.setPadding(0, 0, 0, 44);
    	
    	// One dot per page, highlighted for pages_index, with a 15x6 empty view after each dot as
    	// a spacer.
    	final ImageView [] pointImageView = new ImageView[_pagesNum];
    	for(int i=0;i<pointImageView.length;i++){
    		pointImageView[i] = new ImageView(context);
    		if(i==pages_index){
    			pointImageView[i].setBackgroundResource(R.drawable.point_up);
    		}else pointImageView[i].setBackgroundResource(R.drawable.point_down);
    		ImageView iv =  new ImageView(context);
    		pointLayou.addView(pointImageView[i]);
    		pointLayou.addView(iv,new LinearLayout.LayoutParams(15,6));
    	}
    	
    	RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
    			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	params1.addRule(RelativeLayout.CENTER_IN_PARENT);
	    	params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    	fullScreenRelativeLayout.addView(pointLayou,params1);
	    	
    	viewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageSelected(int position) {
				pages_index = position;
				LinearLayout ly = null;
				try{
					ly = (LinearLayout)viewList.get(position).getChildAt(0);
				}catch (Exception e) {
					e.printStackTrace();
				}
				// Before API 14, a page is refilled on every selection. Later versions refill only
				// a page whose list has no row yet, or the online tab's last page, whose store
				// icons depend on pages_index.
				if(Integer.parseInt(Build.VERSION.SDK) < 14){
					initFrameBackLayout(viewList.get(position), position);
				}else{
					if(ly==null||(category_status==1&&pages_index == pagesNum-1))
							initFrameBackLayout(viewList.get(position), position);
				}
				
				for(int i=0;i<pointImageView.length;i++){
					if(i==pages_index){
						pointImageView[i].setBackgroundResource(R.drawable.point_up);
					}else pointImageView[i].setBackgroundResource(R.drawable.point_down);
				}
			}
			//判断滚动
			int [] posOfsPixs = new int[4];
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// posOfsPixs keeps the last four positionOffsetPixels values, oldest first,
				// shifting left on each callback.
				for(int i = 0;i<posOfsPixs.length-1;i++){
					posOfsPixs[i] = posOfsPixs[i+1];
				}
				posOfsPixs[posOfsPixs.length-1] = positionOffsetPixels;
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
					// A new drag starts with a clean history.
					case ViewPager.SCROLL_STATE_DRAGGING:
						posOfsPixs = new int[4];
						break;
					// If the last four offsets were all zero when a drag ends, the pager did not
					// move, meaning the user pulled past an end page; dragStatus then picks the
					// tab switch.
					case ViewPager.SCROLL_STATE_IDLE:
					case ViewPager.SCROLL_STATE_SETTLING:
						boolean isZero = true;
						for(int i=0;i<posOfsPixs.length;i++){
							if(posOfsPixs[i]!=0){
								isZero = false;
								break;
							}
						}
						if(isZero){
							// Pulling left past the last page switches offline to online.
							if(dragStatus == DRAG_STATE_LEFT){
								//refresh online items
								dragStatus = DRAG_STATE_STILL;
								if(category_status==0){
									offLineLayout.setBackgroundResource(R.drawable.themecategory);
									onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
									category_status = 1;
									changeCategory();
								}
							}else if(dragStatus == DRAG_STATE_RIGHT){
								//refresh offline items
								dragStatus = DRAG_STATE_STILL;
								// Pulling right past the first page switches online to offline and
								// jumps to the last offline page, so the move reads as going back.
								if(category_status==1){
									offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
									onLineLayout.setBackgroundResource(R.drawable.themecategory);
									category_status = 0;
									changeCategory();
									viewPager.setCurrentItem(viewList.size()-1);
								}
							}
						}
						break;
				}
			}
    	});
    	// On release at the first or last page, dragStatus records the direction of the finger's
    	// last move. Returning false lets the ViewPager still get every event. A touch listener
    	// runs before the view's own handling, so dragStatus is set before the scroll state
    	// changes.
    	viewPager.setOnTouchListener(new android.view.View.OnTouchListener() {
			float x_now = -1;
			float x_last = -1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float px = event.getX();
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					x_now = px;
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE){
					// A move with no recorded down starts at the current x, so that move yields no
					// direction.
					if(x_now<0)
						x_now = px;
					x_last = x_now;
					x_now = px;
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					dragStatus = DRAG_STATE_STILL;
					if(pages_index==0||pages_index==viewList.size()-1){
						if(x_last>=0){
							// Right if the finger ended right of the last move point, left if it
							// ended left; equal leaves STILL.
							if(px-x_last>0){
								dragStatus = DRAG_STATE_RIGHT;
							}else if(px-x_last<0){
								dragStatus = DRAG_STATE_LEFT;
							}
						}else{
							// With no move seen, the side of the screen decides: on a 720 px
							// width, x 400 counts as right.
							if(px>Utils.getSupportScreenWidth(MainActivity.mAct)/2){
								dragStatus = DRAG_STATE_RIGHT;
							}else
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
	 * Adds the top bar (id 221) with the cross-sell banner, a back key on the left that calls
	 * hideFullScreen, and a go key on the right that opens another store listing. Below it sits
	 * the tab row (id categoryBannerId) with equal-width offline and online tabs. Tapping the
	 * unselected tab sets category_status and calls changeCategory; tapping the selected tab does
	 * nothing.
	 */
	public void themeCategory(){
		if(fullScreenRelativeLayout==null)fullScreenRelativeLayout = new RelativeLayout(context);
		RelativeLayout iecBannerLayout = new RelativeLayout(context);
		
		RelativeLayout.LayoutParams params = 
	    			new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		iecBannerLayout.setId(221);
		iecBannerLayout.setGravity(android.view.Gravity.CENTER);
		iecBannerLayout.addView(crossSellBanner());
		fullScreenRelativeLayout.addView(iecBannerLayout, params);
		
		ImageView backKey = new ImageView(context);
		backKey.setScaleType(ScaleType.CENTER_INSIDE);
		backKey.setBackgroundResource(R.drawable.back_key);
    	backKey.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				MainActivity.mAct.mView.hideFullScreen();
			}
        });
    	
    	RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
    			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	params2.addRule(RelativeLayout.CENTER_VERTICAL);
	    	params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	iecBannerLayout.addView(backKey, params2);
    	 //Go键
		ImageView crossSellKey = new ImageView(context);
		crossSellKey.setPadding(0, 0, 10, 0);
		crossSellKey.setScaleType(ScaleType.CENTER_INSIDE);
		crossSellKey.setBackgroundResource(R.drawable.go_key);
		crossSellKey.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Func.goToApps(context,
	    					Func.wrapPackageForChannel(context,"iec.framesforever.free","cross_icon"));
				EasyTracker.getTracker().sendEvent(
						"FullScreen",//category
							context.getPackageName(), //action
							"iec.framesforever.free", //label
							1L);  
			}
        });
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
    			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	params3.addRule(RelativeLayout.CENTER_VERTICAL);
	    	params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		iecBannerLayout.addView(crossSellKey, params3);
		
		LinearLayout themeLayout = new LinearLayout(context);
		themeLayout.setId(categoryBannerId);
		themeLayout.setGravity(android.view.Gravity.BOTTOM);
		offLineLayout = new RelativeLayout(context);
		offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		ImageView offLineView = new ImageView(context);
		offLineView.setImageResource(R.drawable.original_select);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
    			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    	params4.addRule(RelativeLayout.CENTER_IN_PARENT);
	    offLineLayout.addView(offLineView,params4);
		themeLayout.addView(offLineLayout,new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));
		onLineLayout = new RelativeLayout(context);
		onLineLayout.setBackgroundResource(R.drawable.themecategory);
		ImageView onLineView = new ImageView(context);
		onLineView.setImageResource(R.drawable.purchased_select);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
    			LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    params5.addRule(RelativeLayout.CENTER_IN_PARENT);
	    onLineLayout.addView(onLineView,params5);
		themeLayout.addView(onLineLayout,new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1.0f));
		
		// Highlights the online tab when the constructor started on it.
		if(category_status==1){
			offLineLayout.setBackgroundResource(R.drawable.themecategory);
			onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		}
		offLineLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(category_status!=0){
					offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					onLineLayout.setBackgroundResource(R.drawable.themecategory);
					category_status = 0;
					changeCategory();
				}
			}
        });
		onLineLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(category_status!=1){
					offLineLayout.setBackgroundResource(R.drawable.themecategory);
					onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					category_status = 1;
					changeCategory();
				}
			}
        });
		
		RelativeLayout.LayoutParams params6 = 
    			new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		params6.addRule(RelativeLayout.BELOW, 221);
    	fullScreenRelativeLayout.addView(themeLayout, params6);
	}
	
	public RelativeLayout getFullScreenRelativeLayout(){
		return fullScreenRelativeLayout;
	}
	
	/**
	 * Returns maxNum/4 row maps for the adapter. A cell whose running count i is below the limit
	 * gets its key, and any other cell gets "". With 16, i goes 0 to 4 in each of four rows, so
	 * every row gets all four keys.
	 */
	public List<Map<String, Object>> getData(){
		List<Map<String, Object>> list = new ArrayList();
		Map<String, Object> map = new HashMap();
		// This local length shadows the field, so the grid is always 16 cells; items past the
		// field's count get null bitmaps from the loaders.
		int length = maxNum;
		for(int i=0;i<length;){
			map = new HashMap();
			map.put(FULL_SCREEN_ITEM_KEY_1, R.drawable.ic_launcher);
			if(++i<length){
				map.put(FULL_SCREEN_ITEM_KEY_2, R.drawable.ic_launcher);
				i++;
			}else{
				// The "" key marks an empty cell, since bindView tests only the four real keys.
				map.put("", R.drawable.ic_launcher);
				i++;
			}
			if(i<length){
				map.put(FULL_SCREEN_ITEM_KEY_3, R.drawable.ic_launcher);
				i++;
			}else{
				map.put("", R.drawable.ic_launcher);
				i++;
			}
			if(i<length){
				map.put(FULL_SCREEN_ITEM_KEY_4, R.drawable.ic_launcher);
				i++;
			}else{
				map.put("", R.drawable.ic_launcher);
				i++;
			}
			list.add(map);
		}
		return list;
	}
	
	
	 //NETWORK
	String [] iconPathCharacter = {"GEFNF7210VTCJEF"};
	/**
	 * Store item codes for the online tab, used as folder names under "ias/" and passed to
	 * initIasBitmap and goToIASIcon; the constructor points iconPath at one of these arrays.
	 */
	String [] iconPathFrame = {"FQEAN7184EZOLZZ"}; 
	String [] iconPathSticker = {"PVIGW3188EFIWDP","XOESJ5469EESVJJ","GAFNF4273TJPFJH"};
	String [] iconPath; 
	int cateIndex = 0;
	/**
	 * Every cell image view bound by initFrameBackLayout is added here.
	 */
	List<ImageView> clearList;
	/**
	 * Preview loader for item i, returning null when i is out of range. Offline it decodes the
	 * numbered asset PNG at about dokuyi_w. Online, store icons come from "ias/<code>/t_icon.gif",
	 * and theme items come from getThemePreviewBitmap.
	 */
	public Bitmap LoadFrameBitmap(final int i) {
		Bitmap frame = null;
		int index = i;
		if(category_status == 0){
	    	if(index>=length){
	    		frame = null;
	    	}else{
	        	BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = true;
	    		String str = "";
	        	// The file number is index+1 padded to three digits: index 0 gives "_001" and
	        	// index 9 gives "_010". From index 99 no separator is added, giving path+"100".
	        	if (index < 9) {
	    			str = "_00";
	    		} else if (index > 8 && index < 99) {
	    			str = "_0";
	    		}
	        	InputStream is = Func.getInputStreamByAssets(context, path
	    				+ str + (index + 1) + ".png");
	    		int n = 0;
	    		byte [] datas = null;
	    		try {
	    			// The whole asset is read into a byte array sized by available(), then decoded
	    			// for its bounds only.
	    			n = is.available();
	    			datas = new byte[n];
					is.read(datas);
					is.close();
					BitmapFactory.decodeByteArray(datas, 0, n, options);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		// inSampleSize is the longer side over dokuyi_w, rounded up: 500 px with dokuyi_w
	    		// 180 gives 2.78, so 3. Images no larger than a cell decode at full size.
	    		int bitmapSize = options.outWidth < options.outHeight ?  options.outHeight : options.outWidth;
	    		if(bitmapSize > dokuyi_w){
		    		float rate = (float)bitmapSize/(float)dokuyi_w;
		    		int size = (int)rate;
		    		options.inSampleSize = size < rate ? size+1 : size;
		    	}else{
		    		options.inSampleSize = 1;
		    	}
	    		options.inJustDecodeBounds = false;
	        	frame = BitmapFactory.decodeByteArray(datas, 0, n, options);
	    	}
		}else{
			if(themeBitmapsOfCateSize==0||index>=length){
				if(themeBitmapsOfCateSize == 0 || pages_index == pagesNum-1){
					if(themeBitmapsOfCateSize!=0 && pages_index == pagesNum-1){
						// The index is rebased to the last page. With 20 theme frames (length 21,
						// 3 pages), that page's first cell index 32 arrives as 31 and becomes
						// 31-32+1 = 0, the first store icon.
						index = index-maxNum*(pagesNum-1);
						if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen)
							++index;
					}
					if(index<iconPath.length){
						initIasBitmap(context, iconPath, index);
						frame =UtilsBitmap.getAssetsBitmap(context.getAssets(),"ias/" + iconPath[index]+"/"+"t_icon.gif");
					}
				}
			}else{
				// cateSize is read as running totals. The first j with index < cateSize[j] gives
				// theme category j-1 at offset index-cateSize[j-1] (negatives taken as 0); e.g.
				// {0,5,12} with index 7 gives category 1, offset 2.
				for(int j=1;j<cateSize.length;j++){
					if(index<cateSize[j]){
						int catsize = cateSize[j-1];
						if(catsize<0){
							catsize = 0;
						}
						frame =getThemePreviewBitmap(j-1,index-catsize);
						break;
					}
				}
			}
		}
		return frame;
	}
	
	/**
	 * Full-size loader for a tapped item, using LoadFrameBitmap's index rules. Offline it also
	 * sends an analytics event labelled with the asset name. Online, a store icon calls
	 * goToIASIcon and returns null, and theme items come from getThemeSelectBitmap.
	 */
	public Bitmap LoadBitmap(final int i) {
		Bitmap frame = null;
		int index = i;
		if(category_status == 0){
	    	if(index>=length){
	    		frame = null;
	    	}else{
	        	BitmapFactory.Options options = new BitmapFactory.Options();
	    		options.inJustDecodeBounds = true;
	    		String str = "";
	        	if (index < 9) {
	    			str = "_00";
	    		} else if (index > 8 && index < 99) {
	    			str = "_0";
	    		}
				
				String eventCategory = "";
				if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen){
					eventCategory = "Frames";
				}else if(MainView.Editor_Status == MainView.Editor_Character_FullScreen){
					eventCategory = "Character Stickers";
				}else if(MainView.Editor_Status == MainView.Editor_Stickers_FullScreen){
					eventCategory = "Deco Stickers";
				}
				EasyTracker.getTracker().sendEvent(eventCategory,//category
						context.getPackageName(), //action
						path+str+(index + 1), //label
						1L);
	        	InputStream is = Func.getInputStreamByAssets(context, path
	    				+ str + (index + 1) + ".png");
	    		
	    		int n = 0;
	    		byte [] datas = null;
	    		try {
	    			n = is.available();
	    			datas = new byte[n];
					is.read(datas);
					is.close();
					BitmapFactory.decodeByteArray(datas, 0, n, options);
				} catch (IOException e) {
					e.printStackTrace();
				}
	    		
	    		// Decodes at half resolution below a 480 px screen width, and at full size
	    		// otherwise.
	    		if(MainActivity.WIDTH < 480){
	    			options.inSampleSize = 2;
	    		}else options.inSampleSize = 1;
	    		
	    		options.inJustDecodeBounds = false;
	    		frame = BitmapFactory.decodeByteArray(datas, 0, n, options);
		    	// On screens wider than 720 px, images narrower than 250 px are doubled, e.g.
		    	// 200x200 becomes 400x400.
		    	if(MainActivity.WIDTH > 720
		    		&&frame.getWidth()<250) 
		    		frame = Bitmap.createScaledBitmap(frame,
		    				frame.getWidth()*2, frame.getHeight()*2, false);
	    	}
    	}else{
			if(themeBitmapsOfCateSize==0||index>=length){
				if(themeBitmapsOfCateSize==0 || pages_index == pagesNum-1){
					// This tests only the page, with no theme count check. With a single page, the
					// rebase is just the frames-mode +1, which undoes the tap handler's index-1.
					if(pages_index == pagesNum-1){
						index = index-maxNum*(pagesNum-1);
						if(MainView.Editor_Status == MainView.Editor_Frames_FullScreen)
							++index;
					}
					if(index<iconPath.length){
						goToIASIcon(context,iconPath,index);
					}
				}
			}else{
				for(int j=1;j<cateSize.length;j++){
					if(index<cateSize[j]){
						int catsize = cateSize[j-1];
						if(catsize<0){
							catsize = 0;
						}
						frame =getThemeSelectBitmap(j-1,index-catsize);
						break;
					}
				}
			}
    	}
    	return frame;
    }

	/**
	 * lockList is created when the first badge is drawn and set to null by changeCategory, so this
	 * expects a badge to have been drawn since.
	 */
	public void unLockIcon(){
		for(int i =0; i< lockList.size(); i++){
			lockList.get(i).setImageResource(0);
		}
	}
	
	public void cleanImageViewBit(){
    }
    
  	/**
  	 * Refills each page whose first row view carries the id network_layout.
  	 */
  	public void Refresh() {
  		for (int i = 0; i < viewList.size(); i++) {
  			LinearLayout ly = (LinearLayout) viewList.get(i).getChildAt(0);
  			if (ly != null && ly.getId() == R.id.network_layout) {
  				initFrameBackLayout(viewList.get(i), i);
  			}
  		}
  	}
	
	/**
	 * Rebuilds for the new category_status and reloads theme values when going online. It removes
	 * the dot row and the old pager, drops the lock badges, then recomputes length and pages and
	 * builds a fresh pager at page 0.
	 */
	public void changeCategory(){
		pages_index = 0;
		if(category_status == 1){
			initThemeValue(context, cateIndex, dokuyi_w);
			setThemeCateCount();
		}
		// The last child is the dot row added at the end of initViewPager.
		fullScreenRelativeLayout.removeViewAt(fullScreenRelativeLayout.getChildCount()-1);
		fullScreenRelativeLayout.removeView(viewPager);
		lockList = null;
		viewPager.setAdapter(null);
		viewPager.setBackgroundResource(0); 
		viewPager = null;
		initData();
		initViewPager();
	}
}
