/*
 * Builds and runs the photo-editing screen as one RelativeLayout that stacks, bottom to top: a
 * photo canvas, a frame image, a sticker canvas, a full-size overlay, a cancel/rotate/ok top
 * banner, a five-tool bottom banner and an empty strip above it that tool lists are dropped into.
 * loadRes must run before initView, because initView lays out the sizes and bitmaps that loadRes
 * produces. Three touch listeners switch the static STATUS and Editor_Status codes, and each
 * switch first undoes whatever the current code says is open. Ok leads to a save screen whose own
 * listener saves, shares or returns to editing.
 */
package iec.photo.mytext;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import iec.sticker.PhotoPreference;
import iec.tools.Func;
import iec.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MainActivity creates this object; backToCover detaches its layout and clears
 * MainActivity.mAct.mView.
 */
public class MainView {

	Context context;

	/**
	 * Screen-level mode, static and so shared by every instance: 0 for normal editing, EDITORTEXT
	 * while text is typed, SAVESCREEN while the save row shows. The listeners read it to decide
	 * what Ok and Cancel do.
	 */
	static int STATUS = 0;
	static int COVER = 1;
	static int EDIT = 2;
	static int EDITORTEXT = 3;

	static int FULLSCREEN = 9;
	static int SAVESCREEN = 10;

	/**
	 * Which tool is open; only one value is held at a time. Each handler that opens a tool first
	 * calls changeOtherImageBitmap, which closes the tool this field names. A tool tapped while
	 * already open falls back to 0, giving toggle behaviour.
	 */
	static int Editor_Status = 0;
	static int Editor_Text = 1;
	static int Editor_Paint = 2;
	static int Editor_Frames = 3;
	static int Editor_Stickers = 4;
	static int Editor_TextSize = 5;
	static int Editor_TextBackground = 6;
	static int Editor_TextColor = 7;
	static int Editor_TextSticker = 8;
	static int Editor_WorldArt = 9;
	static int Editor_Art = 10;

	/**
	 * Full-screen list modes, outside 0..10 so they never equal a tool code. goToFullScreen maps
	 * the preceding code onto them: Editor_Frames to Editor_Frames_FullScreen, Editor_Stickers to
	 * Editor_Character_FullScreen, Editor_Paint to Editor_Stickers_FullScreen.
	 */
	static int Editor_Stickers_FullScreen = 22;
	static int Editor_Frames_FullScreen = 33;
	static int Editor_Character_FullScreen = 44;

	/**
	 * Scaled size of the down_banner asset, set in loadRes and 0 until then; every banner cell is
	 * banner_H tall, and the list layouts receive both values.
	 */
	int banner_W = 0;
	int banner_H = 0;
	/**
	 * View ids used as anchors for RelativeLayout ABOVE/BELOW rules, so each must stay unique
	 * among mainViewLayout's children; bottomBannerTextLayout_ID is given to the top banner's
	 * cancel/rotate/ok row.
	 */
	int topBannerLayout_ID = 11;
	int bottomBannerLayout_ID = 12;
	int bottomBannerTextLayout_ID = 13;
	int bottomTextLayout_ID = 14;

	/**
	 * Cell counts that divide MainActivity.WIDTH: with WIDTH 1080, top banner cells are 1080 / 3 =
	 * 360 px wide and bottom banner cells 1080 / 5 = 216 px.
	 */
	int up_banner_num = 3;
	int down_banner_A_num = 5;

	RelativeLayout mainViewLayout;
	PhotoCanvas pCanvas;
	DokuyiCanvas dCanvas;
	ImageView frameImageView;
	ImageView backImageView;

	RelativeLayout topBannerLayout;
	LinearLayout bottomBannerLayout;
	LinearLayout downBannerSelectFrameLayout;

	EnterTextLayout enterTextLayout;

	// save screen
	LinearLayout save_screen_Layout;
	ImageView save_screen_share_button;
	ImageView save_screen_save_button;
	ImageView save_screen_cancel_button;
	int save_screen_butoon_W = 0;
	int save_screen_butoon_H = 0;

	// saveTo
	String saveSDpath = "";

	/**
	 * Reset to true each time the save screen opens and set to false after the first save or
	 * share, so later presses on the same screen pass false along with the same saveSDpath.
	 */
	boolean isCanSaveToSdCard = true;

	// top_banner_icon
	int topBannerIconNum = 0;
	int top_banner_icon_W = 0;
	int top_banner_icon_H = 0;

	/**
	 * Ratio of screen width to a 540 px reference; asset sizes are multiplied by it, so on WIDTH
	 * 1080 a 540 x 100 bitmap lays out at 1080 x 200.
	 */
	float mScale;
	/**
	 * Shared decode options, rebuilt by every constructor: inSampleSize 2 halves each decoded
	 * dimension on screens 240 px wide or less, while 1 keeps full size.
	 */
	public static BitmapFactory.Options allOpts = null;

	/**
	 * Asset path prefixes and item counts handed to the list layouts; goToFullScreen picks one
	 * pair per mode, and the text sticker list gets textStickerPath with textStickerLength.
	 */
	String framePath = "drawable/category2/frame";
	int frameLength = 42;
	String dokuyiPath = "drawable/category3/character";
	int dokuyiLength = 56;
	String cacaPath = "drawable/category1/sticker";
	int cacaLength = 62;
	String textStickerPath = "drawable/textsticker/character";
	int textStickerLength = 81;
	String worldArtPath = "drawable/wordart/";
	int worldAtrLength = 138;

	// top_banner
	int top_banner_dokuyi_id = 0;
	int on_a_top_banner_dokuyi_id = 0;
	/**
	 * At most one full-screen list is kept: goToFullScreen and hideFullScreen call
	 * cleanImageViewBit and detach the old one before dropping the reference.
	 */
	FullScreenListLayout fatherFullScreenListLayout;

	/**
	 * Each list is nulled when its tool closes, so reopening builds a fresh one;
	 * textStickerListLayout and worldArtListLayout are reused if still set.
	 */
	TextTypeListLayout textSizeListLayout;
	TextBgListLayout textBgListLayout;
	TextColorListLayout textColorListLayout;
	TextStickerListLayout textStickerListLayout;
	WorldArtListLayout worldArtListLayout;
	LinearLayout textListLayout;

	/**
	 * Top banner background, built in loadRes from the same bitmap that sets banner_W and
	 * banner_H.
	 */
	Drawable down_banner = null;

	/**
	 * Set by the ad listener on load and cleared on close; here it is only logged, while the
	 * decision to show uses interstitial_ad.isLoaded().
	 */
	boolean isloadfinsh = false;

	/**
	 * Static and replaced by a new instance on each Ok press outside text entry. The save screen's
	 * cancel button reads it, and in this class the save screen opens only through that Ok path,
	 * so it is set by then.
	 */
	static InterstitialAd interstitial_ad;

	Bitmap cancel_button;

	Bitmap save_button;
	Bitmap share_button;

	LinearLayout editTopBannerLayout;

	/**
	 * Read from the preferences key isRemovedAd on each Ok press; when true, no ad is requested or
	 * shown.
	 */
	boolean isRemovedAd = false;
	boolean hasNetwork = false;

	/**
	 * Network state is sampled once here and only logged. loadRes runs first because initView
	 * sizes banners and buttons from its results. Afterwards the activity status is set to
	 * MEDITPHOTO and both static mode codes are reset to 0, since they outlive any earlier
	 * instance.
	 */
	public MainView(Context context) {
		this.context = context;
		this.hasNetwork = Func.isNetworkAvailable(context);
		loadRes();
		initView();
		MainActivity.MSTATUS = MainActivity.MEDITPHOTO;
		Editor_Status = 0;
		STATUS = 0;
	}

	public void setMainViewViewVisibility(int vis) {
		mainViewLayout.setVisibility(vis);
	}

	/**
	 * Children are added in drawing order, later ones on top: photo canvas, frame image, sticker
	 * canvas, overlay image, top banner, bottom banner, then the selection strip. pCanvas and
	 * dCanvas share one WIDTH x HEIGHT params object centred horizontally. The save row is only
	 * built here; goToSaveScreen attaches it.
	 */
	public void initView() {
		Func.DeBugSword("hasNetwork------------------" + hasNetwork);
		mainViewLayout = new RelativeLayout(context);
		mainViewLayout.setBackgroundColor(0xffffffff);

		pCanvas = new PhotoCanvas(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				MainActivity.WIDTH, MainActivity.HEIGHT);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mainViewLayout.addView(pCanvas, p);

		iniFrameImageView();

		dCanvas = new DokuyiCanvas(context);
		mainViewLayout.addView(dCanvas, p);

		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Full-size overlay kept transparent. Entering text gives it the blur_repeat background
		// and leaveEditText makes it transparent again, so it covers the photo only during text
		// entry.
		backImageView = new ImageView(context);
		mainViewLayout.addView(backImageView, pp);

		topBannerLayout = new RelativeLayout(context);
		topBannerLayout.setId(topBannerLayout_ID);
		RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(
				banner_W, banner_H);
		bp.addRule(RelativeLayout.ABOVE);
		topBannerLayout.setBackgroundDrawable(down_banner);
		mainViewLayout.addView(topBannerLayout, bp);
		// drawBottomBanner must run before drawDownBannerSelectFrameLayout, whose ABOVE rule
		// anchors to the bottom banner's id.
		drawEditTopBanner();
		drawBottomBanner();
		drawDownBannerSelectFrameLayout();
		drawSaveScreen();
	}

	/**
	 * Added right after pCanvas, so frames draw over the photo but under the sticker canvas added
	 * next; unlike the canvases, its params are not centred.
	 */
	public void iniFrameImageView() {
		frameImageView = new ImageView(context);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				MainActivity.WIDTH, MainActivity.HEIGHT);
		mainViewLayout.addView(frameImageView, p);
	}

	/**
	 * The three buttons are stored in fields because onTouchListener identifies taps by comparing
	 * the touched view with them. Each cell is WIDTH / up_banner_num wide and aligns its icon
	 * left, centre or right.
	 */
	public void drawEditTopBanner() {
		editTopBannerLayout = new LinearLayout(context);
		editTopBannerLayout.setGravity(Gravity.CENTER_VERTICAL);
		editTopBannerLayout.setId(bottomBannerTextLayout_ID);
		for (int i = 0; i < 3; i++) {
			LinearLayout Layout = new LinearLayout(context);
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				softiconback_Cancel = imageView;
				imageView.setImageResource(R.drawable.cancel_key);
				Layout.setGravity(Gravity.LEFT);
			} else if (i == 1) {
				softiconback_Rotate = imageView;
				imageView.setImageResource(R.drawable.rotare_key);
				Layout.setGravity(Gravity.CENTER);
			} else if (i == 2) {
				softiconback_Ok = imageView;
				imageView.setImageResource(R.drawable.ok_key);
				Layout.setGravity(Gravity.RIGHT);
			}

			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setOnTouchListener(onTouchListener);
			Layout.addView(imageView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			editTopBannerLayout.addView(Layout,
					new LinearLayout.LayoutParams(MainActivity.WIDTH
							/ up_banner_num, LayoutParams.WRAP_CONTENT));

		}

		topBannerLayout.addView(editTopBannerLayout);
	}

	/**
	 * Creates the bottom banner once but appends five cells on every call, so callers swapping its
	 * content must call removeAllViews first, as changeToBottomBanner does. Cells are WIDTH / 5
	 * wide and banner_H tall and send taps to onTouchListener_two_options; the fifth, the shop
	 * icon, falls into that listener's final else.
	 */
	public void drawBottomBanner() {
		if (bottomBannerLayout == null) {
			bottomBannerLayout = new LinearLayout(context);
			bottomBannerLayout.setId(bottomBannerLayout_ID);
			bottomBannerLayout.setGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
					banner_W, banner_H);
			p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mainViewLayout.addView(bottomBannerLayout, p);
		}
		for (int i = 0; i < down_banner_A_num; i++) {
			LinearLayout Layout = new LinearLayout(context);
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				softiconback_down_Enter_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_Enter = imageView;
				imageView.setImageResource(R.drawable.down_enter_imageview);
			} else if (i == 1) {
				softiconback_down_TextSticker_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_TextSticker = imageView;
				imageView.setImageResource(R.drawable.down_text_sticker_imageview);
			} else if (i == 2) {
				softiconback_down_WorldArt_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_WorldArt = imageView;
				imageView.setImageResource(R.drawable.down_worldart_imageview);
			} else if (i == 3) {
				softiconback_down_Art_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_Art = imageView;
				imageView.setImageResource(R.drawable.down_handwriting_imageview);
			} else if (i == 4) {
				softiconback_down_Shop_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_Shop = imageView;
				imageView.setImageResource(R.drawable.mainback_shop);
			}
			Layout.setGravity(Gravity.CENTER);
			Layout.setOrientation(LinearLayout.VERTICAL);
			Layout.setLayoutParams(new LinearLayout.LayoutParams(
					MainActivity.WIDTH / down_banner_A_num, banner_H));
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setOnTouchListener(onTouchListener_two_options);
			Layout.addView(imageView);

			bottomBannerLayout.addView(Layout);
		}
	}

	/**
	 * Empty strip just above the bottom banner; tool lists are added into it and
	 * changeOtherImageBitmap empties it. goToFullScreen anchors the full-screen list above this
	 * strip through bottomTextLayout_ID.
	 */
	public void drawDownBannerSelectFrameLayout() {
		downBannerSelectFrameLayout = new LinearLayout(context);
		downBannerSelectFrameLayout.setGravity(Gravity.CENTER);
		downBannerSelectFrameLayout.setId(bottomTextLayout_ID);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ABOVE, bottomBannerLayout_ID);
		mainViewLayout.addView(downBannerSelectFrameLayout, p);
	}

	ImageView text_Type_ImageView;
	LinearLayout text_Type_Layout;

	ImageView text_Background_ImageView;
	LinearLayout text_Background_Layout;

	ImageView text_Color_ImageView;
	LinearLayout text_Color_Layout;

	ImageView text_Shop_ImageView;
	LinearLayout text_Shop_Layout;

	/**
	 * Fills the bottom banner with four text-editing cells, WIDTH / 4 wide, after the text-entry
	 * branch has removed the five tool cells. Type, background and color taps open lists through
	 * addTextFrameLayout, and the fourth opens the shop. These cells use onTouchListener, not the
	 * bottom banner's usual listener.
	 */
	public void drawBottomEditTextBanner() {
		if (bottomBannerLayout == null) {
			bottomBannerLayout = new LinearLayout(context);
		}
		for (int i = 0; i < 4; i++) {
			LinearLayout Layout = new LinearLayout(context);
			Layout.setGravity(Gravity.CENTER);
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				text_Type_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				text_Type_ImageView = imageView;
				imageView.setImageResource(R.drawable.down_type_imageview);
			} else if (i == 1) {
				text_Background_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				text_Background_ImageView = imageView;
				imageView.setImageResource(R.drawable.down_bubble_imageview);
			} else if (i == 2) {
				text_Color_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				text_Color_ImageView = imageView;
				imageView.setImageResource(R.drawable.down_color_imageview);
			} else if (i == 3) {
				text_Shop_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				text_Shop_ImageView = imageView;
				imageView.setImageResource(R.drawable.mainback_shop);
			}
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setOnTouchListener(onTouchListener);
			Layout.addView(imageView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			bottomBannerLayout.addView(Layout, new LinearLayout.LayoutParams(
					MainActivity.WIDTH / 4, banner_H));
		}
	}

	ImageView softiconback_down_Role;
	LinearLayout softiconback_down_Role_Layout;

	ImageView softiconback_down_Frames;
	LinearLayout softiconback_down_Frames_Layout;

	ImageView softiconback_down_Sticker;
	LinearLayout softiconback_down_Sticker_Layout;

	ImageView softiconback_down_Text;
	LinearLayout softiconback_down_Text_Layout;

	ImageView softiconback_down_TextSticker;
	LinearLayout softiconback_down_TextSticker_Layout;

	ImageView softiconback_down_WorldArt;
	LinearLayout softiconback_down_WorldArt_Layout;

	ImageView softiconback_down_Art;
	LinearLayout softiconback_down_Art_Layout;

	ImageView softiconback_down_Enter;
	LinearLayout softiconback_down_Enter_Layout;

	ImageView softiconback_down_Shop;
	LinearLayout softiconback_down_Shop_Layout;

	ImageView softiconback_Ok;
	ImageView softiconback_Rotate;
	ImageView softiconback_Cancel;

	/**
	 * Builds a new three-cell row, each WIDTH / 3 wide, for frames, stickers and role, replacing
	 * any earlier row; the caller adds it to the selection strip. Its taps go to onTouchListener,
	 * whose branches open the matching full-screen list.
	 */
	public void drawTextBanner() {
		textListLayout = new LinearLayout(context);
		textListLayout.setGravity(Gravity.CENTER);
		for (int i = 0; i < 3; i++) {
			LinearLayout Layout = new LinearLayout(context);
			Layout.setGravity(Gravity.CENTER);
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				softiconback_down_Frames_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_Frames = imageView;
				imageView.setImageResource(R.drawable.down_frame_imageview);
			} else if (i == 1) {
				softiconback_down_Sticker_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_Sticker = imageView;
				imageView.setImageResource(R.drawable.down_sticker_imageview);
			} else if (i == 2) {
				softiconback_down_Role_Layout = Layout;
				Layout.setBackgroundResource(R.drawable.banner_bg_layout);
				softiconback_down_Role = imageView;
				imageView.setImageResource(R.drawable.down_role_imageview);
			}
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setOnTouchListener(onTouchListener);
			Layout.addView(imageView, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			textListLayout.addView(Layout, new LinearLayout.LayoutParams(
					MainActivity.WIDTH / 3, banner_H));
		}
	}

	/**
	 * Builds the save, share and cancel row without attaching it. All three buttons take the save
	 * button's scaled size, and a bottom padding of one button height keeps the row off the screen
	 * edge.
	 */
	public void drawSaveScreen() {
		save_screen_Layout = new LinearLayout(context);
		save_screen_Layout.setGravity(Gravity.CENTER);
		save_screen_Layout.setPadding(0, 0, 0, save_screen_butoon_H);
		int buttonNum = 3;
		for (int i = 0; i < buttonNum; i++) {
			LinearLayout Layout = new LinearLayout(context);
			Layout.setGravity(Gravity.CENTER);
			ImageView imageView = new ImageView(context);
			if (i == 0) {
				save_screen_save_button = imageView;
				imageView.setImageBitmap(save_button);
			} else if (i == 1) {
				save_screen_share_button = imageView;
				imageView.setImageBitmap(share_button);
			} else if (i == 2) {
				save_screen_cancel_button = imageView;
				imageView.setImageBitmap(cancel_button);
			}
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setOnTouchListener(onSaveScreenListener);
			Layout.addView(imageView, new LinearLayout.LayoutParams(
					save_screen_butoon_W, save_screen_butoon_H));
			save_screen_Layout.addView(Layout, new LinearLayout.LayoutParams(
					MainActivity.WIDTH / buttonNum, banner_H));
		}
	}

	/**
	 * Must run before the views are built. Asset bitmaps are measured and scaled by mScale: for
	 * WIDTH 720, mScale is 720 / 540 = 1.333, so a 540 px wide banner becomes 720 px. The share
	 * and cancel bitmaps are not measured and take the save button's size in drawSaveScreen.
	 */
	public void loadRes() {
		allOpts = new BitmapFactory.Options();
		if (MainActivity.WIDTH <= 240)
			allOpts.inSampleSize = 2;
		else
			allOpts.inSampleSize = 1;
		allOpts.inJustDecodeBounds = false;
		mScale = MainActivity.WIDTH / 540f;

		Bitmap bmp = Func.getBitmapByAssets(context, "drawable-hdpi/down_banner.png");
		banner_W = (int) (bmp.getWidth() * mScale);
		banner_H = (int) (bmp.getHeight() * mScale);
		down_banner = new BitmapDrawable(context.getResources(), bmp);

		save_button = Func.getBitmapByAssets(context, "drawable-hdpi/save_screen_save_button.png");
		save_screen_butoon_W = (int) (save_button.getWidth() * mScale);
		save_screen_butoon_H = (int) (save_button.getHeight() * mScale);

		share_button = Func.getBitmapByAssets(context, "drawable-hdpi/save_screen_share_button.png");
		cancel_button = Func.getBitmapByAssets(context, "drawable-hdpi/save_screen_edit_button.png");

		enterTextLayout = new EnterTextLayout();
	}

	/**
	 * Instant hide used by the save screen; GONE removes the banners from layout as well as from
	 * view.
	 */
	public void hideUpDownBanner() {
		topBannerLayout.setVisibility(View.GONE);
		bottomBannerLayout.setVisibility(View.GONE);

	}

	public void showUpDownBanner() {
		topBannerLayout.setVisibility(View.VISIBLE);
		bottomBannerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the top banner up by its own height in 300 ms. Fill-after holds the moved position
	 * until the end callback clears the animation and sets GONE, so the banner neither jumps back
	 * nor keeps its space.
	 */
	public void hideUpBanner() {
		TranslateAnimation animationj = new TranslateAnimation(0, 0, 0,
				-banner_H);
		animationj.setDuration(300);
		animationj.setFillAfter(true);
		animationj.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				topBannerLayout.setAnimation(null);
				topBannerLayout.setVisibility(View.GONE);
			}
		});
		topBannerLayout.startAnimation(animationj);
	}

	/**
	 * Same as hideUpBanner but downward and over 600 ms.
	 */
	public void hideDownBanner() {
		TranslateAnimation animationjj = new TranslateAnimation(0, 0, 0,
				banner_H);
		animationjj.setDuration(600);
		animationjj.setFillAfter(true);
		animationjj.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				bottomBannerLayout.setAnimation(null);
				bottomBannerLayout.setVisibility(View.GONE);
			}
		});
		bottomBannerLayout.startAnimation(animationjj);
	}

	/**
	 * Visibility is set at animation start, not at the end, so the banner is seen while it slides
	 * in from one height above; the end callback only clears the animation.
	 */
	public void showUpBanner() {
		TranslateAnimation animationj = new TranslateAnimation(0, 0, -banner_H,
				0);
		animationj.setDuration(300);
		animationj.setFillAfter(true);
		animationj.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				topBannerLayout.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				topBannerLayout.setAnimation(null);
			}
		});
		topBannerLayout.startAnimation(animationj);
	}

	/**
	 * Mirror of showUpBanner for the bottom banner, sliding up from one banner height below.
	 */
	public void showDownBanner() {
		TranslateAnimation animationjj = new TranslateAnimation(0, 0,
				banner_H, 0);
		animationjj.setDuration(300);
		animationjj.setFillAfter(true);
		animationjj.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {
				bottomBannerLayout.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				bottomBannerLayout.setAnimation(null);
			}
		});
		bottomBannerLayout.startAnimation(animationjj);
	}

	/**
	 * Undoes the text-entry branch. The entry is cancelled before its view is detached, the Enter
	 * icon is deselected, rotate returns and the overlay turns transparent. changeToBottomBanner
	 * then replaces the four text cells with the five tool cells, and isStopThread is set last.
	 */
	public void leaveEditText() {
		STATUS = 0;
		enterTextLayout.cancelEnter();
		mainViewLayout.removeView(enterTextLayout.getEnterTextLayout());
		softiconback_down_Enter.setSelected(false);
		softiconback_Rotate.setVisibility(View.VISIBLE);
		backImageView.setBackgroundColor(0x00000000);
		changeToBottomBanner();
		enterTextLayout.isStopThread = true;
	}

	/**
	 * Closes whatever tool Editor_Status names: it deselects the tool's icon and cell, empties the
	 * selection strip and nulls that tool's list, so the next open builds a new one. For example,
	 * with Editor_Status 7 the color icons are deselected and textColorListLayout becomes null.
	 * Editor_Status itself is left as it was, and callers reset it; with 0 only
	 * top_banner_dokuyi_id changes.
	 */
	public void changeOtherImageBitmap() {
		top_banner_dokuyi_id = 0;
		if (Editor_Status == Editor_Text) {
			softiconback_down_Text_Layout.setSelected(false);
			softiconback_down_Text.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textListLayout = null;
		} else if (Editor_Status == Editor_TextSize) {
			text_Type_Layout.setSelected(false);
			text_Type_ImageView.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textSizeListLayout = null;
		} else if (Editor_Status == Editor_TextBackground) {
			text_Background_Layout.setSelected(false);
			text_Background_ImageView.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textBgListLayout = null;
		} else if (Editor_Status == Editor_TextColor) {
			text_Color_Layout.setSelected(false);
			text_Color_ImageView.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textColorListLayout = null;
		} else if (Editor_Status == Editor_TextSticker) {
			softiconback_down_TextSticker_Layout.setSelected(false);
			softiconback_down_TextSticker.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textStickerListLayout = null;
		} else if (Editor_Status == Editor_WorldArt) {
			softiconback_down_WorldArt_Layout.setSelected(false);
			softiconback_down_WorldArt.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			worldArtListLayout = null;
		} else if ((Editor_Status == Editor_Art)
				|| (Editor_Status == Editor_Stickers_FullScreen)
				|| (Editor_Status == Editor_Frames_FullScreen)
				|| (Editor_Status == Editor_Character_FullScreen)) {
			if (Editor_Status == Editor_Stickers_FullScreen) {
				softiconback_down_Sticker_Layout.setSelected(false);
				softiconback_down_Sticker.setSelected(false);
			} else if (Editor_Status == Editor_Frames_FullScreen) {
				softiconback_down_Frames_Layout.setSelected(false);
				softiconback_down_Frames_Layout.setSelected(false);
			} else if (Editor_Status == Editor_Character_FullScreen) {
				softiconback_down_Role_Layout.setSelected(false);
				softiconback_down_Role.setSelected(false);
			}
			softiconback_down_Art_Layout.setSelected(false);
			softiconback_down_Art.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textListLayout = null;
		}

	}

	/**
	 * Same steps as changeOtherImageBitmap, followed by resetting Editor_Status to 0.
	 */
	public void changeOtherImageBitmapAndStatus() {
		top_banner_dokuyi_id = 0;
		if (Editor_Status == Editor_Text) {
			softiconback_down_Text_Layout.setSelected(false);
			softiconback_down_Text.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textListLayout = null;
		} else if (Editor_Status == Editor_TextSize) {
			text_Type_Layout.setSelected(false);
			text_Type_ImageView.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textSizeListLayout = null;
		} else if (Editor_Status == Editor_TextBackground) {
			text_Background_Layout.setSelected(false);
			text_Background_ImageView.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textBgListLayout = null;
		} else if (Editor_Status == Editor_TextColor) {
			text_Color_Layout.setSelected(false);
			text_Color_ImageView.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textColorListLayout = null;
		} else if (Editor_Status == Editor_TextSticker) {
			softiconback_down_TextSticker_Layout.setSelected(false);
			softiconback_down_TextSticker.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textStickerListLayout = null;
		} else if (Editor_Status == Editor_WorldArt) {
			softiconback_down_WorldArt_Layout.setSelected(false);
			softiconback_down_WorldArt.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			worldArtListLayout = null;
		} else if ((Editor_Status == Editor_Art)
				|| (Editor_Status == Editor_Stickers_FullScreen)
				|| (Editor_Status == Editor_Frames_FullScreen)
				|| (Editor_Status == Editor_Character_FullScreen)) {
			if (Editor_Status == Editor_Stickers_FullScreen) {
				softiconback_down_Sticker_Layout.setSelected(false);
				softiconback_down_Sticker.setSelected(false);
			} else if (Editor_Status == Editor_Frames_FullScreen) {
				softiconback_down_Frames_Layout.setSelected(false);
				softiconback_down_Frames_Layout.setSelected(false);
			} else if (Editor_Status == Editor_Character_FullScreen) {
				softiconback_down_Role_Layout.setSelected(false);
				softiconback_down_Role.setSelected(false);
			}
			softiconback_down_Art_Layout.setSelected(false);
			softiconback_down_Art.setSelected(false);
			downBannerSelectFrameLayout.removeAllViews();
			textListLayout = null;
		}
		Editor_Status = 0;
	}

	/**
	 * The caller must first set Editor_Status to Editor_Frames, Editor_Stickers or Editor_Paint.
	 * That code picks the asset path, item count and category index (0, 2 or 1) and is replaced by
	 * the matching full-screen code. Any text sticker list and earlier full-screen list are
	 * removed first; the new list then goes between the top banner and the selection strip.
	 */
	public void goToFullScreen() {
		String path = "";
		int length = 0;
		int cateIndex = 0;
		if (Editor_Status == Editor_Frames) {
			Editor_Status = Editor_Frames_FullScreen;
			path = framePath;
			length = frameLength;
			cateIndex = 0;
		} else if (Editor_Status == Editor_Stickers) {
			Editor_Status = Editor_Character_FullScreen;
			path = dokuyiPath;
			length = dokuyiLength;
			cateIndex = 2;
		} else if (Editor_Status == Editor_Paint) {
			Editor_Status = Editor_Stickers_FullScreen;
			path = cacaPath;
			length = cacaLength;
			cateIndex = 1;
		}
		top_banner_dokuyi_id = 0;
		on_a_top_banner_dokuyi_id = 0;
		if (textStickerListLayout != null) {
			if (textStickerListLayout.getFrameBackLayout().getParent() != null) {
				downBannerSelectFrameLayout.removeView(textStickerListLayout
						.getFrameBackLayout());
			}
		}
		textStickerListLayout = null;

		if (fatherFullScreenListLayout != null) {
			fatherFullScreenListLayout.cleanImageViewBit();
			if (fatherFullScreenListLayout.getFullScreenRelativeLayout()
					.getParent() != null) {
				mainViewLayout.removeView(fatherFullScreenListLayout
						.getFullScreenRelativeLayout());
			}
		}
		fatherFullScreenListLayout = null;
		fatherFullScreenListLayout = new FullScreenListLayout(context, path,
				length, cateIndex);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		p.addRule(RelativeLayout.ABOVE, bottomTextLayout_ID);
		p.addRule(RelativeLayout.BELOW, topBannerLayout_ID);
		mainViewLayout.addView(
				fatherFullScreenListLayout.getFullScreenRelativeLayout(), p);
		// The banners are collapsed by re-adding them with height 0, which gives the list their
		// space; the height checks skip this when a banner already has height 0. Re-adding also
		// moves each banner to the end of the child list, drawn above the rest.
		if (bottomBannerLayout.getHeight() != 0) {
			mainViewLayout.removeView(bottomBannerLayout);
			RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
					banner_W, 0);
			p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mainViewLayout.addView(bottomBannerLayout, p1);
		}
		if (topBannerLayout.getHeight() != 0) {
			mainViewLayout.removeView(topBannerLayout);
			RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
					banner_W, 0);
			p2.addRule(RelativeLayout.ABOVE);
			mainViewLayout.addView(topBannerLayout, p2);
		}
	}

	/**
	 * Deselects the icon of the active full-screen mode; with b true it also closes the list
	 * through hideFullScreen. Tool switches pass false so the list stays for goToFullScreen to
	 * replace. Other modes are left alone.
	 */
	public void setFullScreenBottomSelectFalse(boolean b) {
		if (Editor_Status == Editor_Stickers_FullScreen) {
			softiconback_down_Sticker_Layout.setSelected(false);
			softiconback_down_Sticker.setSelected(false);
			if (b)
				hideFullScreen();
		} else if (Editor_Status == Editor_Frames_FullScreen) {
			softiconback_down_Frames_Layout.setSelected(false);
			softiconback_down_Frames.setSelected(false);
			if (b)
				hideFullScreen();
		} else if (Editor_Status == Editor_Character_FullScreen) {
			softiconback_down_Role_Layout.setSelected(false);
			softiconback_down_Role.setSelected(false);
			if (b)
				hideFullScreen();
		}
	}

	/**
	 * Puts both banners back at banner_H height, then calls changeOtherImageBitmap while
	 * Editor_Status still names the open mode; only after that is the code reset to 0, or the
	 * mode's icon and list would stay. Re-adding does not change visibility, so banners hidden by
	 * the save screen stay hidden. Finally the text sticker, word art and full-screen lists are
	 * dropped.
	 */
	public void hideFullScreen() {
		mainViewLayout.removeView(bottomBannerLayout);
		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				banner_W, banner_H);
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainViewLayout.addView(bottomBannerLayout, p1);

		mainViewLayout.removeView(topBannerLayout);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				banner_W, banner_H);
		p2.addRule(RelativeLayout.ABOVE);
		mainViewLayout.addView(topBannerLayout, p2);
		changeOtherImageBitmap();
		Editor_Status = 0;

		top_banner_dokuyi_id = 0;
		on_a_top_banner_dokuyi_id = 0;
		// The cancel/rotate/ok row is reattached only when detached, since adding a view that
		// already has a parent throws.
		if (editTopBannerLayout.getParent() == null) {
			topBannerLayout.addView(editTopBannerLayout);
		}
		if (textStickerListLayout != null) {
			if (textStickerListLayout.getFrameBackLayout().getParent() != null) {
				downBannerSelectFrameLayout.removeView(textStickerListLayout
						.getFrameBackLayout());
			}
		}
		textStickerListLayout = null;

		if (worldArtListLayout != null) {
			if (worldArtListLayout.getFrameBackLayout().getParent() != null) {
				downBannerSelectFrameLayout.removeView(worldArtListLayout
						.getFrameBackLayout());
			}
		}
		worldArtListLayout = null;

		if (fatherFullScreenListLayout != null) {
			fatherFullScreenListLayout.cleanImageViewBit();
			if (fatherFullScreenListLayout.getFullScreenRelativeLayout()
					.getParent() != null) {
				mainViewLayout.removeView(fatherFullScreenListLayout
						.getFullScreenRelativeLayout());
			}
		}

		fatherFullScreenListLayout = null;
	}

	/**
	 * Opens the list for status 1 (type), 2 (background) or 3 (color) in the selection strip at
	 * the given size; any other value does nothing. Callers close the previous list first through
	 * changeOtherImageBitmap.
	 */
	public void addTextFrameLayout(int status, int w, int h) {
		if (status == 1) {
			textSizeListLayout = new TextTypeListLayout(context, w, h);
			downBannerSelectFrameLayout.addView(textSizeListLayout
					.getRelativeLayout());
		} else if (status == 2) {
			textBgListLayout = new TextBgListLayout(context, w, h);
			downBannerSelectFrameLayout.addView(textBgListLayout
					.getRelativeLayout());
		} else if (status == 3) {
			textColorListLayout = new TextColorListLayout(context, w, h);
			downBannerSelectFrameLayout.addView(textColorListLayout
					.getRelativeLayout());
		}
	}

	/**
	 * Closes the open tool, then rebuilds the five tool cells; removeAllViews is needed because
	 * drawBottomBanner appends.
	 */
	public void changeToBottomBanner() {
		changeOtherImageBitmap();
		Editor_Status = 0;
		bottomBannerLayout.removeAllViews();
		drawBottomBanner();
	}

	/**
	 * Confirms leaving the editor. On OK the whole view slides down by the screen height over 500
	 * ms. The photo selection layout is added at animation start, so it is already in place under
	 * the departing view. At the end the view is emptied, both canvases are dropped, the view
	 * leaves mainLayout and mAct.mView is cleared. The dialog cannot be dismissed without
	 * choosing.
	 */
	public void backToCover() {
		new AlertDialog.Builder(context)
				.setMessage(R.string.exit_edit)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								MainActivity.MSTATUS = MainActivity.MSELECTPHOTO;
								TranslateAnimation animationj = new TranslateAnimation(
										0, 0, 0, MainActivity.HEIGHT);
								animationj.setDuration(500);
								animationj.setFillAfter(true);
								animationj
										.setAnimationListener(new AnimationListener() {
											public void onAnimationStart(
													Animation animation) {
												MainActivity.mAct
														.addSelectPhotoLayout();
											}

											public void onAnimationRepeat(
													Animation animation) {
											}

											public void onAnimationEnd(
													Animation animation) {
												MainActivity.mAct.actionBar
														.show();
												mainViewLayout
														.setAnimation(null);
												mainViewLayout
														.removeAllViews();
												dCanvas = null;
												pCanvas = null;
												MainActivity.mAct.mainLayout
														.removeView(mainViewLayout);
												MainActivity.mAct.mView = null;
											}
										});
								mainViewLayout.startAnimation(animationj);
							}
						})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(false).show();
	}

	/**
	 * Hides both banners, attaches the save row at the bottom and scales its buttons in one after
	 * another, each starting 200 ms after the previous. The file path is fixed here from
	 * PhotoPreference's directory and name parts plus a yyyyMMdd_HHmmss timestamp and .jpg, so
	 * every save and share from this screen uses one name. Any open tool is closed and STATUS
	 * becomes SAVESCREEN.
	 */
	public void goToSaveScreen() {
		Func.DeBugSword("1--------------------------STATUS" + STATUS);
		hideUpDownBanner();
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainViewLayout.addView(save_screen_Layout, p);
		// Each button grows from its own centre.
		ScaleAnimation saveButtonAnimation = new ScaleAnimation(0f, 1.0f, 0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		saveButtonAnimation.setDuration(200);
		saveButtonAnimation.setFillAfter(true);
		save_screen_save_button.setAnimation(saveButtonAnimation);
		saveButtonAnimation.start();
		ScaleAnimation shareButtonAnimation = new ScaleAnimation(0f, 1.0f, 0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		shareButtonAnimation.setDuration(200);
		shareButtonAnimation.setFillAfter(true);
		shareButtonAnimation.setStartOffset(200);
		save_screen_share_button.setAnimation(shareButtonAnimation);
		shareButtonAnimation.start();
		ScaleAnimation cancelButtonAnimation = new ScaleAnimation(0f, 1.0f, 0f,
				1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		cancelButtonAnimation.setDuration(200);
		cancelButtonAnimation.setFillAfter(true);
		cancelButtonAnimation.setStartOffset(400);
		save_screen_cancel_button.setAnimation(cancelButtonAnimation);
		cancelButtonAnimation.start();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String time = sDateFormat.format(new Date());
		saveSDpath = PhotoPreference.sdImgPath + PhotoPreference.sdImgNamePath
				+ time + ".jpg";
		isCanSaveToSdCard = true;
		changeOtherImageBitmap();
		Editor_Status = 0;
		STATUS = SAVESCREEN;
	}

	/**
	 * Shared by the top banner, the text-edit cells and the frames/stickers/role row. A press
	 * shrinks the view to 80% about its centre and holds it there; a release runs the action and
	 * then grows the view back. Returning true for every event keeps the gesture, so ACTION_UP
	 * reaches this listener.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {
		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f,
						0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				animation.setFillAfter(true);
				v.startAnimation(animation);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f,
						0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				animation.setFillAfter(true);
				animation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						v.setAnimation(null);
					}
				});

				// Every button except rotate clears the sticker selection; rotate needs the
				// focused item kept so it knows what to turn.
				if (!v.equals(softiconback_Rotate)) {
					dCanvas.dokuyiList.itemID = -1;
					DokuyiCanvas.EDTIDFOCUS = DokuyiCanvas.NOTHING;
				}
				if (v.equals(softiconback_Ok)) {
					// In text entry, Ok turns the typed text into a sticker. cancelEnter runs now
					// and the capture 100 ms later through postDelayed. copy() gives the sticker
					// its own ARGB_8888 bitmap, loaded as type 3 at 0,0, and then text entry is
					// left.
					if (STATUS == EDITORTEXT) {
						enterTextLayout.cancelEnter();
						MainActivity.mAct.hr.postDelayed(new Runnable() {
							public void run() {
								Bitmap textBitmap = enterTextLayout
										.getEditorViewBitmap().copy(
												Bitmap.Config.ARGB_8888, false);
								dCanvas.loadSticker(textBitmap, 3, 0, 0);
								leaveEditText();
								changeToBottomBanner();
							}
						}, 100);
					} else {
						// Outside text entry, Ok opens the save screen. A new interstitial is made
						// on every press and loaded only when ads have not been removed; the save
						// screen's cancel button shows it later.
						isRemovedAd = Func.getPrefer(MainActivity.mAct)
								.getBoolean("isRemovedAd", false);
						Func.DeBugSword("isRemovedAd-----------------"
								+ isRemovedAd);
						interstitial_ad = new InterstitialAd(MainActivity.mAct);
						interstitial_ad
								.setAdUnitId(MainActivity.mAct
										.getString(R.string.admob_fullscreen_id));
						Func.DeBugSword("isloadfinsh-----begin------>"
								+ isloadfinsh);
						interstitial_ad.setAdListener(new AdListener() {
							@Override
							public void onAdClosed() {
								Func.DeBugSword("onAdClosed----------->");
								isloadfinsh = false;
								super.onAdClosed();
							}

							@Override
							public void onAdFailedToLoad(int errorCode) {
								Func.DeBugSword("onAdFailedToLoad----------->");
								super.onAdFailedToLoad(errorCode);
							}

							@Override
							public void onAdLeftApplication() {
								super.onAdLeftApplication();
							}

							@Override
							public void onAdLoaded() {
								Func.DeBugSword("onAdLoaded----------->");
								isloadfinsh = true;
								super.onAdLoaded();
							}

							@Override
							public void onAdOpened() {
								Func.DeBugSword("onAdOpened----------->");
								super.onAdOpened();
							}
						});
						if (!isRemovedAd) {
							Func.DeBugSword("loading interstitial_ad-------------");
							interstitial_ad.loadAd(new AdRequest.Builder()
									.build());
						}
						// goToSaveScreen already sets Editor_Status to 0, so hideFullScreen
						// afterwards only restores the banner layout and drops any lists.
						goToSaveScreen();
						hideFullScreen();
					}
				} else if (v.equals(softiconback_Cancel)) {
					// Cancel leaves text entry without adding a sticker. Otherwise it shows the
					// leave dialog, and because show() returns at once, hideFullScreen runs
					// whatever the answer.
					if (STATUS == EDITORTEXT) {
						leaveEditText();
					} else {
						backToCover();
						hideFullScreen();
					}
				} else if (v.equals(softiconback_Rotate)) {
					// Turns the photo or the focused sticker by 90 degrees. Values wrap only above
					// 360: 270 + 90 gives 360, and 360 + 90 = 450 becomes 90. A sticker turns only
					// when itemID is 0 or more.
					if (DokuyiCanvas.EDTIDFOCUS == DokuyiCanvas.EDTIDPHOTO) {
						pCanvas.lovePhoto_Rotate = pCanvas.lovePhoto_Rotate + 90;
						if (pCanvas.lovePhoto_Rotate > 360) {
							pCanvas.lovePhoto_Rotate = pCanvas.lovePhoto_Rotate - 360;
						}
					} else if (DokuyiCanvas.EDTIDFOCUS == DokuyiCanvas.EDTIDSTICKER) {
						if (dCanvas.dokuyiList.itemID > -1) {
							dCanvas.dokuyiList.list.get(dCanvas.dokuyiList.itemID).rotate = dCanvas.dokuyiList.list
								.get(dCanvas.dokuyiList.itemID).rotate + 90f;
							if (dCanvas.dokuyiList.list.get(dCanvas.dokuyiList.itemID).rotate > 360f) {
								dCanvas.dokuyiList.list.get(dCanvas.dokuyiList.itemID).rotate = dCanvas.dokuyiList.list
									.get(dCanvas.dokuyiList.itemID).rotate - 360f;
							}
						}
					}
				} else if (v.equals(softiconback_down_Text)) {
					// Closes any full-screen list before swapping back to the five tool cells.
					if ((Editor_Status == Editor_Frames_FullScreen)
							|| (Editor_Status == Editor_Character_FullScreen)
							|| (Editor_Status == Editor_Stickers_FullScreen)) {
						hideFullScreen();
					}
					changeToBottomBanner();
				} else if (v.equals(softiconback_down_Sticker)) {
					// Tapping the open full-screen tool closes it. Otherwise the previous
					// full-screen icon is deselected without closing its list, and this icon is
					// selected. Editor_Paint is then set for goToFullScreen, which maps it to
					// Editor_Stickers_FullScreen and replaces the old list.
					if (Editor_Status == Editor_Stickers_FullScreen) {
						hideFullScreen();
					} else {
						setFullScreenBottomSelectFalse(false);
						softiconback_down_Sticker_Layout.setSelected(true);
						softiconback_down_Sticker.setSelected(true);
						Editor_Status = Editor_Paint;
						goToFullScreen();
					}
				} else if (v.equals(softiconback_down_Frames)) {
					// Same toggle for frames: Editor_Frames maps to Editor_Frames_FullScreen.
					if (Editor_Status == Editor_Frames_FullScreen) {
						hideFullScreen();
					} else {
						setFullScreenBottomSelectFalse(false);
						softiconback_down_Frames_Layout.setSelected(true);
						softiconback_down_Frames.setSelected(true);
						Editor_Status = Editor_Frames;
						goToFullScreen();
					}
				} else if (v.equals(softiconback_down_Role)) {
					// Same toggle for role: Editor_Stickers maps to Editor_Character_FullScreen.
					if (Editor_Status == Editor_Character_FullScreen) {
						hideFullScreen();
					} else {
						setFullScreenBottomSelectFalse(false);
						softiconback_down_Role_Layout.setSelected(true);
						softiconback_down_Role.setSelected(true);
						Editor_Status = Editor_Stickers;
						goToFullScreen();
					}
				} else if (v.equals(text_Type_ImageView)) {
					// changeOtherImageBitmap closes the open list but keeps Editor_Status. The
					// check below can then tell a second tap on the same tool, which toggles to 0,
					// from a switch, which opens this tool's list; background and color work the
					// same way.
					changeOtherImageBitmap();
					if (Editor_Status != Editor_TextSize) {
						Editor_Status = Editor_TextSize;
						text_Type_Layout.setSelected(true);
						text_Type_ImageView.setSelected(true);
						addTextFrameLayout(1, banner_W, banner_H);
					} else {
						Editor_Status = 0;
					}
				} else if (v.equals(text_Background_ImageView)) {
					changeOtherImageBitmap();
					if (Editor_Status != Editor_TextBackground) {
						Editor_Status = Editor_TextBackground;
						text_Background_Layout.setSelected(true);
						text_Background_ImageView.setSelected(true);
						addTextFrameLayout(2, banner_W, banner_H);
					} else {
						Editor_Status = 0;
					}
				} else if (v.equals(text_Color_ImageView)) {
					changeOtherImageBitmap();
					if (Editor_Status != Editor_TextColor) {
						Editor_Status = Editor_TextColor;
						text_Color_Layout.setSelected(true);
						text_Color_ImageView.setSelected(true);
						addTextFrameLayout(3, banner_W, banner_H);
					} else {
						Editor_Status = 0;
					}
				} else if (v.equals(text_Shop_ImageView)) {
					MainActivity.mAct.goToIASShop();
				}

				// The grow-back starts only after the tapped button's action has run.
				v.startAnimation(animation);
			}
			return true;
		}
	};

	/**
	 * Listener for the five bottom banner tools. It has the same press and release scaling as
	 * onTouchListener but clears the sticker selection on every release.
	 */
	OnTouchListener onTouchListener_two_options = new OnTouchListener() {

		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f,
						0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				animation.setFillAfter(true);
				v.startAnimation(animation);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f,
						0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				animation.setFillAfter(true);
				dCanvas.dokuyiList.itemID = -1;
				DokuyiCanvas.EDTIDFOCUS = DokuyiCanvas.NOTHING;

				// Enter starts text entry: any full-screen list and open tool are closed and
				// STATUS becomes EDITORTEXT. The entry view is inserted at index childCount - 2,
				// so the last two children stay drawn over it, and it is sized between the two
				// banners. The overlay gets its blur background, rotate is hidden and the bottom
				// banner switches to the four text-edit cells.
				if (v.equals(softiconback_down_Enter)) {
					setFullScreenBottomSelectFalse(true);
					changeOtherImageBitmap();
					STATUS = EDITORTEXT;
					Editor_Status = 0;
					RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					p.addRule(RelativeLayout.BELOW, topBannerLayout_ID);
					p.addRule(RelativeLayout.ABOVE, bottomBannerLayout_ID);
					backImageView
							.setBackgroundResource(R.drawable.blur_repeat);
					mainViewLayout
							.addView(
									enterTextLayout
											.addEnterView(MainActivity.mAct),
									mainViewLayout.getChildCount() - 2, p);
					softiconback_down_Enter.setSelected(true);
					softiconback_Rotate.setVisibility(View.GONE);
					bottomBannerLayout.removeAllViews();
					drawBottomEditTextBanner();
				} else if (v.equals(softiconback_down_TextSticker)) {
					// setFullScreenBottomSelectFalse(true) closes a full-screen list and resets
					// the code to 0, and changeOtherImageBitmap closes an open tool list. If text
					// stickers were already open, their list was just nulled and the else branch
					// toggles the code to 0. Otherwise the list is built if needed and added to
					// the strip.
					setFullScreenBottomSelectFalse(true);
					changeOtherImageBitmap();
					if (Editor_Status != Editor_TextSticker) {
						softiconback_down_TextSticker_Layout.setSelected(true);
						softiconback_down_TextSticker.setSelected(true);
						if (textStickerListLayout == null) {
							textStickerListLayout = new TextStickerListLayout(
									context, textStickerPath, banner_W,
									banner_H, textStickerLength);
						}
						downBannerSelectFrameLayout
								.addView(textStickerListLayout
										.getFrameBackLayout());
						Editor_Status = Editor_TextSticker;
					} else {
						Editor_Status = 0;
					}
				} else if (v.equals(softiconback_down_WorldArt)) {
					// Same toggle for word art, whose list gets worldArtPath and the banner size.
					setFullScreenBottomSelectFalse(true);
					changeOtherImageBitmap();
					if (Editor_Status != Editor_WorldArt) {
						softiconback_down_WorldArt_Layout.setSelected(true);
						softiconback_down_WorldArt.setSelected(true);
						if (worldArtListLayout == null) {
							worldArtListLayout = new WorldArtListLayout(
									context, worldArtPath, banner_W, banner_H);
						}
						downBannerSelectFrameLayout
								.addView(worldArtListLayout
										.getFrameBackLayout());
						Editor_Status = Editor_WorldArt;
					} else {
						Editor_Status = 0;
					}
				} else if (v.equals(softiconback_down_Art)) {
					// The Art row toggles on whether textListLayout exists rather than on
					// Editor_Status. When closed, the frames/stickers/role row is built into the
					// strip under Editor_Art. When open, hideFullScreen runs with the code still
					// set: it empties the strip, nulls textListLayout and closes any full-screen
					// list opened from the row.
					if (textListLayout == null) {
						changeOtherImageBitmap();
						Editor_Status = Editor_Art;
						softiconback_down_Art_Layout.setSelected(true);
						softiconback_down_Art.setSelected(true);
						drawTextBanner();
						downBannerSelectFrameLayout.addView(textListLayout);
					} else {
						hideFullScreen();
					}
				} else {
					MainActivity.mAct.goToIASShop();
				}

				animation.setAnimationListener(new AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {

					}

					public void onAnimationEnd(Animation animation) {
						v.setAnimation(null);
					}

				});
				v.startAnimation(animation);
			}
			return true;
		}
	};

	/**
	 * Listener for the save row's three buttons, with the same press and release scaling as the
	 * other listeners.
	 */
	OnTouchListener onSaveScreenListener = new OnTouchListener() {

		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				ScaleAnimation animation = new ScaleAnimation(1.0f, 0.8f, 1.0f,
						0.8f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				animation.setFillAfter(true);
				v.startAnimation(animation);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				final ScaleAnimation animation = new ScaleAnimation(0.8f, 1.0f,
						0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setDuration(100);
				animation.setFillAfter(true);

				// Capture rectangle: by default the whole editor view centred in mainLayout; when
				// pCanvas.isRect is false, a WIDTH x WIDTH square centred there. For mainLayout
				// 1080 x 1920 and WIDTH 1080, the square starts at x = 0, y = (1920 - 1080) / 2 =
				// 420.
				int w = mainViewLayout.getWidth();
				int h = mainViewLayout.getHeight();
				int x = (MainActivity.mAct.mainLayout.getWidth() - w) / 2;
				int y = (MainActivity.mAct.mainLayout.getHeight() - h) / 2;
				if (!pCanvas.isRect) {
					w = MainActivity.WIDTH;
					h = MainActivity.WIDTH;
					x = (MainActivity.mAct.mainLayout.getWidth() - w) / 2;
					y = (MainActivity.mAct.mainLayout.getHeight() - h) / 2;
				}
				// The save row is GONE while mainViewLayout is passed for capture and comes back
				// afterwards; isCanSaveToSdCard then turns false for later presses on this screen.
				if (v.equals(save_screen_save_button)) {
					save_screen_Layout.setVisibility(View.GONE);
					PhotoPreference.getViewBitmapAndSaveToSDCard(
							MainActivity.mAct, mainViewLayout, x, y, w, h,
							saveSDpath, isCanSaveToSdCard);
					mainViewLayout.setDrawingCacheEnabled(false);
					isCanSaveToSdCard = false;
					save_screen_Layout.setVisibility(View.VISIBLE);
				} else if (v.equals(save_screen_share_button)) {
					save_screen_Layout.setVisibility(View.GONE);
					PhotoPreference.getViewBitmapAndShare(MainActivity.mAct,
							mainViewLayout, MainActivity.mAct.hr, x, y, w, h,
							R.string.share_tip, saveSDpath, isCanSaveToSdCard);
					mainViewLayout.setDrawingCacheEnabled(false);

					// The loading indicator is dismissed after a fixed 2000 ms through a posted
					// runnable.
					Utils.showLoading(MainActivity.mAct);
					MainActivity.mAct.hr.postDelayed(new Runnable() {
						public void run() {
							Utils.dismissLoading();
						}
					}, 2000);
					isCanSaveToSdCard = false;
					save_screen_Layout.setVisibility(View.VISIBLE);
				} else if (v.equals(save_screen_cancel_button)) {
					// Cancel returns to editing: the row is detached, the banners are shown and
					// STATUS is reset. The interstitial requested on the Ok press is shown only if
					// it has finished loading; otherwise only the flag is logged.
					mainViewLayout.removeView(save_screen_Layout);
					showUpDownBanner();
					STATUS = 0;
					if (!isRemovedAd) {
						Func.DeBugSword("mark before ad--------------------");
						if (interstitial_ad.isLoaded()) {
							interstitial_ad.show();
						} else {
							Func.DeBugSword("isloadfinsh----------->"
									+ isloadfinsh);
						}
					}

				}

				v.startAnimation(animation);
			}
			return true;
		}
	};

}
