package com.mivavel.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 给字符串中的一段文字着色，如评论里的"昵称:"。
 * Only the first occurrence of the highlight is coloured; a highlight that is empty or not found
 * leaves the text plain.
 */
public class StringFormatUtil {
	private Context context;
	private String highlightStr;
	private int colorId;
	private SpannableStringBuilder spBuilder;

	/**
	 * @param colorId a colour resource, e.g. R.color.small_txt
	 */
	public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorId) {
		this.context = context;
		this.highlightStr = highlightStr;
		this.colorId = colorId;
		this.spBuilder = new SpannableStringBuilder(wholeStr);
	}

	public StringFormatUtil fillColor() {
		if (!TextUtils.isEmpty(highlightStr)) {
			int start = spBuilder.toString().indexOf(highlightStr);
			if (start >= 0) {
				spBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)),
						start, start + highlightStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return this;
	}

	public SpannableStringBuilder getResult() {
		return spBuilder;
	}
}
