/*
 * Registration screen that checks a phone number and password before handing them to the
 * verification step. A click on the next button runs the checks in order and shows a toast for the
 * first one that fails. Only when all of them pass are tel and pwd put into the intent for
 * ActivityVerify. The password checkbox switches the password field between plain and hidden text,
 * and the provision link opens the agreement screen.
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

import com.mivavel.JYApplication;
import com.mivavel.R;

/**
 * 注册页面
 * 
 */
public class ActivityRegist extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private Button btn_next;
	private EditText ed_pwd, ed_tel;
	private CheckBox pwd_check, provision_check;
	private TextView tv_provision;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_regist);
		initView();
	}

	private void initView() {
		btn_next = (Button) findViewById(R.id.act_regist_btn);
		btn_next.setOnClickListener(this);

		ed_pwd = (EditText) findViewById(R.id.act_regist_pwd_ed);
		ed_tel = (EditText) findViewById(R.id.act_regist_tel_ed);

		pwd_check = (CheckBox) findViewById(R.id.act_regist_pwd_check);
		provision_check = (CheckBox) findViewById(R.id.act_regist_check);

		tv_provision = (TextView) findViewById(R.id.act_regist_provision);
		tv_provision.setOnClickListener(this);

		pwd_check.setOnCheckedChangeListener(this);
		provision_check.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_regist_btn:
			String tel = ed_tel.getText().toString();
			String pwd = ed_pwd.getText().toString();
			// Checks run in this order: both fields non-empty, then a length from 6 to 32
			// inclusive, then the agreement ticked. For example, a 5-character password shows the
			// too-short toast even when the agreement box is also unticked.
			if (!tel.isEmpty() && !pwd.isEmpty()) {
				if (pwd.length() < 6) {
					Toast.makeText(getApplicationContext(), "密码不能低于6位",
							Toast.LENGTH_SHORT).show();
				} else if (pwd.length() > 32) {
					Toast.makeText(getApplicationContext(), "密码不能超过32位",
							Toast.LENGTH_SHORT).show();
				} else if (!provision_check.isChecked()) {
					Toast.makeText(getApplicationContext(), "请先同意《用户协议》",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent nextIntent = new Intent(this, ActivityVerify.class);
					// The phone number and password travel to the next screen only as these two
					// extras; nothing is stored on this screen.
					nextIntent.putExtra("tel", tel);
					nextIntent.putExtra("pwd", pwd);
					startActivity(nextIntent);
				}
			} else {
				Toast.makeText(getApplicationContext(), "用户名和密码不能为空",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.act_regist_provision:
			Intent provisionIntent = new Intent(this, ActivityProvision.class);
			startActivity(provisionIntent);
			break;
		default:
			break;
		}
	}

	public void back(View view) {
		this.finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the password toggle is handled. provision_check also reports here but falls to
		// default, because its state is read directly when next is clicked.
		switch (buttonView.getId()) {
		case R.id.act_regist_pwd_check:
			if (isChecked) {
				ed_pwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			} else {
				ed_pwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;
		default:
			break;
		}
	}
}
