/*
 * Shows a dialog screen for a long-pressed chat message, holding its position from the intent (-1
 * if absent); resend reports RESULT_CODE_RESEND with that position and records it in
 * ActivityChat.resendPos, and any touch closes the screen.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.mivavel.R;

/**
 * 长按聊天消息出现的dialog
 */
public class ChatDialog extends BaseActivity {

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_dialog);
		position = getIntent().getIntExtra("position", -1);
	}

	/**
	 * 重发
	 */
	public void resend(View view) {
		setResult(ActivityChat.RESULT_CODE_RESEND, new Intent().putExtra("position",  position));
		// ActivityChat.resendPos is left unchanged when no position was passed.
		if (position != -1) {
			ActivityChat.resendPos = position;
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

}
