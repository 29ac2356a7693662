/*
 * Shows the static user agreement screen from its layout, registers itself with the application's
 * activity list, and closes when back is pressed.
 */
package com.mivavel.activity;

import android.os.Bundle;
import android.view.View;

import com.mivavel.JYApplication;
import com.mivavel.R;

/**
 * 用户协议
 */
public class ActivityProvision extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_provision);
	}

	public void back(View view) {
		this.finish();
	}
}
