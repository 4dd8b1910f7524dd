/*
 * Only onMeasure departs from ImageView, taking the offered width whole and deriving height from
 * the drawable's intrinsic size.
 */
package iec.ias.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as wide as its layout gives it, whose height follows its picture's aspect ratio.
 */
public class AutoScaleHeightFrameImageView extends ImageView {

	public AutoScaleHeightFrameImageView(Context context) {
		super(context);
	}

	public AutoScaleHeightFrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScaleHeightFrameImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		// With no picture of known size, or no width limit from the parent, there is nothing to
		// scale from, so ImageView measures as usual.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int inner = width - getPaddingLeft() - getPaddingRight();
		// Padding stays out of the ratio: width 400 with 10 padding on each side leaves 380, and a
		// 200x100 picture gives 380*100/200 = 190, plus vertical padding.
		int height = inner * d.getIntrinsicHeight() / d.getIntrinsicWidth() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, height);
	}
}
