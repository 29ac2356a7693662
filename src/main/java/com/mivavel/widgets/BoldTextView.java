package com.mivavel.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 粗体TextView
 *
 * The bold comes from the Paint (fake bold), so getPaint().measureText() measures the bold text.
 */
public class BoldTextView extends TextView {

	public BoldTextView(Context context) {
		super(context);
		setPaintFlags(getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	}

	public BoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPaintFlags(getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
	}
}
