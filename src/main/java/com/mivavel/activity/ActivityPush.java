/*
 * Settings screen with six toggle switches for notification preferences. initView binds each
 * switch and routes its changes to onStateChange, and initData then sets each switch from the
 * value kept in PreferenceUtils. onStateChange writes the new value back by view id. Two switches
 * also act outside the preferences: the alarm switch updates the chat model's message notification
 * setting, and the push switch changes the push service's silent time.
 */
package com.mivavel.activity;

import android.os.Bundle;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.chatsdk.HxHelper;
import com.mivavel.tools.PreferenceUtils;
import com.mivavel.widgets.JySwitch;

public class ActivityPush extends BaseActivity implements
		JySwitch.OnStateChangeListener {

	private JySwitch js_push, js_alarm, js_comment, js_like, js_system, js_fans;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_push);
		// initView must run before initData, because initData calls setState on the switch fields
		// that initView assigns; in the other order those fields would still be null.
		initView();
		initData();
	}

	private void initView() {
		js_alarm = (JySwitch) findViewById(R.id.act_push_switch_alarm);
		js_push = (JySwitch) findViewById(R.id.act_push_switch_bother);
		js_comment = (JySwitch) findViewById(R.id.act_push_switch_comment);
		js_like = (JySwitch) findViewById(R.id.act_push_switch_praise);
		js_system = (JySwitch) findViewById(R.id.act_push_switch_system);
		js_fans = (JySwitch) findViewById(R.id.act_push_switch_fans);

		js_alarm.setOnStateChangeListener(this);
		js_push.setOnStateChangeListener(this);
		js_comment.setOnStateChangeListener(this);
		js_like.setOnStateChangeListener(this);
		js_system.setOnStateChangeListener(this);
		js_fans.setOnStateChangeListener(this);
	}

	private void initData() {
		js_alarm.setState(PreferenceUtils.getInstance(getApplicationContext())
				.getAlarmOpen());
		js_push.setState(PreferenceUtils.getInstance(getApplicationContext())
				.getReceivePush());
		js_comment.setState(PreferenceUtils
				.getInstance(getApplicationContext()).getCommentRemind());
		js_like.setState(PreferenceUtils.getInstance(getApplicationContext())
				.getLikeRemind());
		js_system.setState(PreferenceUtils.getInstance(getApplicationContext())
				.getSystemRemind());
		js_fans.setState(PreferenceUtils.getInstance(getApplicationContext())
				.getFansRemind());
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onStateChange(JySwitch jySwitch, boolean checkState) {
		// Dispatch is by view id, so a new switch needs a case here as well as its listener
		// registration in initView; unknown ids fall to default and are ignored.
		switch (jySwitch.getId()) {
		case R.id.act_push_switch_alarm:
			PreferenceUtils.getInstance(getApplicationContext()).setAlarmOpen(
					checkState);
			HxHelper.getInstance().getModel()
					.setSettingMsgNotification(checkState);
			break;
		case R.id.act_push_switch_bother:
			// 设置是否接受推送消息
			PreferenceUtils.getInstance(getApplicationContext())
					.setReceivePush(checkState);
			// 在此处设置是否开启个推的静默时间，开启静默时间后夜间将不接收到推送消息
			boolean isSilent = false;
			// When the switch is on, the silent time is set with 23 and 9, and when it is off with
			// 0 and 0. The call's boolean result is only printed below, and a false result does
			// not undo the preference already written above.
			if (checkState) {
				isSilent = PushManager.getInstance().setSilentTime(
						getApplicationContext(), 23, 9);
			} else {
				isSilent = PushManager.getInstance().setSilentTime(
						getApplicationContext(), 0, 0);
			}
			System.out.println("isPushSilent:" + checkState
					+ ", setPushSilent:" + isSilent);

			break;
		case R.id.act_push_switch_comment:
			PreferenceUtils.getInstance(getApplicationContext())
					.setCommentRemind(checkState);
			break;
		case R.id.act_push_switch_praise:
			PreferenceUtils.getInstance(getApplicationContext()).setLikeRemind(
					checkState);
			break;
		case R.id.act_push_switch_system:
			PreferenceUtils.getInstance(getApplicationContext())
					.setSystemRemind(checkState);
			break;
		case R.id.act_push_switch_fans:
			PreferenceUtils.getInstance(getApplicationContext())
					.setFansRemind(checkState);
			break;
		default:
			break;
		}
	}

}
