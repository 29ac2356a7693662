/*
 * Checkable tile with an icon, a text and a background set from XML attributes. When checked, its
 * background follows the gender read from its own text: the male string gives the boy background,
 * the female string the girl one, and any other text the normal one. When unchecked, it returns to
 * the background from XML. Only the two-argument constructor inflates the layout and fills the
 * views that setChecked uses.
 */
package com.mivavel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavel.R;

/**
 * 自定义CheckableView
 *
 * 可以通过xml设置默认背景，图标Res，text
 */
public class FilterCheckButton extends RelativeLayout implements Checkable {
	
	private ImageView imageView;
	private TextView txt;
	private RelativeLayout root;
	private int bg;
	private int text;
	private int imgRes;
	private boolean isChecked;
	private int gender;

	public FilterCheckButton(Context context) {
		super(context);
	}

	public FilterCheckButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.filter_gender, this);
		
		root = (RelativeLayout) findViewById(R.id.filter_check_root);
		imageView = (ImageView) findViewById(R.id.filter_gender_img);
		txt = (TextView) findViewById(R.id.filter_check_tv);
		//获取图片与text
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FilterCheckButton);
		// A missing image gives resource id 0.
		imgRes = typedArray.getResourceId(R.styleable.FilterCheckButton_filterImage, 0);
		// Text with no attribute defaults to the male string, so an unlabeled button turns
		// boy-colored when checked.
		text = typedArray.getResourceId(R.styleable.FilterCheckButton_filterImageText, R.string.male);
		bg = typedArray.getResourceId(R.styleable.FilterCheckButton_filterImageBackground, R.drawable.bg_filter_normal);
		typedArray.recycle();
		imageView.setImageResource(imgRes);
		txt.setText(text);
		root.setBackgroundResource(bg);
	
	}
	
	/**
	 * Gender is worked out again on every call from the text now shown.
	 */
	private void changeBackground(){
		if (txt.getText().equals(getResources().getString(R.string.male))) {
			gender = 1;
		} else if (txt.getText().equals(getResources().getString(R.string.female))) {
			gender = 2;
		} else {
			gender = 0;
		}
		if (isChecked == false) {
			root.setBackgroundResource(bg);
		} else {
			switch (gender) {
			case 0:
				root.setBackgroundResource(R.drawable.bg_filter_normal);
				break;
			case 1:
				root.setBackgroundResource(R.drawable.gender_boy);
				break;
			case 2:
				root.setBackgroundResource(R.drawable.gender_girl);
				break;
			}
		}
	}

	@Override
	public void setChecked(boolean check) {
		if (isChecked != check) {
			isChecked = check;
		}
		// Runs even when the state is unchanged, so setting the same value repaints the
		// background.
		changeBackground();
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}
}
