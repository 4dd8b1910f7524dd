/*
 * Builds a vertical text-entry panel: a font-size seek bar row on top, then a framed area where a
 * scaled frame image sits behind a centered, borderless EditText. Tapping the frame focuses the
 * field, forces the soft keyboard open, clears the hint and sets MainView.Editor_Status to 0. A
 * polling thread steps the seek bar once per 100 ms while downState is non-zero and has been held
 * over 500 ms, and it posts each step to the main handler; it runs until isStopThread is true.
 * getEditorViewBitmap captures the frame and text as a bitmap, and cancelEnter hides the keyboard.
 * addEnterView must run before the other methods, since it creates every view they touch.
 */
package iec.photo.mytext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import iec.tools.Func;

public class EnterTextLayout {
	LinearLayout linearLayout;

	RelativeLayout enterTextLayout;
	ImageView bgImageView;
	/** 输入框 */
	EditText enterTextView;
	/** 背景框 */
	Drawable enter_text_frame = null;

	/**
	 * Seek bar range in sp: progress 0..46 maps to sizes 14..60.
	 */
	int minSize = 14;
	int maxSize = 60;
	/**
	 * Read by the repeat thread: downMil is when the press began, downState the signed step added
	 * per tick, where 0 means no repeat.
	 */
	long downMil = 0;
	byte downState = 0;
	/**
	 * The repeat thread loops until this becomes true.
	 */
	boolean isStopThread = false;

	@SuppressWarnings("deprecation")
	public LinearLayout addEnterView(final Context context) {

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		RelativeLayout whiteFrameLayout = new RelativeLayout(context);
		whiteFrameLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		// The size row is added before the frame, so in the vertical layout it sits above it.
		addViewToMainTextSize(context, linearLayout);

		enterTextLayout = new RelativeLayout(context);
		Bitmap frame = BitmapFactory.decodeStream(Func.getInputStreamByAssets(
				context, TextBgListLayout.path + "006.png"));
		// Scales the frame by the view scale times 1.35; e.g. a 200 px wide frame at scale 1.0
		// becomes (int)(200 * 1.0 * 1.35) = 270 px.
		frame = Bitmap.createScaledBitmap(frame,
				(int) (frame.getWidth() * MainActivity.mAct.mView.mScale * 1.35f),
				(int) (frame.getHeight() * MainActivity.mAct.mView.mScale * 1.35f), false);

		bgImageView = new ImageView(context);
		bgImageView.setScaleType(ScaleType.CENTER_INSIDE);
		bgImageView.setImageBitmap(frame);
		// Keeps the frame's full scaled height even when the layout would squeeze the image.
		bgImageView.setMinimumHeight(frame.getHeight());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		enterTextLayout.addView(bgImageView, params);

		enterTextView = new EditText(context);
		// With no background of its own, only the frame bitmap shows behind the text.
		enterTextView.setBackgroundDrawable(null);
		enterTextView.setTextColor(Color.BLACK);
		enterTextView.setGravity(Gravity.CENTER);
		enterTextView.setHint(R.string.prees_to_type);
		// 22 sp matches the seek bar's starting size, so the label and the text agree before any
		// change.
		enterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				TextTypeListLayout.typeFacePath[0]);
		enterTextView.setTypeface(typeface);

		// 点击后弹出键盘并清除提示文字
		enterTextLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field is focused first so that the forced keyboard opens for it.
				enterTextView.requestFocus();
				InputMethodManager im = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(enterTextView,
						InputMethodManager.SHOW_FORCED);
				MainActivity.mAct.mView.changeOtherImageBitmap();
				MainView.Editor_Status = 0;
				enterTextView.setHint("");
			}
		});
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		enterTextLayout.addView(enterTextView, params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);

		whiteFrameLayout.addView(enterTextLayout, params2);

		ImageView imageView = new ImageView(context);
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				enterTextView.requestFocus();
				InputMethodManager im = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(enterTextView,
						InputMethodManager.SHOW_FORCED);
				MainActivity.mAct.mView.changeOtherImageBitmap();
				MainView.Editor_Status = 0;
				enterTextView.setHint("");
				enterTextLayout.removeView(v);
			}
		});
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, MainActivity.WIDTH / 2);
		params3.addRule(RelativeLayout.CENTER_IN_PARENT);

		// The frame area gets full width and a third of the screen height.
		linearLayout.addView(whiteFrameLayout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				MainActivity.HEIGHT / 3));

		return linearLayout;

	}

	public void addViewToMainTextSize(Context conAct, ViewGroup main) {
		LinearLayout background_list = new LinearLayout(conAct);
		View.inflate(conAct, R.layout.widget_setting_font_size,
				background_list);

		final float size = 22;
		final SeekBar fontSizeBar = (SeekBar) background_list
				.findViewById(R.id.widget_font_size_seekbar);
		// Progress holds size minus minSize: max is 60 - 14 = 46, and the start value 22 gives
		// progress 8.
		fontSizeBar.setMax(maxSize - minSize);
		fontSizeBar.setProgress((int) (size - minSize));

		((TextView) background_list.findViewById(R.id.widget_font_size_seekbar_tag_l))
				.setText(Integer.toString(minSize));
		((TextView) background_list.findViewById(R.id.widget_font_size_seekbar_tag_r))
				.setText(Integer.toString(maxSize));
		final TextView tag = (TextView) background_list
				.findViewById(R.id.widget_font_size_seekbar_tag);

		// 按住超过500毫秒后，每100毫秒按downState调整一次字号
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Each tick sleeps 100 ms, so a held press steps about ten times a second once
				// past 500 ms. E.g. at progress 45 with downState 1, the next step gives 46 and is
				// kept; the one after gives 47, which is out of range and dropped, so the size
				// stops at 60.
				while (!isStopThread) {
					if (downState != 0)
						if (System.currentTimeMillis() - downMil > 500) {
							// The seek bar is only changed on the main thread, through the
							// handler, because views can't be changed from this worker thread.
							MainActivity.mAct.hr.post(new Runnable() {
								@Override
								public void run() {
									int p = fontSizeBar.getProgress() + downState;
									if (p >= 0 && p <= maxSize - minSize)
										fontSizeBar.setProgress(p);
								}
							});
						}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		final String str = conAct.getString(R.string.current_size);
		tag.setText(str + Integer.toString((int) size));
		fontSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs for user drags and for thread steps alike, keeping the label and the
				// EditText size in step with the bar.
				tag.setText(str + (minSize + progress));
				enterTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						minSize + progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		main.addView(background_list, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public LinearLayout getEnterTextLayout() {
		return linearLayout;
	}

	/**
	 * Focus, enabled state and the cursor are turned off before capture so the cursor isn't drawn
	 * into the bitmap. The returned bitmap is the view's own drawing cache, and caching stays
	 * enabled after the call.
	 */
	public Bitmap getEditorViewBitmap() {
		enterTextLayout.setFocusableInTouchMode(false);
		enterTextLayout.setEnabled(false);
		enterTextView.setCursorVisible(false);
		enterTextLayout.setFocusable(false);
		enterTextLayout.setDrawingCacheEnabled(true);
		return enterTextLayout.getDrawingCache();
	}

	public void cancelEnter() {

		InputMethodManager imm = (InputMethodManager) MainActivity.mAct
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is hidden only while the input method manager reports itself active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(enterTextView.getWindowToken(), 0);
		}
	}
}
