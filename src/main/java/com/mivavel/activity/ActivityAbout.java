/*
 * Shows an about screen with two tappable text views: one opens the provision screen, the other
 * starts a manual update check through the Umeng update agent. Automatic popups are turned off for
 * that check, so a listener chooses what to show for each status it gets back.
 */
package com.mivavel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.widgets.BoldTextView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class ActivityAbout extends BaseActivity implements View.OnClickListener{
	private BoldTextView tv_provision;
	private BoldTextView tv_version;
	/**
	 * Set in onCreate and read inside the update listener, which only runs after a click, so it is
	 * assigned by the time it is used.
	 */
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_about);
		initView();
		mContext = this;
	}
	private void initView(){
		tv_provision = (BoldTextView) findViewById(R.id.act_about_provision);
		tv_provision.setOnClickListener(this);
		tv_version = (BoldTextView) findViewById(R.id.act_about_update);
		tv_version.setOnClickListener(this);
	}
	public void back(View view){
		finish();
	}
	@Override
	public void onClick(View v) {
		if(v==tv_provision){
			Intent provisionIntent = new Intent(this,ActivityProvision.class);
			startActivity(provisionIntent);
		}
		if(v == tv_version){
			// With the automatic popup off, the listener below is the only place that reacts to
			// the result, and a found update must be shown through showUpdateDialog by hand.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					// Status values outside 0 to 3 match no case and show nothing.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT)
								.show();
						break;
					case 2: // none wifi
						Toast.makeText(mContext, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(mContext, "超时", Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			// The listener is registered first so that the result of this check reaches it.
			UmengUpdateAgent.update(this);
		}
	}
}
