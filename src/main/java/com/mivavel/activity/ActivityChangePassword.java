/*
 * Changes the signed-in user's password. The new password must be 6 to 32 characters and typed the
 * same twice; then the old and new passwords go as JSON in a PUT to the user's password endpoint.
 * A reply with status code 5000 counts as success and sends the user to the login screen. A forgot
 * link opens the phone screen instead.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.beans.BeanResetPwd;
import com.mivavel.beans.BeanReturn;
import com.mivavel.http.HttpConnection;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.BoldTextView;

public class ActivityChangePassword extends BaseActivity{
	private EditText ed_old,ed_new,ed_new_again;
	private String oldPwd,newPwd,newPwdAgain;
	private BoldTextView tv_forget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_change_pwd);
		initView();
	}
	
	private void initView() {
		ed_old = (EditText) findViewById(R.id.act_change_old);
		ed_new = (EditText) findViewById(R.id.act_change_new);
		ed_new_again = (EditText) findViewById(R.id.act_change_new_again);
		tv_forget = (BoldTextView) findViewById(R.id.act_change_forget);
		tv_forget.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActivityChangePassword.this,ActivityPhone.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}
	
	public void back(View view){
		finish();
	}
	public void save(View view){
		oldPwd = ed_old.getText().toString();
		newPwd = ed_new.getText().toString();
		newPwdAgain = ed_new_again.getText().toString();
		
		// Only the new password is checked here; e.g. a 5-character entry is rejected at once,
		// while a wrong old password is left for the server to refuse.
		if(newPwd.length() < 6 || newPwd.length() > 32){
			Toast.makeText(this,"密码必须为6-32位",Toast.LENGTH_SHORT).show();
		}else if(!newPwd.equals(newPwdAgain)){
			Toast.makeText(this,"两次输入的新密码不一致，请重新输入",Toast.LENGTH_SHORT).show();
		}else{
			//给网络发送请求
			String uri = "http://203.0.113.10/mivavel/verifyUsers/" + JYApplication.getInstance().getUserID()+"/password";
			String data = "";
			BeanResetPwd beanResetPwd = new BeanResetPwd(oldPwd, newPwd);
			try{
				data = JsonTool.objectToJson(beanResetPwd);
			}catch(Exception e){
				e.printStackTrace();
			}
			HttpConnection.getInstance().put(uri, data, null, new HttpConnection.CallbackListener() {
				@Override
				public void callBack(String result) {
					// A reply that fails to parse gives null and is treated like a non-5000 code,
					// so it also shows the failure toast.
					BeanReturn br = JsonTool.jsonToObject(result, BeanReturn.class);
					if(br == null || br.getStatusCode() != 5000){
						Toast.makeText(getApplicationContext(), "修改密码失败，请输入正确的原始密码", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "修改密码成功，请重新登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(ActivityChangePassword.this,ActivityLogin.class);
						startActivity(intent);
						// Finished after the login screen starts, so pressing back does not return
						// to this form.
						finish();
					}
				}
			});
		}
	}
	
}
