/*
 * Second step of password recovery. It takes the phone number from the intent, asks the SMS SDK to
 * send a verification code to it under country code 86, and then submits that code with a new
 * password. A 60-second CountDownTimer swaps the countdown button and the resend button, and
 * resending restarts both the timer and the SMS request. SDK events reach the screen through an
 * EventHandler that forwards each one as a Message to handler. For any server status outside the
 * four failure codes, the task is cleared and the login screen starts.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.BeanFindPwd;
import com.mivavel.beans.Status;
import com.mivavel.http.HttpConnection;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.CustomProgressDialog;

public class ActivityPassword extends BaseActivity implements View.OnClickListener {
	private Button btn_count, btn_resend, btn_next;
	private EditText ed_pwd, ed_verify;
	private TextView tv_tel;
	private TimeCount time;
	private String tel = "";
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_password);
		// 60,000 ms in total with 1,000 ms ticks. onTick shows millisUntilFinished/1000 truncated,
		// so 42,700 ms shows 42s.
		time = new TimeCount(1000 * 60, 1000);
		initView();
		time.start();
		// tel is the raw text passed by ActivityPhone. It feeds the shown message, both SMS
		// requests and the reset request body.
		tel = getIntent().getStringExtra("tel");
		tv_tel.setText("我们已经向手机号" + tel + "发送了一条短信验证消息");

		// afterEvent packs event, result and data into arg1, arg2 and obj of a Message and hands
		// it to handler.
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}

		};

		// Registered before the code is requested so the send result is delivered. onDestroy
		// unregisters all handlers.
		SMSSDK.registerEventHandler(eh);
		SMSSDK.getVerificationCode("86", tel);
	}

	private void initView() {
		btn_count = (Button) findViewById(R.id.act_pwd_count_btn);
		btn_resend = (Button) findViewById(R.id.act_pwd_resend_btn);
		ed_pwd = (EditText) findViewById(R.id.act_pwd_pwd_ed);
		ed_verify = (EditText) findViewById(R.id.act_pwd_code_ed);
		tv_tel = (TextView) findViewById(R.id.act_pwd_showtel_tv);
		btn_next = (Button) findViewById(R.id.act_pwd_next_btn);
		btn_resend.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from touching the buttons after destroy.
		time.cancel();
		SMSSDK.unregisterAllEventHandler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_pwd_resend_btn:
			time.start();
			SMSSDK.getVerificationCode("86", tel);
			break;

		case R.id.act_pwd_next_btn:
			// Only the code field is checked for emptiness; the new password is sent as typed.
			if (TextUtils.isEmpty(ed_verify.getText())) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			startProgressDialog();
			BeanFindPwd br = new BeanFindPwd();
			// Integer.parseInt requires the entered code to be a decimal number within int range.
			br.setVerifyCode(Integer.parseInt(ed_verify.getText().toString()));
			br.setPhoneNum(tel);
			br.setNewPwd(ed_pwd.getText().toString());
			String uri = "http://203.0.113.64/mivavel/verifyUsers/forgotPassword";
			String data = "";
			try {
				// If serialization throws, data stays as the empty string and the request is still
				// sent.
				data = JsonTool.objectToJson(br);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent as a PUT with no header.
			HttpConnection.getInstance().put(uri, data, null, new HttpConnection.CallbackListener() {

				@Override
				public void callBack(String result) {
					Status status = JsonTool.jsonToObject(result, Status.class);
					// An unparsable response only closes the dialog and shows no toast.
					if (status == null) {
						stopProgressDialog();
						return;
					}
					System.out.println("code = " + status.getStatusCode());
					System.out.println("info = " + status.getStatusInfo());
					int statusCode = status.getStatusCode();
					// Codes 4032, 4025, 4026 and 4006 count as failures and show the server's
					// statusInfo. Any other code counts as success and opens login with NEW_TASK
					// and CLEAR_TASK, which removes this screen and the earlier ones from the
					// task.
					switch (statusCode) {
					case 4032:
					case 4025:
					case 4026:
					case 4006:
						stopProgressDialog();
						Toast.makeText(getApplicationContext(), status.getStatusInfo(), Toast.LENGTH_SHORT).show();
						break;
					// 密码修改成功
					default:
						stopProgressDialog();
						Toast.makeText(getApplicationContext(), "找回密码吗成功，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ActivityPassword.this, ActivityLogin.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						break;
					}
				}
			});
			break;

		default:
			break;
		}
	}

	/**
	 * Inner class so its callbacks can reach the two buttons of the enclosing activity.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_count.setVisibility(View.GONE);
			btn_resend.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_count.setVisibility(View.VISIBLE);
			btn_resend.setVisibility(View.GONE);
			btn_count.setText("重新发送(" + millisUntilFinished / 1000 + "s)");
		}
	}

	/**
	 * 打开进度条对话框
	 */
	private void startProgressDialog() {
		// Creates the dialog lazily. stopProgressDialog sets it back to null, so each start after
		// a stop builds a new dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	/**
	 * 关闭进度条对话框
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.i("TAG", "event=" + event);
			Log.i("TAG", "result=" + result);
			// Only a completed get-code event shows a toast. Any other result is taken to carry a
			// Throwable in data, and its stack trace is printed.
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(getApplicationContext(), "验证码已经发送", Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
			}
		}

	};
}
