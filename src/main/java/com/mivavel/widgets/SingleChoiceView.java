/*
 * Builds, in code, a horizontal row with a square icon followed by dark gray 16 sp text. Both
 * constructors run init, and setText and setImage only pass their values on to the two child
 * views.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 单选列表项：图标 + 文字
 */
public class SingleChoiceView extends LinearLayout {

	private ImageView iv;
	private TextView tv;

	public SingleChoiceView(Context context) {
		super(context);
		init(context);
	}

	public SingleChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Dp sizes are scaled by screen density and truncated. At density 1.5 the padding and the
		// icon-to-text gap become 18 px, and the icon becomes 54 px square.
		int pd = (int) (12 * density);
		setPadding(pd, pd, pd, pd);
		iv = new ImageView(context);
		int size = (int) (36 * density);
		LayoutParams lp = new LayoutParams(size, size);
		lp.rightMargin = pd;
		addView(iv, lp);
		tv = new TextView(context);
		tv.setTextColor(Color.DKGRAY);
		tv.setTextSize(16);
		addView(tv);
	}

	public void setText(String text) {
		tv.setText(text);
	}

	public void setImage(int resId) {
		iv.setImageResource(resId);
	}
}
