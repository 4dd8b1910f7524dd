/*
 * Main screen of the in-app theme store. It builds a list or scroll view whose header holds a
 * strip of featured themes, then on a background thread copies bundled theme images from assets
 * into the storage root. When a network is available it pages through the server's full theme list
 * and its feature list. Each returned theme's fields are written into GeneralProduct.mSQL, and
 * image downloads are queued on one shared ImageBackgroundLoader. After each page, updateUI
 * redraws the feature strip and the adapter rows from themes whose images are all present. The
 * page counters double as busy flags, and the static main_activity lets threads and other classes
 * reach the live screen.
 */
package iec.ias;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import iec.ias.adapter.IASListViewAdapter;
import iec.ias.coins.IAS_ActivityRoot;
import iec.ias.coins.IAS_Config;
import iec.ias.coins.IAS_SyncCoins;
import iec.ias.items.GeneralProduct;
import iec.ias.items.ThemeItem;
import iec.ias.xml.IASProductHandler;
import iec.tools.IEC_NetworkStatusChecker;
import iec.utils.ImageBackgroundLoader;
import iec.utils.ULog;
import iec.utils.Utils;
import iec.utils.xml.Node;
import iec.utils.xml.XMLHandler;
import iec.utils.xml.XMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses reuse the whole load flow and can swap the list endpoint, the last-update preference
 * key and the month-theme handling by overriding getServer, lastUpdateTimePref and isMonthTheme.
 */
public class IASMainActivity extends IAS_ActivityRoot {

	/**
	 * Count of live instances: incremented in onCreate, decremented in onDestroy.
	 */
	static int alive = 0;
	static int AllThemes = 0;
	/**
	 * File names copied for each theme; index j pairs with prptyNames[j], the property under which
	 * that file's byte size is stored.
	 */
	private static final String[] ASSETS_RES_CONTENTS = new String[] {
		"t_banner","t_icon","t_preview" };
	private static final String[] prptyNames = new String[] {
		"banner_size","small_size","large_size" };
	/**
	 * Suffixes tried in order when probing the first theme's banner; the empty entry tries the
	 * bare name first, and whichever suffix matches is then used for all three images of every
	 * theme.
	 */
	private static final String[] exts = new String[] {"",".gif",".png",".jpg"};
	public static final String LOCAL_URL = "local";
	/**
	 * <li>=-1 显示所有的feature(banner)
	 * <li>>0 部份显示
	 */
	static int FEATURE_SIZE = -1;

	/**
	 * Reassigned in onCreate and onResume so static helpers and background threads always reach
	 * the most recently shown instance.
	 */
	public static IASMainActivity main_activity;
	/**
	 * Zero means loading has not started; otherwise it is the start time for the 10-second limit
	 * after which the loading dialog may be dismissed.
	 */
	long startLoad = 0;
	/**
	 * The cancel listener installed in init finishes the activity only while this is true;
	 * updateFeature resets it.
	 */
	boolean goFinish = false;

	/**
	 * 存储信息的Adapter
	 */
	private List<Map<String, Object>> list_datas = new ArrayList<Map<String,Object>>();
	private IASListViewAdapter adapter;

	private ImageBackgroundLoader imbl;

	/**
	 * Page counters for the full and feature list requests; a value above zero means that paging
	 * loop is running, so another call is ignored until the loop resets it to 0.
	 */
	private int currentpage = 0;
	private int currentpage_feature = 0;
	/**
	 * Set once feature paging stops for any reason; until then updateUI waits for enough ready
	 * features before drawing the strip.
	 */
	boolean featureRequestEnd = false;
	boolean updating = false;
	int statusUI = 0;
	int statusF = 0;
	int statusM = 0;
	/**
	 * Codes picked for the feature strip; null until updateFeature first runs.
	 */
	List<String> feature_themeCodes = null;
	/**
	 * Codes currently packed into list_datas, in display order; new codes are appended and
	 * vanished ones removed.
	 */
	List<String> already_exist = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onResume finishes the activity when this flag is set and the login check in IAS_Config
		// passes, so it starts cleared.
		CancelLogin = false;
		main_activity = this;
		setContentView(R.layout.ias_main);
		alive++;
		EasyTracker.getInstance().setContext(this);

		// Month-theme screens send a different analytics category so the two entry points are
		// counted separately.
		if(this instanceof IASMonthActivity){
			ULog.debug("=====> memberzone start");
			EasyTracker.getTracker().sendEvent("ias_actions_subscription", "start_ias_member_zone", "start_member_zone", 1L);
		}else{
			ULog.debug("=====> main store start");
			EasyTracker.getTracker().sendEvent("ias_actions", "start_ias", "start", 1L); 
		}
		// Config is initialised before anything below reads preferences, SQL helpers or the UI
		// type.
		IAS_Config.initIAS(this);
		
		currentpage = 0;
		currentpage_feature = 0;

		final ListView listView = (ListView)findViewById(R.id.ias_content_layout_topset);
		View head = View.inflate(this, R.layout.ias_top_head_of_listview, null);
		// The default UI shows a fixed count of 2 features; -1 puts every available theme into the
		// strip and also disables the separate feature request in init.
		if (UI_Type == UI_DEFAULT) {// tablet smart
			FEATURE_SIZE = 2;
		} else {
			FEATURE_SIZE = -1;
		}
		if (UI_Type != UI_DEFAULT)
			head.findViewById(R.id.ias_content_layout_topset_title).setVisibility(View.GONE);
		
		// Header sizes scale with screen width, e.g. width 720 gives a title minimum of 60 and a
		// "more" button minimum of 40.
		int width = Utils.getSupportScreenWidth(this);
		
		head.findViewById(R.id.ias_content_layout_topset_title_text).setMinimumHeight(width / 12);
		head.findViewById(R.id.ias_content_layout_topset_more).setMinimumHeight(width / 18);
		
		int dpi = getResources().getDisplayMetrics().densityDpi;
		float inches = (float)width / dpi;
		// Text is enlarged only on wide screens: 720 px at 240 dpi is 3 inches, giving text size
		// 21.
		if(inches >= 3){
			((TextView)head.findViewById(R.id.ias_content_layout_topset_title_text)).setTextSize(7*inches);
		}
		head.findViewById(R.id.ias_content_layout_topset_more).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(v.getContext(), IASListAllActivity.class));
			}
		});

		// The default UI packs four themes per row under keys topset1 to topset4 and the grid UI
		// packs two; any other type leaves adapter null, which makes updateListView a no-op.
		if(UI_Type != UI_BANNER){
			listView.setCacheColorHint(0);
			switch (UI_Type) {
			case UI_DEFAULT:// tablet smart
				adapter = new IASListViewAdapter(this,
					list_datas,
					R.layout.ias_top_set_row,
					new String[] { "topset1", "topset2", "topset3", "topset4" },
					new int[] { R.id.ias_topset_row_1, R.id.ias_topset_row_2, R.id.ias_topset_row_3, R.id.ias_topset_row_4 });
				break;
			case UI_GRID:// old phone
				adapter = new IASListViewAdapter(this,
					list_datas,
					R.layout.ias_grid_layout_list_item,
					new String[] { "item1","item2" },
					new int[] { R.id.ias_grid_item_1,R.id.ias_grid_item_2 });
				adapter.ui_type = UI_GRID;
				break;
			case 3:// setting
				break;
			}
			listView.addHeaderView(head);
			listView.setAdapter(adapter);
			listView.setDividerHeight(0);
			listView.setSelector(R.drawable.iec_empty);
		}else{
			//将listview改为scrollview形式 for phone smart
			LinearLayout parent = (LinearLayout)findViewById(R.id.ias_banner_features);
			((ViewGroup)parent.getParent()).removeView(listView);
			// Banner UI drops the ListView and hosts the header in a ScrollView, so adapter stays
			// null and no list rows are built.
			ScrollView sc = new ScrollView(this);
			sc.addView(head, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			parent.addView(sc, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		
		init();
		
		if(isTestMode){
			Utils.toastShort(this, "Running in testMode.");
		}
	}
	
	private void init() {
		// The first-run flag is cleared immediately, so only the very first launch shows the
		// initializing message and the login toast.
		boolean initializing = getSharedPreferences("myshareprefer", MODE_PRIVATE).getBoolean("isFirstTime",true);
    	if (initializing) {
    		getSharedPreferences("myshareprefer", MODE_PRIVATE).edit().putBoolean("isFirstTime", false).commit();
    		Utils.showLoading(this, R.string.ias_initializing);
    	} else {
    		Utils.showLoading(this);
    	}
		new Thread(new Runnable() {
			public void run() {
				String[] assets_folders = null;
				// Asset folder names are cached as one comma-joined string; on first run
				// assets/ias is listed and stored, e.g. {"a","b"} becomes "a,b".
				String assets_folders_string = getSharedPreferences("assets", MODE_PRIVATE).getString("assets", "");
				if (assets_folders_string.length() > 0) {
					assets_folders = assets_folders_string.split(",");
				} else {
					try {
						assets_folders = getAssets().list("ias");
						if (assets_folders == null || assets_folders.length <= 0) {
							assets_folders = null;
						} else {
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < assets_folders.length; i++)
								sb.append(assets_folders[i]).append(',');
							// substring drops the trailing comma added after the last name.
							getSharedPreferences("assets", MODE_PRIVATE).edit().putString("assets", sb.substring(0, sb.length() - 1)).commit();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (assets_folders != null) initAssetsResToSD(main_activity, "ias", assets_folders);

				// With FEATURE_SIZE -1 any list size passes, so only first-run or network state
				// decides whether the loading dialog stays up.
				boolean hasFeature = getFeatureList().size() >= FEATURE_SIZE;
				if (!initializing && hasFeature || !Utils.isNetworkAvailable(main_activity)) {
					Utils.dismissLoading();
				} else {
					Utils.showLoading(main_activity, R.string.utils_loading, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if(goFinish){
								goFinish = false;
								finish();
							}
						}
					});
				}
				IEC_NetworkStatusChecker.CheckIfNetworkAvlb(main_activity, hr, new IEC_NetworkStatusChecker.DoIfNetwork() {
					@Override
					public void toDo() {
						if (!main_activity.isFinishing()) {
							if (initializing)
								loginPopup();
							// Watchdog: after 10 seconds, polling every 500 ms, it dismisses a
							// still-visible loading dialog once more than one theme is listed.
							startLoad = System.currentTimeMillis();
							new Thread(new Runnable() {
								@Override
								public void run() {
									while (System.currentTimeMillis() - startLoad < 10000) {Utils.threadSleep(500);}
									if (Utils.isShownLoading() && already_exist != null && already_exist.size() > 1) {
										Utils.dismissLoading();
									}
								}
							}).start();
							// Feature paging runs only in the fixed-count UI; the full list
							// refresh always follows.
							if (FEATURE_SIZE >= 0) updateFeatureThemeListFromServer();
							// check server updates
							updateAllThemeListFromServer();
						}
					}
				});
				
			}
		}).start();
	}

	

	/**
	 * 当需要第一次弹出登录界面，是新程序或整更数据时
	 */
	private void loginPopup() {
		// The toast is posted through hr so it is shown on the thread that handler belongs to.
		hr.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(main_activity, R.string.ias_ask_login, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another instance may have replaced main_activity while this one was in the background.
		main_activity = this;
		updateMainViews();
		if(CancelLogin && IAS_Config.isLoginIndosat(this)){
			finish();
		}
	}

	/**
	 * Static entry for other screens; it only acts on an instance that is still alive.
	 */
	public static void resetData(){
		if(main_activity != null && !main_activity.isFinishing()){
			main_activity.resetDatabase();
		}
	}

	public void resetDatabase() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.ias_reset_datas_title)
		.setMessage(R.string.ias_reset_datas_msg)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On OK the three databases are emptied and the last-update time cleared, so the
				// next getListRequest sends an empty updatetime; the activity then restarts
				// itself.
				IAS_Config.initIAS(IASMainActivity.this);
				GeneralProduct.mSQL.resetDatabase();
				IAS_SyncCoins.coinRecordSQL.resetDatabase();
				IAS_Config.themeCache_SQL.resetDatabase();
				
				getSharedPreferences(lastUpdateTimePref(), MODE_PRIVATE)
				.edit().putString(lastUpdateTimePref(), "").commit();
				startActivity(new Intent(IASMainActivity.this, IASMainActivity.class));
				finish();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		})
		.show();
	}

	@Override
	protected void onDestroy() {
		// Clears the user token before decrementing the live-instance count.
		super.onDestroy();
		ClearUserToken();
		alive--;
	}

	public static void initAssetsResToSD(Context context, String assets_main_path, String[] assets_theme_list) {
		AssetManager as = context.getAssets();
		String SD_main_path = GeneralProduct.getRootPath();
		String fileExt = "";
		// Probes the first theme's banner with each suffix; a missing asset throws, is caught and
		// the next suffix is tried, and fileExt stays empty if none has data.
		if (assets_theme_list.length > 0) {
			String banner_assets_path = assets_main_path+File.separator +assets_theme_list[0]+File.separator + ASSETS_RES_CONTENTS[0];
			for(int i = 0; i < exts.length; i ++){
				try {
					InputStream is = as.open(banner_assets_path+exts[i]);
					if(is.available() > 0){
						fileExt = exts[i];
						is.close();
						break;
					}
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Caches each image's size under theme code plus property name, e.g. theme "t1" banner
		// becomes key "t1banner_size".
		final SharedPreferences spf = context.getSharedPreferences("file_prefer", MODE_PRIVATE);
		for (int i = 0; i < assets_theme_list.length; i++) {
			String themeCode = assets_theme_list[i];
			// Empty codes, such as those from ",," in the cached folder list, are skipped.
			if(themeCode.length() == 0)
				continue;
			String SD_sub_path = SD_main_path + themeCode + File.separator;
			String assets_sub_path = assets_main_path + File.separator + themeCode + File.separator;
			File f = new File(SD_sub_path);
			//文件夹不存在则创建
			if (!f.exists()) {
				f.mkdirs();
			}
			//逐个获取东西
			for (int j = 0; j < ASSETS_RES_CONTENTS.length; j++) {
				try {
					// A missing local file is created empty, so its size stays 0 and forces a copy
					// below.
					File SD_img_file = new File(SD_sub_path + ASSETS_RES_CONTENTS[j]);
					int SD_img_file_size = 0;
					if (!SD_img_file.exists()) {
						SD_img_file.createNewFile();
					} else {
						FileInputStream SD_fis = new FileInputStream(SD_img_file);
						SD_img_file_size = SD_fis.available();
						SD_fis.close();
					}
					//系统从resources中获得的内容为0，则不进行比较，直接存
					int sql_img_file_size = 0;
					// Stored size is checked only for a non-empty local file: preferences first,
					// then the database; a parse failure leaves 0, so any size mismatch triggers a
					// recopy.
					if (SD_img_file_size != 0) {
						try {
							sql_img_file_size = spf.getInt(themeCode + prptyNames[j], 0);
							if (sql_img_file_size <= 0) {
								sql_img_file_size = Integer.parseInt(GeneralProduct.mSQL.getDataByMainPrpt(themeCode, prptyNames[j]));
								spf.edit().putInt(themeCode + prptyNames[j], SD_img_file_size).commit();
							}
						} catch (Exception e) {
						}
					}
					// 更新移动端的图片
					if (SD_img_file_size == 0 || SD_img_file_size != sql_img_file_size) {
						// Copies when the local file is empty or differs from the stored size,
						// e.g. local 5120 and stored 5120 is skipped, stored 0 is recopied; the
						// whole asset is read into one buffer sized by available().
						InputStream is = as.open(assets_sub_path + ASSETS_RES_CONTENTS[j] + fileExt);
						SD_img_file_size = is.available();
						byte[] buffer = new byte[is.available()];
						is.read(buffer);
						is.close();
						FileOutputStream fos = new FileOutputStream(SD_img_file);
						fos.write(buffer);
						fos.close();
						//更新本地图片的大小
						GeneralProduct.mSQL.updateDatas(themeCode, prptyNames[j], String.valueOf(SD_img_file_size));
						String feature = GeneralProduct.mSQL.getDataByMainPrpt(themeCode, "feature_pos");
						// Themes without a feature_pos get "2", which the availability queries
						// exclude unless purchased, so bundled themes stay hidden until the server
						// lists them.
						if (feature == null || "null".equalsIgnoreCase(feature)) {
							GeneralProduct.mSQL.updateDatas(themeCode, "feature_pos", "2");
						}
						spf.edit().putInt(themeCode + prptyNames[j], SD_img_file_size).commit();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Shared by the count request and every page of the full list request; month themes pass an
	 * empty update time.
	 */
	Node getListRequest(String lastUpdateTime) {
		Node request = IAS_Config.newBasicNode(this);
		request.addChildren("position", "");
		request.addChildren("lastid");
		request.addChildren("typecode");
		request.addChildren("updatetime",lastUpdateTime);
		return request;
	}
	/**
	 * @return 块主题列表的读取
	 */
	public String getServer(){
		return "http://ias-server.example/project/ias/themelistnew.html";
	}
	/**
	 * @return 上次读取列表的时间（各个子类各自定义）
	 * <li>块主题，或其它子块不能同一个值
	 */
	public String lastUpdateTimePref(){return "last_upadte_1";}

	/**
	 * When true, list requests omit the update time and each row is flagged is_month=1 and checked
	 * for subscription status.
	 */
	public boolean isMonthTheme(){return false;}
	
	/**
	 * 更新所有从服务器返回的数据，所有数据可以自动下载
	 */
	public void updateAllThemeListFromServer(){
		// Only one paging run at a time; while currentpage is above zero the call does nothing.
		if(currentpage <= 0){
			// load any already updated themes images
			List<String> all_available = getAllAvailableListOrder("update_time");
			if(imbl == null){
				imbl = new ImageBackgroundLoader(main_activity);
			}
			// Images of themes already available locally are queued before any server request.
			for (String themeCode : all_available) {
				ThemeItem.generateThemeFromLocal(this, themeCode).addToImageLoadTail(imbl);
			}
			
			currentpage = 0;

			new Thread(new Runnable() {
				public void run() {
					// open a shared preference of the server date to check with latest data
					SharedPreferences sp = getSharedPreferences(lastUpdateTimePref(), MODE_PRIVATE);
					// Holds the server time from the last complete run; an empty value is sent
					// as-is.
					String lastUpdateTime = sp.getString(lastUpdateTimePref(), "");
					String serverLastUpdateTime = "";
					int listCount = 0;
					// When the login check passes, the count request is skipped and listCount is
					// forced to 1, so paging always runs.
					if(IAS_Config.isLoginIndosat(main_activity)){
						listCount = 1;
					}else{
						// check the version of the last update data
						String xml = XMLParser.sendXML("http://ias-server.example/project/ias/themelistcount.html",getListRequest(lastUpdateTime).trim());
						// Count reply is read as one property, ListCount; the first result's first
						// field becomes listCount, and any failure leaves 0, which skips paging.
						XMLHandler handler = new XMLHandler(){
							@Override
							public String getElementAt(int index) {
								return "ListCount";
							}
							@Override
							public int getPropertyCount() {
								return 1;
							}
						};
						if (xml.length() > 0) {
							XMLParser.parse(xml, handler);
							if(handler.isStatusSuccess() && handler.getResultCount() > 0){
								try {
									listCount = Integer.parseInt(handler.getResultAtIndex(0)[0]);
								} catch (NumberFormatException e) {
								} catch (Exception e) {
								}
							}
						}
					}
					if (listCount > 0) {
						boolean ableInternet = true;
						// ableInternet never changes, so the loop ends only through a break: an
						// empty page, a failed status or an empty reply.
						while(ableInternet){
							IASProductHandler handler = new IASProductHandler(IASProductHandler.theme_list){
								@Override
								public String getListElement() {
									return "List";
								}
							};

							// Pages are numbered from 1; the counter also marks the run as busy.
							currentpage ++;
							Node request = getListRequest(isMonthTheme()?"":lastUpdateTime);
							request.addChildren("orderby", 1);
							request.addChildren("subpage", currentpage);

							ULog.debug("========== send xml to server:"+getServer()+"\nxml = "+request.trim());
							String xml = XMLParser.sendXML(getServer(), request.trim());
							ULog.debug("xml "+IAS_Config.getAppCodeCache()+" from server xml ====="+xml);
							if (xml.length() > 0) {
								XMLParser.parse(xml, handler);
								if(handler.isStatusSuccess()){
									if(handler.getResultCount() > 0){
										if(currentpage == 1 ){
											try {
												// Field 11 of the first row on page 1 is the server
												// time; it is committed only when an empty page is
												// reached, so an interrupted run keeps the old time
												// and fetches the same changes again.
												serverLastUpdateTime = handler.getResultAtIndex(0)[11];
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Codes hidden before this page, fetched once per page.
										List<String> hideList = GeneralProduct.mSQL.getAllId(null, false, "feature_pos=?", new String[] {"2"});
										for (int i = handler.getResultCount() - 1; i >= 0; i--) {
											String[] datas = handler.getResultAtIndex(i); 
											if(datas.length > 0){
												// One row with an empty field 20 switches
												// URL_HEAD_ENABLE to -1 and persists it; the
												// post-loop step sets it to 1 only if it is still
												// above -1.
												if(ThemeItem.URL_HEAD_ENABLE >= 0 && (datas[20] == null || datas[20].length() == 0)){
													ThemeItem.URL_HEAD_ENABLE = -1;
													getSharedPreferences("ias_url_head_status", MODE_PRIVATE).edit().putInt("status", ThemeItem.URL_HEAD_ENABLE).commit();
												}
												ULog.debug("load theme ("+datas[0]+" type:"+datas[1]+")");
												ThemeItem item = ThemeItem.generateThemeBy(main_activity, datas);
												if(imbl == null){
													imbl = new ImageBackgroundLoader(main_activity);
												}
												// Field 13 is stored as the theme's appcode, which
												// getFeatureList filters on.
												GeneralProduct.mSQL.updateDatas(datas[0], "appcode", datas[13]);
												if(isMonthTheme()){
													GeneralProduct.mSQL.updateDatas(datas[0], "is_month", "1");
													GeneralProduct.checkSubscribedThemeStatus(datas[0]);
												}else{
													GeneralProduct.mSQL.updateDatas(datas[0], "is_month", "0");
												}
												// Field 12 equal to "0" hides the theme by setting
												// feature_pos 2, overwriting a featured value too;
												// any other value queues its images and restores a
												// previously hidden theme to 0.
												if("0".equalsIgnoreCase(datas[12])){//一般的
													//还没隐藏的设为隐藏
													if(!hideList.contains(datas[0])){
														GeneralProduct.mSQL.updateDatas(datas[0], "feature_pos", "2");
													}
												}else{//上架的
													item.addToImageLoadTail(imbl);
													//如果上次是隐藏的，这次要重新显示
													if(hideList.contains(datas[0])){
														GeneralProduct.mSQL.updateDatas(datas[0], "feature_pos", "0");
													}
												}
											}
										}
									} else {
										//更新最新的列表时间
										sp.edit().putString(lastUpdateTimePref(), serverLastUpdateTime).commit();
										break;
									}
								}else{//当状态不正常时
									break;
								}
							}else{//当有网络且xml不正常时
								break;
							}
							// The screen is refreshed after each successful page, so themes appear
							// while later pages load.
							updateUI();
						}
						// Reached after every break, which frees the busy guard for the next call.
						currentpage = 0;
						if(ThemeItem.URL_HEAD_ENABLE > -1){
							ThemeItem.URL_HEAD_ENABLE = 1;
							getSharedPreferences("ias_url_head_status", MODE_PRIVATE).edit().putInt("status", ThemeItem.URL_HEAD_ENABLE).commit();
						}
						// Every visible or purchased theme whose images are incomplete gets the
						// rest of its images queued.
						List<String> all_available = GeneralProduct.mSQL.getAllId("update_time", false, "feature_pos<>? OR purchase_state=?",
								new String[] { "2", "1" });
						for (int i = 0; i < all_available.size(); i++) {
							// load other images of this product
							String themeCode = all_available.get(i);
							if(imbl == null){
								imbl = new ImageBackgroundLoader(main_activity);
							}
							if(!GeneralProduct.allImage(themeCode)){
								ThemeItem.loadAllImageOfCate(imbl, false, themeCode);
							}
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * 更新从服务器返回的feature数据
	 */
	public void updateFeatureThemeListFromServer(){
		// Same busy guard as the full list, using the feature counter.
		if(currentpage_feature <= 0){
			currentpage_feature = 0;
			new Thread(new Runnable() {
				public void run() {
					List<String> featureId = new ArrayList<String>();
					// Snapshot of codes marked featured before this run, used to unmark those the
					// server no longer returns.
					List<String> featured_list = GeneralProduct.mSQL.getAllId(null, false, "feature_pos=?", new String[] {"1"});
					boolean ableInternet = true;
					while(ableInternet){
						IASProductHandler handler = new IASProductHandler(IASProductHandler.theme_list){
							@Override
							public String getListElement() {
								return "List";
							}
						};

						currentpage_feature ++;

						Node request = IAS_Config.newBasicNode(main_activity);
						request.addChildren("orderby", 1);
						// No updatetime is sent, so the whole feature list is fetched each run.
						request.addChildren("position", "2");//2为feature
						request.addChildren("lastid");
						request.addChildren("typecode");
						request.addChildren("subpage", currentpage_feature);

						String xml = XMLParser.sendXML("http://ias-server.example/project/ias/themelist.html", request.trim());
						if (xml.length() > 0) {
							XMLParser.parse(xml, handler);
							if(handler.isStatusSuccess()){
								if(handler.getResultCount() > 0){
									for (int i = 0; i < handler.getResultCount(); i++) {
										String[] strings = handler.getResultAtIndex(i); 
										if(strings.length > 0){
											// Codes are collected across all pages so the cleanup
											// sees the complete feature set.
											featureId.add(strings[0]);
											ThemeItem item = ThemeItem.generateThemeBy(main_activity, strings);
											GeneralProduct.mSQL.updateDatas(strings[0], "feature_pos", "1");
											GeneralProduct.mSQL.updateDatas(strings[0], "appcode", strings[13]);
											if(imbl == null){
												imbl = new ImageBackgroundLoader(main_activity);
											}
											// Featured images use addToImageLoad, while the full
											// list uses addToImageLoadTail.
											item.addToImageLoad(imbl);
										}
									}
								} else {
									//清除不是特色的
									for (String id : featureId) {
										// On the empty final page, themes featured before but not
										// returned now go back to 0, but only if their stored
										// value is still "1".
										if(featured_list.contains(id))
											featured_list.remove(id);
									}
									if(featured_list.size() > 0){
										for(String ids : featured_list){
											if("1".equalsIgnoreCase(GeneralProduct.mSQL.getDataByMainPrpt(ids, "feature_pos"))){
												GeneralProduct.mSQL.updateDatas(ids, "feature_pos", "0");
											}
										}
									}
									break;
								}
							}else{//当状态不正常时
								break;
							}
						}else{//当有网络且xml不正常时
							break;
						}
					}
                    // Set even when the loop broke on an error, so updateUI stops waiting for more
                    // features.
                    featureRequestEnd = true;
                    updateUI();
					currentpage_feature = 0;
				}
			}).start();
		}
	}
	
	private void updateUI() {
		//处理feature的显示
		if(UI_GRID != UI_Type){
			// Grid UI has no feature strip, so it skips to the list refresh.
			List<String> lists = getFeatureList();
			int ftC = lists.size();//从数据库中读出排序的 FEATURE而不是全部的
			// Waits while fewer than FEATURE_SIZE features are ready and the feature request is
			// still running, e.g. 1 of 2 ready mid-request returns; a finishing activity also
			// returns.
			if(ftC <FEATURE_SIZE && !featureRequestEnd && FEATURE_SIZE >= 0 || isFinishing()) return;
			LinearLayout featureLayout = (LinearLayout)findViewById(R.id.ias_content_layout_feature);
			int layoutC = featureLayout.getChildCount();
			// Rebuilds the strip when it has fewer views than the fixed count or, in show-all
			// mode, than ready themes; otherwise only buttons of purchased themes are refreshed.
			if(layoutC < FEATURE_SIZE || (FEATURE_SIZE ==-1 && layoutC < ftC)){
				//features更新机制
				updateFeature(lists);
			}else {
				updateFeatureStatus();
			}
		}
		// Banner UI has no list to refresh.
		if(UI_BANNER != UI_Type)//其他的都处理
			updateList();
	}
	
	private void updateMainViews(){
		updateUI();
		updateCoinTextViewOfAct(this);
	}
	/**
	 * 从SQL中读取所有的CODE
	 */
	private List<String> getAllAvailableListOrder(String orderInWhich) {
		// Available means not hidden (feature_pos other than 2) or purchased.
		return GeneralProduct.mSQL.getAllId(orderInWhich, false, "feature_pos<>? OR purchase_state=?", new String[] { "2", "1" });
	}
	/**
	 * 从数据库中读出排序的特色产品受控于FEATURE_SIZE而不是全部的
	 */
	private List<String> getFeatureList() {
		List<String> feature_list;
		//从数据库中获得featured themes
		if (FEATURE_SIZE < 0) {
			// Show-all mode treats every available theme as a feature; the fixed-count mode takes
			// featured themes with this app's code.
			feature_list = getAllAvailableListOrder(null);
		} else {
			feature_list = GeneralProduct.mSQL.getAllId(null, false, "feature_pos=? AND appcode=?", new String[] {"1",IAS_Config.getAppCode(main_activity)});
		}
		for(int i = 0; i < feature_list.size(); i ++){
			String themeCode = feature_list.get(i);
			// Codes whose images are incomplete are removed; i-- keeps the index on the element
			// shifted into the removed slot.
			if(!GeneralProduct.allImage(themeCode)){
				feature_list.remove(i);
				i --;
			}
		}
		return feature_list;
	}
	/**
	 * 更新特色产品View
	 */
	private synchronized void updateFeature(List<String> feature_list) {
		// Nothing is drawn until at least one theme has all its images.
		List<String> all_available = GeneralProduct.getAllSQLThemeWithImage();
		if (all_available.size() == 0) {
			return;
		}
		//处理可视状态
		if(UI_GRID != UI_Type){//如果是列表的不需要
			// Fixed mode picks one more code than it shows, e.g. FEATURE_SIZE 2 picks 3, leaving a
			// spare if a feature view cannot be built.
			int feature_display_size = FEATURE_SIZE + 1;
			if(FEATURE_SIZE < 0){
				feature_display_size = all_available.size();
			}
			//随机选出特色产品
			if (feature_themeCodes == null || feature_themeCodes.size() < feature_display_size) {
				// Picking happens only when too few codes are held; fixed mode restarts the
				// selection, show-all mode keeps earlier picks and appends.
				if (feature_themeCodes == null || FEATURE_SIZE >= 0) {
					feature_themeCodes = new ArrayList<String>();
				}
				int feature_exist_size = feature_list.size();
				int[] random;
				if (feature_exist_size > 0) {
					// Featured codes are visited in the index order from Utils.getRandomArray,
					// skipping codes already picked.
					random = Utils.getRandomArray(feature_exist_size);
					for (int i = 0; i < random.length && feature_display_size > 0; i++, feature_display_size--) {
						String theme = feature_list.get(random[i]);
						//find in feature list order
						if (!feature_themeCodes.contains(theme))
							feature_themeCodes.add(theme);
					}
				}
				//不够时从所有可用的主题中补足
				if (feature_display_size > 0 && FEATURE_SIZE > 0) {
					// Still short in fixed mode, the rest is filled from all themes with images;
					// show-all mode never pads.
					random = Utils.getRandomArray(all_available.size());
					for (int i = 0; i < all_available.size() && feature_display_size > 0; i++) {
						String themeCode = all_available.get(random[i]);
						//not exist in feature list order and downloaded
						if (!feature_themeCodes.contains(themeCode)) {
							feature_themeCodes.add(themeCode);
							feature_display_size--;
						}
					}
				}
			}
		}
		// Grid UI only refreshes its list; other UIs rebuild the strip on the handler thread.
		if(UI_Type == UI_GRID){//如果是列表的显示
			updateList();
		}else{//如果是不列表的显示
			hr.post(new Runnable() {
				@Override
				public void run() {
					updateFeatureView();
					updateFeatureStatus();
					LinearLayout featureLayout = (LinearLayout)findViewById(R.id.ias_content_layout_feature);
					// Loading is dismissed once the strip holds at least FEATURE_SIZE views and
					// either 8 or more views or 10 seconds have passed since startLoad.
					boolean ready = featureLayout.getChildCount() >= FEATURE_SIZE 
							&& (featureLayout.getChildCount() >= 8 || (startLoad > 0 && System.currentTimeMillis() - startLoad > 10000));
					if(ready
							&& Utils.isShownLoading()){
						goFinish = false;
						Utils.dismissLoading();
					}
				}
			});
		}
	}
	
	private synchronized void updateFeatureView(){
		LinearLayout featureLayout = (LinearLayout)findViewById(R.id.ias_content_layout_feature);
		// Rebuilds only when the strip has fewer views than picked codes, replacing all existing
		// views.
		if(featureLayout.getChildCount() < feature_themeCodes.size()){
			featureLayout.removeAllViews();
			// Caps the views at FEATURE_SIZE, or all picks in show-all mode; a null view does not
			// use up a slot, so the spare pick can fill it.
			int size = FEATURE_SIZE;
			if(FEATURE_SIZE < 0){
				size = feature_themeCodes.size();
			}
			for(String themeCode : feature_themeCodes){
				// -2 is passed for purchased themes and -1 otherwise.
				View feature = initFeature(main_activity, themeCode, GeneralProduct.mSQL.isPurchased(themeCode)?-2:-1);
				if(feature != null){
					featureLayout.addView(feature);
					if(--size == 0){
						break;
					}
				}
			}
		}
	}

	private synchronized void updateFeatureStatus() {
		LinearLayout featureLayout = (LinearLayout)findViewById(R.id.ias_content_layout_feature);
		for (int i = 0; i < featureLayout.getChildCount(); i++) {
			View v = featureLayout.getChildAt(i);
			// Each strip view carries its theme code in its content description; an empty one is
			// skipped.
			final String detail_id = v.getContentDescription().toString();
			if (detail_id.length() > 0) {
				final Button btn = (Button)v.findViewById(R.id.ias_feature_set_button);
				// Only still-enabled buttons of purchased themes are switched to owned, posted
				// through hr.
				if(btn != null && btn.isEnabled() && GeneralProduct.mSQL.isPurchased(detail_id)){
					hr.post(new Runnable() {
						@Override
						public void run() {
							btnOwned(btn);
						}
					});
				}
			}
		}
	}

	private synchronized void updateList() {
		hr.post(new Runnable() {
			@Override
			public void run() {
				updateListView();
			}
		});
	}

	private synchronized void updateListView() {
		// Adapter is null in banner and setting UIs, so nothing is built there.
		if (adapter != null) {
			final List<String> all_available = GeneralProduct.getAllSQLThemeWithImage();
			hr.post(new Runnable() {
				@Override
				public void run() {
					// Progress compares themes with all images to all available ones, e.g. "5/12
					// Loading..." then "12/12 Done", hidden 2 seconds after completion.
					int loadedCount = all_available.size();
					List<String> list = getAllAvailableListOrder(null);
					int totalCount = list.size();
					findViewById(R.id.ias_bottom_loading_progress).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.ias_bottom_loading_progress)).setText(loadedCount + "/" + totalCount +(loadedCount < totalCount?" Loading...":" Done"));
					if(loadedCount >= totalCount){
						hr.postDelayed(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.ias_bottom_loading_progress).setVisibility(View.GONE);
							}
						}, 2000);
					}
				}
			});
			// Rows are rebuilt only when a new code appears; removals alone do not trigger a
			// rebuild.
			boolean hasNew = false;
			for(String themeCode : all_available){
				if(!already_exist.contains(themeCode)){
					hasNew = true;
					break;
				}
			}
			if(hasNew){
				// toDelete starts as a copy and loses every code still present, so what remains
				// are vanished codes; new codes are appended, keeping older ones in place.
				List<String> toDelete = new ArrayList<String>();
				for(String string : already_exist){
					toDelete.add(string);
				}
				for(String themeCode : all_available){
					if(already_exist.contains(themeCode)){
						toDelete.remove(themeCode);
					}else{
						already_exist.add(themeCode);
					}
				}
				for(String delTheme : toDelete){
					already_exist.remove(delTheme);
				}
				list_datas.clear();
				Map<String,Object> map = null;
				int count = 0;
				// Codes are packed four per row map, e.g. 6 codes give two maps, the second with
				// only topset1 and topset2.
				if(UI_Type == UI_DEFAULT){//if tablet smart
					for (int i = 0; i < already_exist.size(); i++) {
						String themeCode = already_exist.get(i);
						if(map == null || count%4 == 0){
							map = new HashMap<String, Object>();
							list_datas.add(map);
						}
						map.put("topset"+(count%4+1), themeCode);
						count ++;
					}
				}else if(UI_GRID == UI_Type){//如果是两格格式
					for (int i = 0; i < already_exist.size(); i++) {
						String themeCode = already_exist.get(i);
						if(map == null || count%2 == 0){
							map = new HashMap<String, Object>();
							list_datas.add(map);
						}
						map.put("item"+(count%2+1), themeCode);
						count ++;
					}
					// An odd grid count gets an empty item2 so the last row still has both keys.
					if(count%2 == 1){
						map.put("item2", "");
					}
	    		}
				adapter.notifyDataSetChanged();
				// The first rebuild starts the 10-second timer if nothing else has.
				if(startLoad == 0){
					startLoad = System.currentTimeMillis();
				}
				if(Utils.isShownLoading() && already_exist.size() > 7 || (startLoad > 0 && System.currentTimeMillis() - startLoad > 10000)){
					Utils.dismissLoading();
				}
			}
		}
	}

	/**
	 * Static entry for other classes to refresh the live store screen; it does nothing when none
	 * is alive.
	 */
	public static void updateMainActivityView() {
		if(main_activity != null && !main_activity.isFinishing()){
			main_activity.updateUI();
		}
	}
}
