/*
 * Settings menu that opens sub-screens, clears local data, and logs out or exits. initData adds up
 * the sizes of the cache and files directories into the formatted string size, which the
 * clear-cache dialog shows in its title. After a confirmed clear, both directories are cleaned and
 * initData runs again to refresh that string. The exit dialog either blanks the saved credentials
 * and starts the login screen in a fresh task, or shuts the application down. finish is overridden
 * so that closing through it plays the same exit animation.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.tools.DataCleanManager;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.JyPopWindow;

public class ActivitySetting extends BaseActivity implements View.OnClickListener {
	private BoldTextView tv_about, tv_change_pwd, tv_clear, tv_exit,
			tv_feedback, tv_push;

	private String size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		Log.e("status", "onCreate");
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("status", "onDestroy");
	}

	private void initView() {
		tv_about = (BoldTextView) findViewById(R.id.act_set_about);
		tv_change_pwd = (BoldTextView) findViewById(R.id.act_set_change_pwd);
		tv_clear = (BoldTextView) findViewById(R.id.act_set_clear);
		tv_exit = (BoldTextView) findViewById(R.id.act_set_exit);
		tv_feedback = (BoldTextView) findViewById(R.id.act_set_feedback);
		tv_push = (BoldTextView) findViewById(R.id.act_set_push);

		tv_push.setOnClickListener(this);
		tv_feedback.setOnClickListener(this);
		tv_exit.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		tv_change_pwd.setOnClickListener(this);
	}

	private void initData() {
		try {
			long allSize = DataCleanManager.getFolderSize(getCacheDir())
					+ DataCleanManager.getFolderSize(getFilesDir());
			// If measuring throws, the exception is only printed and size keeps its earlier value.
			// On the first load it stays null, which the dialog title then shows as the text null.
			size = DataCleanManager.getFormatSize(allSize);
			Log.e("cache size ", size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_set_change_pwd:
			Intent changeIntent = new Intent(this, ActivityChangePassword.class);
			startActivity(changeIntent);
			break;
		case R.id.act_set_push:
			Intent pushIntent = new Intent(this, ActivityPush.class);
			startActivity(pushIntent);
			break;
		case R.id.act_set_feedback:
			Intent feedbackIntent = new Intent(this, ActivityFeedback.class);
			startActivity(feedbackIntent);
			break;
		case R.id.act_set_about:
			Intent aboutIntent = new Intent(this, ActivityAbout.class);
			startActivity(aboutIntent);
			break;
		case R.id.act_set_clear:
			// 清除缓存
			new JyPopWindow(this).setTitle("清除缓存？ (" + size + ")")
					.setPositiveText(getString(R.string.confirm))
					.setNegativeText(getString(R.string.cancel))
					.setPopClickListener(new JyPopWindow.PopClickListener() {

						@Override
						public void popClick(int buttonId) {
							switch (buttonId) {
							case JyPopWindow.BUTTON_POSITIVE:
								// Files are cleaned before the internal cache, and initData runs
								// again afterwards so that the next dialog shows the new size
								// rather than the old one.
								DataCleanManager.cleanFiles(getApplicationContext());
								DataCleanManager.cleanInternalCache(getApplicationContext());
								Toast.makeText(getApplicationContext(), "清除缓存成功", Toast.LENGTH_SHORT).show();
								initData();
								break;
							default:
								break;
							}
						}
					}).show();
			break;

		case R.id.act_set_exit:
			// 退出登录
			new JyPopWindow(this).setTitle(getString(R.string.exit))
					.setPositiveText(getString(R.string.logout))
					.setPositiveTextColor(getResources().getColor(R.color.exit_txt_blue))
					.setNegativeText(getString(R.string.exit_jy))
					.setNegativeTextColor(getResources().getColor(R.color.exit_txt_red))
					.setPopClickListener(popClickListener)
					.show();
			break;

		default:
			break;
		}
	}

	private JyPopWindow.PopClickListener popClickListener = new JyPopWindow.PopClickListener() {

		@Override
		public void popClick(int buttonId) {
			switch (buttonId) {
			case JyPopWindow.BUTTON_POSITIVE:
				// Credentials are blanked with empty strings rather than null, and the splash
				// screen treats an empty token as logged out.
				JYApplication.getInstance().setPhoneNum("");
				JYApplication.getInstance().setPassword("");
				JYApplication.getInstance().setToken("");
				JYApplication.getInstance().setUserID("");
				Intent intent = new Intent(ActivitySetting.this,
						ActivityLogin.class);
				// NEW_TASK together with CLEAR_TASK removes every activity in the current task,
				// this one included, so pressing back on the login screen cannot return to the
				// logged-in screens.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				break;
			case JyPopWindow.BUTTON_NEGATIVE:
				JYApplication.getInstance().exit();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// overridePendingTransition only takes effect when it is called right after finish or
		// startActivity, which is why it follows super.finish.
		super.finish();
		overridePendingTransition(R.anim.default_anim, R.anim.dync_out_left);
	}
}
