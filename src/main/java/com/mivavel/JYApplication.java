package com.mivavel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application object, reachable from anywhere through getInstance() once the process has
 * started. It keeps the login (token, userID, phone number, password) and the Qiniu upload token
 * in SharedPreferences, so they survive a restart, and remembers the opened activities for exit().
 */
public class JYApplication extends Application {

	/**
	 * Name of the preference file on disk. Changing it, or any key below, loses the stored login.
	 */
	private static final String PREFERENCE_NAME = "login_state";
	private static final String TOKEN = "token";
	private static final String USER_ID = "userID";
	private static final String PHONE_NUM = "phoneNum";
	private static final String PASSWORD = "password";
	private static final String QN_TOKEN = "qnToken";
	private static final String QN_DAY = "qnDay";

	private static JYApplication instance;

	private SharedPreferences preferences;

	/**
	 * Weak references, so activities finished in the normal way are not kept alive.
	 */
	private List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static JYApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * 退出程序：关闭所有打开的 Activity，然后结束进程
	 */
	public void exit() {
		for (WeakReference<Activity> ref : activities) {
			Activity activity = ref.get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
		MobclickAgent.onKillProcess(this);
		Process.killProcess(Process.myPid());
	}

	/**
	 * Null until a token has been stored; "" after logout or a 401.
	 */
	public String getToken() {
		return preferences.getString(TOKEN, null);
	}

	/**
	 * commit() writes to disk on the calling thread, so the value is stored before the setter
	 * returns. The other setters work the same way.
	 */
	public void setToken(String token) {
		preferences.edit().putString(TOKEN, token).commit();
	}

	/**
	 * Null before the first login, "" after logout; otherwise the user ID as a plain int string.
	 */
	public String getUserID() {
		return preferences.getString(USER_ID, null);
	}

	public void setUserID(String userID) {
		preferences.edit().putString(USER_ID, userID).commit();
	}

	public String getPhoneNum() {
		return preferences.getString(PHONE_NUM, null);
	}

	public void setPhoneNum(String phoneNum) {
		preferences.edit().putString(PHONE_NUM, phoneNum).commit();
	}

	public String getPassword() {
		return preferences.getString(PASSWORD, null);
	}

	public void setPassword(String password) {
		preferences.edit().putString(PASSWORD, password).commit();
	}

	/**
	 * 七牛上传凭证，"" when none has been received.
	 */
	public String getQnToken() {
		return preferences.getString(QN_TOKEN, "");
	}

	public void setQnToken(String qnToken) {
		preferences.edit().putString(QN_TOKEN, qnToken).commit();
	}

	/**
	 * 七牛上传凭证的有效天数
	 */
	public void setQnDay(int qnDay) {
		preferences.edit().putInt(QN_DAY, qnDay).commit();
	}
}
