/*
 * Launch screen that shows the app version and, after about three seconds, sends the user to the
 * guide, the main screen or the login screen. onCreate stores the screen size in static fields,
 * starts an update check, has FaceConversionUtil read its file text on a separate thread, starts
 * location, and reads the first-launch flag. onStart then branches. On first launch, a delayed
 * handler message opens the guide. Otherwise a worker thread checks the application's token, id
 * and password, logs into the chat service when they are present, and opens the main screen or the
 * login screen.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.emoji.FaceConversionUtil;
import com.mivavel.tools.LocationTool;
import com.umeng.update.UmengUpdateAgent;

public class ActivitySplash extends BaseActivity {
	/**
	 * Target display time in milliseconds. The successful login path subtracts the time spent
	 * loading conversations from it, while the other paths wait the full time.
	 */
	private static final int sleepTime = 3000;
	private static final String PREFERENCE_NAME = "first_start";
	private static final int WHAT_GUIDE = 1;
	/**
	 * Public and static; they stay 0 until getScreenSize has run in onCreate.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private TextView tv;
	private SharedPreferences sharedPreferences;
	private boolean isFirstLaunch = false;
	private LocationTool locationTool = null;

	/**
	 * 获取屏幕宽高像素
	 */
	private void getScreenSize() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		UmengUpdateAgent.update(this);
		getScreenSize();
		new Thread(new Runnable() {
			@Override
			public void run() {
				FaceConversionUtil.getInstance().getFileText(
						ActivitySplash.this.getApplication());
			}
		}).start();
		tv = (TextView) findViewById(R.id.act_splash_version);
		tv.setText(getVersion());

		sharedPreferences = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		// Defaults to true when the isFirstIn key is absent, so a fresh install is sent to the
		// guide.
		isFirstLaunch = sharedPreferences.getBoolean("isFirstIn", true);
		locationTool = LocationTool.getInstance(ActivitySplash.this).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isFirstLaunch) {
			handler.sendEmptyMessageDelayed(WHAT_GUIDE, sleepTime);
		} else {
			// 判断用户信息是否已经存在
			final String token = JYApplication.getInstance().getToken();
			final String tel = JYApplication.getInstance().getPhoneNum();
			final String pwd = JYApplication.getInstance().getPassword();
			final String id = JYApplication.getInstance().getUserID();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A null or empty token sends the user to the login screen after the full
					// wait, without trying the chat login.
					if (token != null && !token.equals("")) {
						if (tel != null && pwd != null && id != null) {
							if (!id.equals("") && !pwd.equals("")) {
								// 直接登入环信
								EMChatManager.getInstance().login(id, pwd,
										new EMCallBack() {

											@Override
											public void onSuccess() {
												long start = System
														.currentTimeMillis();
												// 加载本地所有会话
												EMChatManager.getInstance()
														.loadAllConversations();
												long costTime = System
														.currentTimeMillis() - start;
												// 等待sleeptime时长
												if (sleepTime - costTime > 0) {
													try {
														Thread.sleep(sleepTime
																- costTime);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}
												}
												ActivitySplash.this
														.startActivity(new Intent(
																ActivitySplash.this,
																MainActivity.class));
												ActivitySplash.this.finish();
											}

											@Override
											public void onProgress(int progress,
													String status) {
											}

											@Override
											public void onError(int code,
													String message) {
												try {
													// A failed chat login is not reported to the user;
													// after the full wait, the login screen opens
													// instead of the main screen.
													Thread.sleep(sleepTime);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												ActivitySplash.this
														.startActivity(new Intent(
																ActivitySplash.this,
																ActivityLogin.class));
												ActivitySplash.this.finish();
											}
										});
							} else {
								try {
									Thread.sleep(sleepTime);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								ActivitySplash.this.startActivity(new Intent(
										ActivitySplash.this, ActivityLogin.class));
								ActivitySplash.this.finish();
							}
						}
					} else {
						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						ActivitySplash.this
								.startActivity(new Intent(
										ActivitySplash.this,
										ActivityLogin.class));
						ActivitySplash.this.finish();
					}
				}
			}).start();
		}
	}

	/**
	 * Used only on the first-launch path. It is created in a field initializer on the main thread,
	 * so the delayed message is handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_GUIDE:
				Intent intent = new Intent(ActivitySplash.this,
						ActivityGuide.class);
				ActivitySplash.this.startActivity(intent);
				ActivitySplash.this.finish();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending message stops a splash that is closed during the delay from opening
		// the guide later.
		handler.removeMessages(WHAT_GUIDE);
		if (locationTool.isStart()) {
			locationTool.stop();
		}
	}

	/**
	 * get the version name
	 * 
	 * @return version name
	 */
	private String getVersion() {
		PackageManager pm = this.getPackageManager();
		// Stays empty when the package lookup fails, which leaves the version label blank.
		String versionName = "";

		try {
			PackageInfo pi = pm.getPackageInfo(
					this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
