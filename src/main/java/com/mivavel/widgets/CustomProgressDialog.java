/*
 * Builds in code a modal loading dialog: a spinning progress bar above a white message on a
 * rounded, translucent black panel. Callers create it with createDialog, chain setMessage and then
 * show it; a touch outside does not dismiss it.
 */
package com.mivavel.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈 + 提示文字
 */
public class CustomProgressDialog extends Dialog {

	private TextView tv_msg;

	public CustomProgressDialog(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		// The title feature has to be requested before setContentView, which this constructor
		// calls further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		// Sizes are in dp, converted with screen density: 20 dp padding and a 120 dp minimum
		// width.
		int pd = (int) (20 * density);
		root.setPadding(pd, pd, pd, pd);
		root.setMinimumWidth((int) (120 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.argb(0xCC, 0, 0, 0));
		bg.setCornerRadius(8 * density);
		root.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		root.addView(progressBar);
		tv_msg = new TextView(context);
		tv_msg.setTextColor(Color.WHITE);
		tv_msg.setPadding(0, pd / 2, 0, 0);
		root.addView(tv_msg);

		setContentView(root);
		// A transparent window background leaves only the rounded panel visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	/**
	 * 设置提示文字
	 */
	public CustomProgressDialog setMessage(String message) {
		tv_msg.setText(message);
		return this;
	}
}
