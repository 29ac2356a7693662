/*
 * Signs the user in with phone number and password. The login button posts the credentials as JSON
 * and stores the returned user ID and token plus the typed credentials in the application object.
 * Unless the reply carries one of the listed failure codes, it then logs in to the chat SDK with
 * that ID and password before opening MainActivity. A progress dialog is shown from the tap until
 * a failure code or a chat login error dismisses it. Location tracking starts in onCreate, a fix
 * is requested after each reply, and tracking stops in onDestroy.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.BeanReturn;
import com.mivavel.beans.LoginBean;
import com.mivavel.http.HttpConnection;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.LocationTool;
import com.mivavel.widgets.CustomProgressDialog;

public class ActivityLogin extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText ed_tel;
	private EditText ed_pwd;
	private CheckBox pwd_check;
	private Button btn_login;
	private TextView tv_regist;
	private TextView tv_forget_pwd;
	/**
	 * Started in onCreate; onDestroy stops it only if it is still running.
	 */
	private LocationTool locationTool;

	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_login);
		initView();
		locationTool = LocationTool.getInstance(this).start();
	}

	private void initView() {
		tv_regist = (TextView) findViewById(R.id.act_login_regist);
		tv_forget_pwd = (TextView) findViewById(R.id.act_login_forget_pwd);
		btn_login = (Button) findViewById(R.id.act_login_btn);
		ed_tel = (EditText) findViewById(R.id.act_login_tel_ed);
		ed_pwd = (EditText) findViewById(R.id.act_login_pwd_ed);
		pwd_check = (CheckBox) findViewById(R.id.act_login_pwd_check);

		// Prefills both fields with the credentials stored by an earlier login, or empty text when
		// none are stored.
		ed_tel.setText(JYApplication.getInstance().getPhoneNum() != null ? JYApplication.getInstance().getPhoneNum()
				: "");
		ed_pwd.setText(JYApplication.getInstance().getPassword() != null ? JYApplication.getInstance().getPassword()
				: "");
		pwd_check.setOnCheckedChangeListener(this);
		btn_login.setOnClickListener(this);
		tv_forget_pwd.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent nextActivity;
		switch (v.getId()) {
			case R.id.act_login_btn:
				startProgressDialog();
				// No header is sent, because the token only exists once this request succeeds.
				String uri = "http://203.0.113.10/mivavel/verifyUsers/login";
				LoginBean lb = new LoginBean(ed_pwd.getText().toString(), ed_tel.getText().toString());
				// If serialisation throws, the request is still posted, with an empty body.
				String data = "";
				try {
					data = JsonTool.objectToJson(lb);
				} catch (Exception e) {
					e.printStackTrace();
				}

				HttpConnection.getInstance().post(uri, data, null, new HttpConnection.CallbackListener() {

					@Override
					public void callBack(String result) {
						BeanReturn rb = JsonTool.jsonToObject(result, BeanReturn.class);
						if (rb != null) {
							// The ID, token and typed credentials are stored before the status
							// code is examined, so a reply carrying a failure code also replaces
							// them.
							int id = rb.getUserID();
							final String token = rb.getToken();

							JYApplication.getInstance().setUserID(id + "");
							JYApplication.getInstance().setToken(token);
							JYApplication.getInstance().setPassword(ed_pwd.getText().toString());
							JYApplication.getInstance().setPhoneNum(ed_tel.getText().toString());

							locationTool.doLocation();
							int statusCode = rb.getStatusCode();

							// 登录失败的状态码
							if (statusCode == 4003
									|| statusCode == 4002
									|| statusCode == 4008
									|| statusCode == 4031
									|| statusCode == 4030) {

								// For these codes the server's status text is shown and the dialog
								// is closed; the user stays on this screen.
								Toast.makeText(getApplicationContext(), rb.getStatusInfo(), Toast.LENGTH_SHORT).show();
								stopProgressDialog();
							} else {
								System.out.println("EM login....!!!");
								// The chat account name is the numeric user ID as text, and its
								// password is the one typed here.
								EMChatManager.getInstance().login(id + "", ed_pwd.getText().toString(),
										new EMCallBack() {

											@Override
											public void onSuccess() {
												System.out.println("EM success!!!");
												Intent loginIntent = new Intent(ActivityLogin.this,
														MainActivity.class);
												startActivity(loginIntent);
												// Closing this screen keeps it out of the back stack
												// after MainActivity opens.
												finish();
											}

											@Override
											public void onError(int code, String message) {
												System.out.println("EM error!!!");
												// The toast and the dialog are handled on the UI
												// thread.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														stopProgressDialog();
														Toast.makeText(getApplicationContext(), "登录失败，请重试", Toast.LENGTH_SHORT).show();
													}
												});
											}

											@Override
											public void onProgress(int progress, String status) {
												System.out.println("EM progress!!!");
											}
										});
							}
						}
					}
				});
				break;
			case R.id.act_login_forget_pwd:
				nextActivity = new Intent(ActivityLogin.this, ActivityPhone.class);
				startActivity(nextActivity);
				break;
			case R.id.act_login_regist:
				nextActivity = new Intent(ActivityLogin.this, ActivityRegist.class);
				startActivity(nextActivity);
				break;
		}
	}

	private void startProgressDialog() {
		// Reuses an existing dialog; a new one is built only after stopProgressDialog has cleared
		// the field.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("登录中...");
		}
		progressDialog.show();

	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next start build a fresh dialog and makes a second stop
			// do nothing.
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses any dialog still showing so it does not outlive the activity.
		stopProgressDialog();
		if (locationTool.isStart()) {
			locationTool.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == pwd_check) {
			// When checked, the password is shown as plain text; unchecking masks it again.
			if (isChecked) {
				ed_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			} else {
				ed_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}
}
