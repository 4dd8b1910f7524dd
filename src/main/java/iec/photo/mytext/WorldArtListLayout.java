/*
 * Builds and drives a paged 3x3 picker of word-art stickers with two categories: an offline set
 * read from bundled assets and an online set whose counts and bitmaps come from inherited members
 * such as themeBitmapsOfCateSize. The constructor settles the item count and page count, builds
 * the category banner, then builds the ViewPager. Each page is a ListView whose adapter is built
 * on a worker thread and attached through the main handler. Its cells call LoadFrameBitmap for
 * thumbnails and LoadBitmap on tap to hand a sticker to the canvas. Shared fields such as
 * category_status, length, pagesNum and pages_index tie these steps together, and changeCategory
 * rebuilds the pager whenever the category flips, by a tab click or by an overscroll at either
 * end.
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
import java.util.Locale;
import java.util.Map;

/**
 * 
 * <p>
 * Description: show the world art pages
 * </p>
 * 
 */
public class WorldArtListLayout extends IAS_Theme{

	Context context;
	String class_tag = "wordart_";
	/**
	 * Lock overlays shown on bound cells, remembered so unLockIcon can clear them together.
	 */
	List<ImageView> lockList;
	RelativeLayout onLineLayout;
	RelativeLayout offLineLayout;
	/**
	 * Cells per row; every cell is layout_w/showNum wide, and the same quotient caps thumbnail
	 * decoding.
	 */
	int showNum = 3;
	int maxNum = 9;// adapter view auto fill matrix 3x3
	int pagesNum = 1;// pager allPage
	/**
	 * Page currently selected in the pager; the tap handler, scale-type choice and online loaders
	 * read it rather than the page a cell was built for.
	 */
	int pages_index = 0;// the pos of pager in index
	int layout_w = 0;
	int layout_h = 0;
	/**
	 * First global item index that is locked while isLockWorldArt holds; set per locale in the
	 * constructor.
	 */
	int lockNum = 0;
	int full_screen_button_W = 0;
	int full_screen_button_H = 0;
	/**
	 * Number of items in the active category; initData replaces it on every category change.
	 */
	int length = 78;
	/**
	 * Offline item count saved by the constructor so initData can restore it when switching back
	 * from online.
	 */
	int ReLenth = 0;
	List<ListView> viewList;
	ViewPager viewPager;
	final static String WORLDART_ITEM_KEY_1 = "worldart_item_image_1";
	final static String WORLDART_ITEM_KEY_2 = "worldart_item_image_2";
	final static String WORLDART_ITEM_KEY_3 = "worldart_item_image_3";
	final static String NETWORK_ITEM_KEY_1 = "network_item_image_1";
	/**
	 * Asset paths are built as path (replaced by the constructor argument), then a language
	 * prefix, then path2, then a file name.
	 */
	String path = "drawable/worldart/";
	String path2 = "wordart/";
	String fileName = "worldart";
	/**
	 * Item counts of the en, zh and th asset groups; their sum, 143, is the full-version offline
	 * length.
	 */
	static int en = 55;
	static int zh = 44;
	static int th = 44;
	static String wordartEnPath[] = null;
	static String wordartZhPath[] = null;
	static String wordartThPath[] = null;
	/**
	 * Groups in display order, with their counts at the same positions in bitmapNum; both arrays
	 * are reordered together by locale, and the loaders index them in parallel.
	 */
	String[] pathHead = { "en", "zh", "th" };
	String category = "";
	int[] bitmapNum = { en, zh, th };

	RelativeLayout frameBackLayout;
	final static int DRAG_STATE_STILL = 0;
	final static int DRAG_STATE_LEFT = 1;
	final static int DRAG_STATE_RIGHT = 2;
	/**
	 * Direction of the last release on the first or last page; the touch listener sets it and
	 * onPageScrollStateChanged consumes it.
	 */
	int dragStatus = DRAG_STATE_STILL;
	
	/**
	 * View id given to the category banner so the pager can be placed below it.
	 */
	int categoryBannerId = 222;
	
	/**
	 * Outside the constructor, every change of this value is followed by changeCategory.
	 */
	int category_status = 0;	//0:offline 1:online

	/**
	 * Asset folder names of the icon entries; each is read as ias/<name>/t_icon.gif.
	 */
	String[] iconPath = { "RZUFP7150BDGOEM" };

	/**
	 * The free version shows 36 offline items and the full version all 143. pagesNum is the number
	 * of 9-cell pages, rounded up, plus one trailing page: 143 gives 15 full pages plus 8 items,
	 * so 16, then 17; 36 gives 4, then 5.
	 */
	public WorldArtListLayout(Context contexts, String path, int w, int h) {
		context = contexts;
		
		layout_w = w;
		layout_h = h;
		this.path = path;
		if(!MainActivity.mAct.isFullVer)
			length = 36;
		else
			length = en + zh + th;
		
		ReLenth = length;
		
		// Runs before themeBitmapsOfCateSize is read below, which decides whether the online
		// category starts selected.
		initThemeValue(contexts, cateWordart, MainActivity.WIDTH/showNum);
		setThemeCateCount();
		
		pagesNum = length / maxNum;
		if (length % maxNum != 0)
			pagesNum++;
		pagesNum++;
		if(themeBitmapsOfCateSize > 0)
			category_status = 1;
		
		// initData recomputes length and pagesNum for the chosen category, overriding the values
		// above. The banner is built before the pager because changeCategory removes only the
		// pager and the last child, and expects the banner to stay.
		initData();
		themeCategory();
		initViewPager();

		// Locale decides the group order, so the viewer's own language group comes first, and the
		// lock threshold differs with each order.
		if (MainActivity.mAct.country.equalsIgnoreCase(Locale.CHINESE
				.toString())
				|| MainActivity.mAct.country.equalsIgnoreCase(Locale.CHINA
						.toString())
				|| MainActivity.mAct.country.equalsIgnoreCase(Locale.TAIWAN
						.toString())
				|| MainActivity.mAct.country.equalsIgnoreCase("zh_SG")) {
			pathHead[0] = "zh";
			pathHead[1] = "en";
			pathHead[2] = "th";
			bitmapNum[0] = zh;
			bitmapNum[1] = en;
			bitmapNum[2] = th;
			lockNum = 39;

		} else if (MainActivity.mAct.country.equalsIgnoreCase("th_TH")) {
			pathHead[0] = "th";
			pathHead[1] = "en";
			pathHead[2] = "zh";
			bitmapNum[0] = th;
			bitmapNum[1] = en;
			bitmapNum[2] = zh;
			lockNum = 36;
		} else {
			pathHead[0] = "en";
			pathHead[1] = "zh";
			pathHead[2] = "th";
			bitmapNum[0] = en;
			bitmapNum[1] = zh;
			bitmapNum[2] = th;
			lockNum = 37;

		}

	}

	
	/**
	 * Online uses the themed count, or the single icon entry when there are none; offline restores
	 * ReLenth. With themes, the themed pages are followed by an icon page at pagesNum-2 and then
	 * the ad page, e.g. 20 themes give 3 + 1 + 1 = 5 pages. With no themes, length 1 gives 2
	 * pages, which makes page 0 the icon page.
	 */
	public void initData() {
		if(category_status != 0) {
			length = themeBitmapsOfCateSize == 0 ? iconPath.length : themeBitmapsOfCateSize;
		} else {
			length = ReLenth;
		}
		
		pagesNum = length / maxNum;
		if (length % maxNum != 0)
			pagesNum++;
		pagesNum++;
		if(category_status != 0 && length == themeBitmapsOfCateSize) {
			pagesNum++;
		}
		
	}


	/**
	 * Fills one page's ListView, where indexNum is the page number. The last page gets an empty
	 * list, so only its ad header shows; the other pages get three rows of three cells.
	 */
	public void initFrameBackLayout(final ListView mListView, final int indexNum) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				List<Map<String, Object>> list = null;
				if (indexNum == pagesNum - 1)
					list = new ArrayList<Map<String, Object>>();
				else
					list = getData();
				
				DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(
						context,
						list,

						R.layout.worldart_list_item,

						new String[] { WORLDART_ITEM_KEY_1,
								WORLDART_ITEM_KEY_2, WORLDART_ITEM_KEY_3 },

						new int[] { R.id.worldart_list_item_1,
								R.id.worldart_list_item_2,
								R.id.worldart_list_item_3 }

				) {
					protected void bindView(int position, View view) {

						if (mData.size() > position) {
							Map<String, ?> dataSet = mData.get(position);
							if (dataSet == null) {
								return;
							}
							
							// mTo holds the three cell ids of a row; a cell is bound only if it is
							// a RelativeLayout and its key is present in the row map.
							for (int i = 0; i < mTo.length; i++) {
								View v = view.findViewById(mTo[i]);
								if (v != null && v instanceof RelativeLayout
										&& dataSet.containsKey(mFrom[i])) {

									View imV = v.findViewById(R.id.worldart_adapter);
									if( imV instanceof ImageView) {
										final ImageView imageView = (ImageView) imV;
										// Themed previews are cropped to fill the cell; offline
										// art and the icon page keep the whole image visible. The
										// check reads pages_index, the selected page.
										if(category_status == 1 && (themeBitmapsOfCateSize != 0) && (pages_index !=pagesNum-2)) {
	                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	                                    } else
	                                    	imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
										// Cell size comes from the layout width, e.g. layout_w 720
										// gives a width of 240 and a height of 240 - 120 - 4 =
										// 116.
										imageView.getLayoutParams().width = layout_w/showNum;
										imageView.getLayoutParams().height = layout_w/showNum-layout_w/6-layout_w/156;
										
										// Cell position within the page, 0 to 8; adding indexNum *
										// 9 gives the global item index, e.g. row 1, cell 2 on
										// page 2 is 5 + 18 = 23.
										final int index = mTo.length
												* position + i;
										final Bitmap bit = LoadFrameBitmap(indexNum
												* maxNum + index);
	
										// The bitmap is applied on the main handler with a short
										// fade from half to full opacity.
										MainActivity.mAct.hr.post(new Runnable() {
	
											@Override
											public void run() {
	
												imageView.setImageBitmap(bit);
												final AlphaAnimation acaleAnimation = new AlphaAnimation(
														0.5f, 1.0f);
												acaleAnimation.setDuration(200);
												acaleAnimation.setFillAfter(true);
												imageView
														.startAnimation(acaleAnimation);
											}
	
										});
										imageView.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
	                                            // The lock check and the load use the selected page
	                                            // rather than indexNum; while art is locked, items
	                                            // at or past lockNum open the unlock dialog instead.
	                                            if (index + pages_index * maxNum >= lockNum
														&& MainActivity.mAct.isLockWorldArt) {
	                                                MainActivity.mAct.showUnlockDailog(MainActivity.LockWorldArt);
	                                            } else {
	                                                // LoadBitmap returns null for the icon entry and for
	                                                // indexes past the end, so no sticker is added in
	                                                // those cases.
	                                                Bitmap bitmap = LoadBitmap(index+ pages_index*maxNum);
	                                                if (bitmap != null) {
	                                                    int whatID = 0;
	                                                    // whatID is 2 when the editor is in sticker mode and
	                                                    // 0 otherwise; it goes to loadSticker along with the
	                                                    // cell index and the banner id.
	                                                    if (MainView.Editor_Status == MainView.Editor_Stickers)
	                                                        whatID = 2;
	                                                    MainActivity.mAct.mView.
	                                                        dCanvas.loadSticker(bitmap,
	                                                            MainActivity.mAct.mView.top_banner_dokuyi_id, index, whatID);
	                                                }
	                                            }
											}

										});
									}

										View vv = v.findViewById(R.id.worldart_lock);
				
										if( vv instanceof ImageView){
											final ImageView imageView =  (ImageView) vv;
											
											// Global index for the lock overlay; cells at or past
											// length get the empty image even when locked.
											final int indexPos = indexNum * maxNum
													+ mTo.length * position + i;
											MainActivity.mAct.hr.post(new Runnable() {
	
												@Override
												public void run() {
													if (indexPos >= lockNum && MainActivity.mAct.isLockWorldArt && indexPos < length) {
														imageView
																.setImageResource(R.drawable.lock);
														if (lockList == null)
															lockList = new ArrayList<ImageView>();
														lockList.add(imageView);
													} else
														imageView
																.setImageResource(R.drawable.iec_empty);
												}
												
											});
									}
								}
							}
						}
					}
				};

				// The adapter must be attached on the UI thread, hence the post from the worker.
				MainActivity.mAct.hr.post(new Runnable() {

					@Override
					public void run() {
						mListView.setAdapter(mAdapter);
					}
				});
			}
		}).start();
	}

	/**
	 * Builds one ListView per page and fills only page 0 now; the other pages are filled when
	 * selected. It then attaches the ad header to the last page and lays out the pager and the
	 * page dots inside frameBackLayout.
	 */
	public void initViewPager() {

		if (frameBackLayout == null) {
			frameBackLayout = new RelativeLayout(context);
			// Height is layout_w/6*3 + layout_w/6, e.g. 360 + 120 = 480 for a width of 720.
			frameBackLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					layout_w, layout_w / 6 * 3 + layout_w / 6));
		}

		viewList = new ArrayList<ListView>();
		for (int i = 0; i < pagesNum; i++) {
			ListView mListView = new ListView(context);
			mListView.setDividerHeight(0);
			mListView.setCacheColorHint(0);
			mListView.setSelector(R.drawable.iec_empty);
			mListView.setPadding(0, layout_h / 8, 0, 0);
			viewList.add(mListView);
		}

		initFrameBackLayout(viewList.get(0), 0);
		
		RelativeLayout wordartLayout = new RelativeLayout(context);
		ImageView wordart = new ImageView(context);
		wordart.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		wordart.setImageResource(R.drawable.wordart_ad);
		// Passes the promoted package id, wrapped per channel by Func, to Func.goToApps, and logs
		// an analytics event carrying this app's package name.
		wordart.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
           	    Func.goToApps(context,
           	        Func.wrapPackageForChannel(context, "iec.wordart.free", "cross_icon"));
       
           	    EasyTracker.getTracker().sendEvent("wordart_screen",
           	                    context.getPackageName(), "iec.wordart.free", 1L);

            }
        });
		
		wordartLayout
				.addView(
						wordart,
						new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								layout_w / 6 * 3));

		// Only the trailing page carries the ad header; its list is empty, so the header is all it
		// shows.
		viewList.get(pagesNum-1).addHeaderView(
				wordartLayout);
		
		viewPager = new ViewPager(context);
		viewPager.setBackgroundResource(R.drawable.blur_repeat);
		RelativeLayout.LayoutParams params_viewPager = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Placed under the category banner, which themeCategory gives this id.
		params_viewPager.addRule(RelativeLayout.BELOW, categoryBannerId);
		frameBackLayout.addView(viewPager, params_viewPager);

		// The pages are the prebuilt ListViews themselves, so isViewFromObject compares identity.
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

				// at first recycle memory

				for (int i = 0; i < viewList.get(position).getCount(); i++) {
					LinearLayout ly = null;
					try {
						ly = (LinearLayout) viewList.get(position)
								.getChildAt(i);

					} catch (Exception e) {
						e.printStackTrace();
					}

					
					if (ly != null) {
						// Each row is expected to hold cell LinearLayouts whose RelativeLayout's
						// first child is the image; a child of another shape throws, and the
						// exception is only logged.
						for (int ii = 0; ii < ly.getChildCount(); ii++) {
							LinearLayout lyy = (LinearLayout) ly
									.getChildAt(ii);
							RelativeLayout childAt =(RelativeLayout) lyy.getChildAt(0);
							try
							{
							ImageView imageView =(ImageView)childAt.getChildAt(0);
							imageView.setImageBitmap(null);

							}
							catch(Exception e){e.printStackTrace();}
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

				container.addView(viewList.get(position),
						ViewPager.LayoutParams.MATCH_PARENT,
						ViewPager.LayoutParams.MATCH_PARENT);

				return viewList.get(position);
			}

		});

		// One dot per page, with a spacer ImageView of layout_h/10 after each; the dot for
		// pages_index uses point_up.
		final ImageView[] pointImageView;
		LinearLayout pointLayou = new LinearLayout(context);
		pointLayou.setPadding(0, 0, 0, layout_h / 10);

		pointImageView = new ImageView[pagesNum];
		for (int i = 0; i < pointImageView.length; i++) {
			pointImageView[i] = new ImageView(context);
			if (i == pages_index) {
				pointImageView[i].setBackgroundResource(R.drawable.point_up);
			} else {
				pointImageView[i].setBackgroundResource(R.drawable.point_down);
			}
			ImageView iv = new ImageView(context);

			pointLayou.addView(pointImageView[i]);
			pointLayou.addView(iv, new LinearLayout.LayoutParams(
					layout_h / 10, layout_h / 10));
		}

		RelativeLayout.LayoutParams params_Llayou = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_Llayou.addRule(RelativeLayout.CENTER_IN_PARENT);
		// CENTER_IN_PARENT together with ALIGN_PARENT_BOTTOM centers the dot row along the bottom
		// edge.
		params_Llayou.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		frameBackLayout.addView(pointLayou, params_Llayou);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Sliding window of the last four scroll offsets in pixels, newest last; all zeros
			// after a gesture mean the pager did not move.
			int[] posOfsPixs = new int[4];

			@Override
			public void onPageSelected(int position) {
				// pages_index must be set before the refill, since the cell binder and the loaders
				// read it.
				pages_index = position;
				try {
					LinearLayout l = (LinearLayout) viewList.get(position)
							.getChildAt(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Integer.parseInt(Build.VERSION.SDK);
				// The page's adapter is rebuilt on every selection, so its thumbnails reload each
				// time the page is shown.
				initFrameBackLayout(viewList.get(position), position);
				initFrameBackLayout(viewList.get(position), position);
				
				for (int i = 0; i < pointImageView.length; i++) {
					if (i == pages_index) {
						pointImageView[i]
								.setBackgroundResource(R.drawable.point_up);
					} else {
						pointImageView[i]
								.setBackgroundResource(R.drawable.point_down);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// Shifts the window left and appends the newest offset, e.g. [0,0,5,9] followed by
				// 12 gives [0,5,9,12].
				for (int i = 0; i < posOfsPixs.length - 1; i++)
					posOfsPixs[i] = posOfsPixs[i + 1];

				posOfsPixs[posOfsPixs.length - 1] = positionOffsetPixels;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					// A new drag starts with an empty window.
					posOfsPixs = new int[4];
					break;
				case ViewPager.SCROLL_STATE_IDLE:
				case ViewPager.SCROLL_STATE_SETTLING:
					boolean isZero = true;
					for (int i = 0; i < posOfsPixs.length; i++) {
						if (posOfsPixs[i] != 0) {
							isZero = false;
							break;
						}
					}
					
					// an overscroll at either end switches the category
					if(isZero) {
						// LEFT means the finger moved left; when the pager could not move, this
						// switches offline to online. Resetting to STILL stops a later idle or
						// settling event from acting again.
						if(dragStatus == DRAG_STATE_LEFT) {
							dragStatus = DRAG_STATE_STILL;
							if(category_status == 0) {
	                            offLineLayout.setBackgroundResource(R.drawable.themecategory);
	                            onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
	                            category_status = 1;
	                            changeCategory();
	                        }
						} else if(dragStatus == DRAG_STATE_RIGHT) {
							dragStatus = DRAG_STATE_STILL;
							if(category_status == 1) {
	                            offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
	                            onLineLayout.setBackgroundResource(R.drawable.themecategory);
	                            category_status = 0;
	                            changeCategory();
	                            // The field now refers to the pager rebuilt by changeCategory, so
	                            // the offline list opens on its last page.
	                            viewPager.setCurrentItem(viewList.size() - 1);
	                        }
						}
					}
					
					break;
				
				default:
					break;
				}
			}
		});
		
		// Tracks the last two x positions of a drag and, only on a release at the first or last
		// page, records its direction in dragStatus. It returns false so the pager still receives
		// every event.
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			float x_last = -1;
			float x_now = -1;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float px = event.getX();
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					x_now = px;
				} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
					// If no DOWN was seen, the first MOVE seeds x_now so the comparison has a
					// starting point.
					if(x_now < 0)
						x_now = px;
					x_last = x_now;
					x_now = px;
				} else if(event.getAction() == MotionEvent.ACTION_UP) {
					dragStatus = DRAG_STATE_STILL;
					if((pages_index == 0) || (pages_index == viewList.size()-1)) {
						if(x_last >= 0) {
							// Compares the release point with the previous MOVE position, e.g. a
							// release at 300 after 320 gives -20, so LEFT.
							if(px-x_last > 0) {
								dragStatus = DRAG_STATE_RIGHT;
							} else if(px-x_last < 0) {
								dragStatus = DRAG_STATE_LEFT;
							} 
						} else {
	                        // With no MOVE, as in a tap, the screen half decides: the right half
	                        // means RIGHT and the left half means LEFT.
	                        if (px > Utils.getSupportScreenWidth(MainActivity.mAct) / 2) {
	                            dragStatus = DRAG_STATE_RIGHT;
	                        } else {
	                            dragStatus = DRAG_STATE_LEFT;
	                        }
						}
					}
					
					// Reset so the next gesture starts without stale positions.
					x_now = x_last = -1;
				}
				return false;
			}
		});

	}

	/**
	 * Builds the two tabs at the top of frameBackLayout; the offline tab is highlighted unless the
	 * online category was preselected. Each tab calls changeCategory only when it is not already
	 * active. This banner is the first child and survives changeCategory.
	 */
	public void themeCategory() {

		if (frameBackLayout == null) {
			frameBackLayout = new RelativeLayout(context);
			frameBackLayout.setLayoutParams(new RelativeLayout.LayoutParams(
					layout_w, layout_w / 6 * 3 + layout_w / 6));
		}

		LinearLayout themeLayout = new LinearLayout(context);
		themeLayout.setId(categoryBannerId);
		themeLayout.setGravity(Gravity.BOTTOM);

		offLineLayout = new RelativeLayout(context);
		offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		ImageView offLineView = new ImageView(context);
		offLineView.setImageResource(R.drawable.original_select);
		RelativeLayout.LayoutParams params_offLine = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_offLine.addRule(RelativeLayout.CENTER_IN_PARENT);
		offLineLayout.addView(offLineView, params_offLine);
		// Width 0 with weight 1 on both tabs splits the row evenly.
		themeLayout.addView(offLineLayout, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		onLineLayout = new RelativeLayout(context);
		onLineLayout.setBackgroundResource(R.drawable.themecategory);
		ImageView onLineView = new ImageView(context);
		onLineView.setImageResource(R.drawable.purchased_select);
		RelativeLayout.LayoutParams params_onLine = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_onLine.addRule(RelativeLayout.CENTER_IN_PARENT);
		onLineLayout.addView(onLineView, params_onLine);
		themeLayout.addView(onLineLayout, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

		if (category_status == 1) {
			offLineLayout.setBackgroundResource(R.drawable.themecategory);
			onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
		}

		offLineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (category_status != 0) {
					offLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					onLineLayout.setBackgroundResource(R.drawable.themecategory);
					category_status = 0;
					changeCategory();
				}
			}
		});

		onLineLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (category_status != 1) {
					offLineLayout.setBackgroundResource(R.drawable.themecategory);
					onLineLayout.setBackgroundResource(R.drawable.themecategory_select);
					category_status = 1;
					changeCategory();
				}
			}
		});

		RelativeLayout.LayoutParams params_theme = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params_theme.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		frameBackLayout.addView(themeLayout, params_theme);
	}

	public RelativeLayout getFrameBackLayout() {
		return frameBackLayout;
	}

	/**
	 * Placeholder rows for a 9-cell page: three maps, each holding all three cell keys. The values
	 * are never shown; bindView only checks which keys exist and loads the images itself.
	 */
	public List<Map<String, Object>> getData() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();

		for (int i = 0; i < maxNum;) {

			map = new HashMap<String, Object>();
			map.put(WORLDART_ITEM_KEY_1, R.drawable.ic_launcher);
			
			i++;
			if (i < maxNum) {
				map.put(WORLDART_ITEM_KEY_2, R.drawable.ic_launcher);
				i++;
			}
			if (i < maxNum) {
				map.put(WORLDART_ITEM_KEY_3, R.drawable.ic_launcher);
				i++;
			}
			list.add(map);
		}
		
	
		return list;
	}

	/**
	 * Thumbnail for a global item index. Offline, the index is split into a language group and a
	 * position inside it, and the asset is decoded twice: bounds first, then downsampled to the
	 * cell width. Online, themed indexes go to getThemePreviewBitmap, otherwise the icon page
	 * yields the icon's t_icon.gif. Returns null when no branch applies.
	 */
	public Bitmap LoadFrameBitmap(final int themeIndex) {
		Bitmap frame = null;
		if(category_status == 0) {
			if (themeIndex >= length)
		            return null;
	
		        int index_Theme = themeIndex;
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inJustDecodeBounds = true;
		        // Group boundaries; in the en order these are 55 and 99, so index 60 falls in the
		        // second group (zh) at position 5. The category field is set here as a side
		        // effect.
		        final int num_1 = bitmapNum[0];
		        final int num_2 = bitmapNum[0] + bitmapNum[1];
		        String namepathHead = "_";
		        if (index_Theme < num_1) {
		            namepathHead = pathHead[0] + "_";
		            category = pathHead[0];
		        } else if (index_Theme >= num_1
		            && index_Theme < num_2) {
		            index_Theme = index_Theme - bitmapNum[0];
		            namepathHead = pathHead[1] + "_";
		            category = pathHead[1];
		
		        } else if (index_Theme >= num_2) {
		            index_Theme = index_Theme - num_2;
		            namepathHead = pathHead[2] + "_";
		            category = pathHead[2];
		        }
		
		        String[] namePath = null;
		        if (category.equalsIgnoreCase("en")) {
		            namePath = wordartEnPath;
		        } else if (category.equalsIgnoreCase("th")) {
		            namePath = wordartThPath;
		        } else if (category.equalsIgnoreCase("zh")) {
		            namePath = wordartZhPath;
		        }
		
		        // The asset path ends in the group prefix plus path2, e.g. zh_wordart/ followed by
		        // the file name.
		        InputStream is = Func.getInputStreamByAssets(context, path
		            + namepathHead + path2 + namePath[index_Theme]);
		        byte[] datas = null;
				int n = 0;
		        try {
		            // The whole asset is read into one array so both decodes reuse the same bytes;
		            // available() is taken as its full length.
		            n = is.available();
		            datas = new byte[n];
		            is.read(datas);
		            is.close();
		            BitmapFactory.decodeByteArray(datas, 0, n, options);
		            
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		
		        int bitmapSize=options.outWidth;
		        if (options.outWidth < options.outHeight)
		            bitmapSize=options.outHeight;
		
		        // sample down to fit one cell of the grid
		        if (bitmapSize > layout_w/showNum) {
		            // The sample factor is the size ratio rounded up, e.g. a 500 px side and 240
		            // px cells give 2.08, so 3.
		            float size = (float) bitmapSize
		                / (float) (layout_w/showNum);
		            if(size>(int) size)
		                size=(int) size+1;
		            options.inSampleSize = (int) size;
		        } else {
		            options.inSampleSize = 1;
		        }
		
		        options.inJustDecodeBounds = false;
		        frame = BitmapFactory.decodeByteArray(datas, 0, n, options);
		}  else {
            // cateSize is read as ascending boundaries. The first i with themeIndex below
            // cateSize[i] picks category i-1, and subtracting cateSize[i-1] (a negative value is
            // clamped to 0) gives the position inside it, e.g. boundaries 0, 10, 25 map index 12
            // to category 1, item 2.
            if((themeBitmapsOfCateSize != 0) && (themeIndex < length)) {
                for(int i = 1;i < cateSize.length;i++) {
                    if(themeIndex < cateSize[i]) {
                        int catsize = cateSize[i - 1];
                        if(catsize < 0)
                            catsize = 0;
                        frame = getThemePreviewBitmap(i-1, themeIndex - catsize);
                        break;
                    }
                }
                
            } else {
                // With no themes, every index maps straight to the icon list. On the icon page
                // pagesNum-2, that page's first global index is subtracted, e.g. pagesNum 5 gives
                // 27, so its first cell is icon 0.
                if((themeBitmapsOfCateSize == 0) || pages_index == (pagesNum - 2)) {
                    int id = themeIndex;
                    if(pages_index == pagesNum - 2)
                        id = themeIndex-maxNum*(pagesNum-2);
                    if(id < iconPath.length && id >= 0)
                    {
                        Func.DeBugSword("id--->"+id);
                        initIasBitmap(context, iconPath, id);
                        frame = UtilsBitmap.getAssetsBitmap(context.getAssets(), "ias/"+iconPath[id]+"/t_icon.gif");
                    }
                }
            }
        }

        return frame;
	}
	
    /**
     * Full-size sticker for a tap, using the same index mapping as LoadFrameBitmap. Offline assets
     * are logged to analytics, decoded at half size on screens narrower than 480, then scaled by
     * mScale times 1.35. Themed items come from getThemeSelectBitmap with the same scaling, and
     * the icon entry calls goToIASIcon and returns null.
     */
    public Bitmap LoadBitmap(final int themeIndex) {
        Bitmap frame = null;
    	if(category_status == 0) {//离线分类
    		if (themeIndex >= length)
                return null;
        
            int index_Theme = themeIndex;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            final int num_1 = bitmapNum[0];
            final int num_2 = bitmapNum[0] + bitmapNum[1];
            String namepathHead = "_";
            if (index_Theme < num_1) {
                namepathHead = pathHead[0] + "_";
                category = pathHead[0];
            } else if (index_Theme >= num_1
                && index_Theme < num_2) {
                index_Theme = index_Theme - bitmapNum[0];
                namepathHead = pathHead[1] + "_";
                category = pathHead[1];
        
            } else if (index_Theme >= num_2) {
                index_Theme = index_Theme - num_2;
                namepathHead = pathHead[2] + "_";
                category = pathHead[2];
            }
        
            String[] namePath = null;
            if (category.equalsIgnoreCase("en")) {
                namePath = wordartEnPath;
            } else if (category.equalsIgnoreCase("th")) {
                namePath = wordartThPath;
            } else if (category.equalsIgnoreCase("zh")) {
                namePath = wordartZhPath;
            }
        
            InputStream is = Func.getInputStreamByAssets(context, path
                + namepathHead + path2 + namePath[index_Theme]);
        
            EasyTracker.getTracker().sendEvent("worldart", context.getPackageName(),
                path + namepathHead + path2 + namePath[index_Theme], 1L);
        
            
				int n = 0;
            
            byte[] datas = null;
            try {
                n = is.available();
                datas = new byte[n];
                is.read(datas);
                is.close();
                BitmapFactory.decodeByteArray(datas, 0, n, options);
                
            } catch (IOException e) {
                e.printStackTrace();
            }
        
            // Unlike the thumbnail path, the bounds read above do not set the sample factor here;
            // only the screen width does.
            if (MainActivity.WIDTH < 480) {
                options.inSampleSize = 2;
            } else {
                options.inSampleSize = 1;
            }
        
            //两次解码
            options.inJustDecodeBounds = false;
            frame = BitmapFactory.decodeByteArray(datas, 0, n, options);
            
            if(frame != null) {
            	// The final size is the decoded size times mScale times 1.35, e.g. 200 px with
            	// mScale 1 becomes 270 px.
            	frame = Bitmap.createScaledBitmap(
            			frame,
            			(int)(frame.getWidth()*MainActivity.mAct.mView.mScale*1.35f),
            			(int)(frame.getHeight()*MainActivity.mAct.mView.mScale*1.35f),
            			false);
            }
    	}  else { //线上分类
                if((themeBitmapsOfCateSize != 0) && (themeIndex < length)) {//是否有分类并且点击的不是广告
                    for(int i = 1;i < cateSize.length;i++) {
                        if(themeIndex < cateSize[i]) {
                            int catsize = cateSize[i - 1];
                            if(catsize < 0) 
                                catsize = 0;
                            frame = getThemeSelectBitmap(i - 1, themeIndex - catsize);
                            if(frame != null) {
	                            frame = Bitmap.createScaledBitmap(
	                        			frame,
	                        			(int)(frame.getWidth()*MainActivity.mAct.mView.mScale*1.35f),
	                        			(int)(frame.getHeight()*MainActivity.mAct.mView.mScale*1.35f),
	                        			false);
                        }
                            break;
                        }
                    }
                }
                else {
                    if((themeBitmapsOfCateSize == 0) || pages_index == (pagesNum - 2)) {
                        int id = themeIndex;
                        if(pages_index == pagesNum - 2)
                            id = themeIndex-maxNum*(pagesNum-2);
                        if(id < iconPath.length)
                            goToIASIcon(context, iconPath, id);
                    }
                }
            }
        
    	return frame;
    }

	/**
	 * Clears every recorded lock overlay by setting resource 0; taps still consult isLockWorldArt,
	 * so the overlays and the lock check change independently.
	 */
	public void unLockIcon() {

		if (lockList == null)
			return;
		for (int i = 0; i < lockList.size(); i++)
			lockList.get(i).setImageResource(0);
	}

	/**
	 * Uses the same worker-thread build and main-handler attach as initFrameBackLayout, but with
	 * single-cell network rows. Rows 0 and 2 are sized like a grid cell and emptied of text and
	 * drawables; other rows keep the layout's defaults.
	 */
	public void initNetWorkAdapter(final ListView mListView, int indexNum) {
		

		new Thread(new Runnable() {

			@Override
			public void run() {

				DokuyiListViewAdapter mAdapter = new DokuyiListViewAdapter(
						context,

						getNetWorkData(),

						R.layout.network_list_item,

						new String[] { NETWORK_ITEM_KEY_1 },

						new int[] { R.id.network_list_item_1 }

				) {
					protected void bindView(int position, View view) {

						if (mData.size() > position) {
							Map<String, ?> dataSet = mData.get(position);
							if (dataSet == null) {
								return;
							}
							for (int i = 0; i < mTo.length; i++) {
								View v = view.findViewById(mTo[i]);
								if (v != null && v instanceof RelativeLayout
										&& dataSet.containsKey(mFrom[i])) {
									View tV = v.findViewById(R.id.network_adapter);
									if( tV instanceof TextView){
										final TextView text =  (TextView) tV;

							      
										if(position==0 ||  position==2){
											text.getLayoutParams().width = layout_w/showNum;
											text.getLayoutParams().height = layout_w/showNum-layout_w/6-layout_w/156;
											text.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
											text.setText("");
										}
										
									}
								}
							}
						}
					}
				};

				MainActivity.mAct.hr.post(new Runnable() {

					@Override
					public void run() {
						mListView.setAdapter(mAdapter);
					}
				});
			}
		}).start();
	}

	/**
	 * Every put uses the same key, so each of the three maps holds one entry and the later puts
	 * only overwrite it.
	 */
	public List<Map<String, Object>> getNetWorkData() {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		Map<String, Object> map = new HashMap<String, Object>();

		for (int i = 0; i < maxNum;) {

			map = new HashMap<String, Object>();
			map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher);
			
			i++;
			if (i < maxNum) {
				map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher);
				i++;
			}
			if (i < maxNum) {
				map.put(NETWORK_ITEM_KEY_1, R.drawable.ic_launcher);
				i++;
			}
			list.add(map);
		}
		
	
		return list;
	}
	
	/**
	 * Rebuilds the grid adapter for each page whose first child has the network_layout id.
	 */
	public void Refresh(){
		for(int i = 0;i < viewList.size();i++) {
			View ly = viewList.get(i).getChildAt(0);
			if(ly != null && ly.getId() == R.id.network_layout){
				
				initFrameBackLayout(viewList.get(i), i);
			}
		}
	}
	
	/**
	 * Resets to page 0 and reloads theme data when switching to online. It then discards the old
	 * pager and dot row and rebuilds both with fresh counts from initData, while the banner and
	 * its tab state stay.
	 */
	public void changeCategory() {
		pages_index = 0;
		if(category_status == 1){
			initThemeValue(context, cateWordart, MainActivity.WIDTH / showNum);
			setThemeCateCount();
		}
		// the dot row is the last child; it and the view pager are rebuilt for the new category
		frameBackLayout.removeViewAt(frameBackLayout.getChildCount() - 1);
		// The old pager's adapter and background are dropped before initViewPager replaces the
		// reference.
		frameBackLayout.removeView(viewPager);
		viewPager.setBackgroundResource(0);
		viewPager.setAdapter(null);
		viewPager = null;
		initData();
		initViewPager();
	}
}
