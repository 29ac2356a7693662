package com.mivavel.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 个性标签
 *
 * An icon and a name on a coloured background. Background and icon are given by resource name
 * (from Label.xml): the background as a drawable or colour named like "bg_red", the icon as a
 * mipmap.
 */
public class LabelView extends LinearLayout {

	private ImageView iv;
	private TextView tv;

	public LabelView(Context context) {
		super(context);
		init(context);
	}

	public LabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pd = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(pd * 2, pd, pd * 2, pd);
		iv = new ImageView(context);
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		LayoutParams lp = new LayoutParams(size, size);
		lp.rightMargin = pd;
		addView(iv, lp);
		tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		addView(tv);
	}

	/**
	 * 设置背景
	 *
	 * @param name drawable or colour resource name, e.g. "bg_red"
	 */
	public void setBackground(String name) {
		String pkg = getContext().getPackageName();
		int resId = getResources().getIdentifier(name, "drawable", pkg);
		if (resId != 0) {
			setBackgroundResource(resId);
			return;
		}
		resId = getResources().getIdentifier(name, "color", pkg);
		if (resId != 0) {
			setBackgroundColor(getResources().getColor(resId));
		}
	}

	public void setText(String text) {
		tv.setText(text);
	}

	/**
	 * 设置图标
	 *
	 * @param imgFileName mipmap name; an unknown name shows no icon
	 */
	public void setImage(String imgFileName) {
		int resId = getResources().getIdentifier(imgFileName, "mipmap", getContext().getPackageName());
		iv.setImageResource(resId);
	}
}
