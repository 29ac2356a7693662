package com.mivavel.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * FilterCheckButton with a checked-change listener.
 *
 * setChecked() tells the listener when the state really changes; toggle() changes the state
 * silently, so a listener can toggle the other buttons of its group off without being called
 * back for them (radio-group use in MainActivity). android:checked sets the state from XML.
 */
public class CheckableButton extends FilterCheckButton {

	private OnCheckedChangeListener mOnCheckedChangeListener;

	public CheckableButton(Context context) {
		super(context);
	}

	public CheckableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.checked });
		boolean checked = typedArray.getBoolean(0, false);
		typedArray.recycle();
		if (checked) {
			super.setChecked(true);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public void setChecked(boolean check) {
		boolean changed = isChecked() != check;
		super.setChecked(check);
		if (changed && mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, check);
		}
	}

	@Override
	public void toggle() {
		// 不通知监听器
		super.setChecked(!isChecked());
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CheckableButton button, boolean isChecked);
	}
}
