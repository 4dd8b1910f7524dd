// Stand-in for the DirectTap cross-promotion SDK (com.directtap.DirectTapIcon).
// Here it is a plain grey square placeholder of the icon's size; it shows no ad and does nothing when tapped.
package com.directtap;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class DirectTapIcon extends View {
	private final int sizePx;

	DirectTapIcon(Context context, int iconSizeDp) {
		super(context);
		sizePx = (int) (iconSizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
		setBackgroundColor(Color.LTGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(sizePx, widthMeasureSpec), resolveSize(sizePx, heightMeasureSpec));
	}
}
