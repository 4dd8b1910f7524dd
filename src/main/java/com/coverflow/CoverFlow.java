package com.coverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose side items shrink and fade with their distance from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

	/** Scale and alpha of an item one item-width or more away from the centre. */
	private float mMinScale = 0.7f;
	private float mMinAlpha = 0.5f;

	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setStaticTransformationsEnabled(true);
		setSpacing(-20);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int w = child.getWidth();
		if (w == 0)
			return false;
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + w / 2;
		float d = Math.min(1f, Math.abs(childCenter - center) / (float) w);
		float scale = 1f - (1f - mMinScale) * d;

		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		t.setAlpha(1f - (1f - mMinAlpha) * d);
		Matrix m = t.getMatrix();
		m.setScale(scale, scale, w / 2f, child.getHeight() / 2f);
		return true;
	}
}
