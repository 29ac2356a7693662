/*
 * First step of password recovery: passes the typed phone number as the tel extra to
 * ActivityPassword, which sends the SMS code and takes the new password.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivavel.JYApplication;
import com.mivavel.R;

public class ActivityPhone extends BaseActivity implements View.OnClickListener{
	private Button btn_next;
	private EditText ed_tel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_phone);
		initView();
	}
	
	private void initView(){
		btn_next=(Button)findViewById(R.id.act_phone_btn_next);
		ed_tel=(EditText)findViewById(R.id.act_phone_ed);
		btn_next.setOnClickListener(this);
	}
	
	public void back(View view){
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_phone_btn_next:
			// Forwarded exactly as typed, with no format or emptiness check, so an empty field
			// passes an empty tel.
			String tel=ed_tel.getText().toString();
			Intent intent=new Intent(this,ActivityPassword.class);
			intent.putExtra("tel",tel);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
