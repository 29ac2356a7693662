/*
 * Pull-to-refresh list of one user's posts, loaded in batches from a server by post id. The user
 * id and title come from the starting intent. fresh asks for posts newer than a given id and
 * inserts them at the front of drs, and load asks for older ones and appends them. Both send the
 * application token as the Authorization header and signal the pull view when they finish.
 * onRefresh and onMore take that id from the first or the last item, and tapping an item opens its
 * detail screen.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.CircleAdapter;
import com.mivavel.beans.DynamicResp;
import com.mivavel.beans.DynamicReturn;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class ActivityUserCircle extends BaseActivity implements
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener {
	private PullDownView pv;
	private ListView lv;
	/* 前一Activity传来的参数，用于判断要获取谁的动态 */
	private int userID;
	private String nickname;
	private CircleAdapter adapter;
	private List<DynamicResp> drs = new ArrayList<DynamicResp>();
	/**
	 * getInstance returns the most recently created instance; this class never clears the field.
	 */
	private static ActivityUserCircle instance;
	private BoldTextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_user_circle);
		instance = this;
		Intent intent = getIntent();
		userID = intent.getIntExtra("id", 0);
		nickname = intent.getStringExtra("title");
		initView();
		initData();
	}

	public static ActivityUserCircle getInstance() {
		return instance;
	}

	private void initView() {
		title = (BoldTextView)findViewById(R.id.act_user_circle_title);
		pv = (PullDownView) findViewById(R.id.act_user_circle_pv);
		pv.setOnPullDownListener(this);
		lv = pv.getListView();
		lv.setOnItemClickListener(this);
		adapter = new CircleAdapter(ActivityUserCircle.this, drs);
		lv.setAdapter(adapter);
		pv.enableAutoFetchMore(false, 1);
		title.setText(nickname);
	}

	public void back(View view) {
		this.finish();
	}

	/**
	 * 打开动态页面的时候初始化要获取的内容
	 */
	private void initData() {
		fresh(userID, 0);
		adapter.notifyDataSetChanged();
		pv.notifyDidLoad();
	}

	/**
	 * 获取比dID更新的用户动态内容，插入到列表开头
	 * @param userID
	 * @param dID
	 */
	private void fresh(int userID, long dID) {
		String uri = "http://203.0.113.10/mivavel/dynamic/user/" + userID
				+ "/up/dynamic/" + dID;
		RequestHeader header = new RequestHeader("Authorization",
				JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header,
				new HttpConnection.CallbackListener() {

					@Override
					public void callBack(String result) {
						// A result of fail, or JSON that parses to null, leaves the list
						// unchanged, but notifyDidRefresh still runs so the pull indicator is told
						// the refresh ended.
						if (!result.equals("fail")) {
							DynamicReturn dReturn = JsonTool
									.jsonToObject(result,
											DynamicReturn.class);
							if (dReturn != null) {
								if (dReturn.getDynamics() != null) {
									// Inserting at index 0 puts the newer batch ahead of the
									// existing items and keeps the list newest first, which
									// onRefresh relies on when it reads the first item's id.
									drs.addAll(0, dReturn.getDynamics());
									adapter.notifyDataSetChanged();
								}
							}
						}
						pv.notifyDidRefresh();
					}
				});
	}

	/**
	 * 加载比dId更早的用户动态内容，追加到列表末尾
	 * @param userID
	 * @param dId
	 */
	private void load(int userID, long dId) {
		String uri = "http://203.0.113.10/mivavel/dynamic/user/" + userID
				+ "/down/dynamic/" + dId;
		RequestHeader header = new RequestHeader("Authorization",
				JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header,
				new HttpConnection.CallbackListener() {

					@Override
					public void callBack(String result) {
						if (!result.equals("fail")) {
							DynamicReturn dReturn = JsonTool
									.jsonToObject(result,
											DynamicReturn.class);
							if (dReturn != null) {
								if (dReturn.getDynamics() != null) {
									drs.addAll(dReturn.getDynamics());
									adapter.notifyDataSetChanged();
								}
							}
						}
						// Called whether or not the request added items, so the load-more state
						// ends either way.
						pv.notifyDidMore();
					}
				});
	}

	@Override
	public void onRefresh() {
		long did = 0;
		// With an empty list the id is 0, which is the same request initData makes.
		if (drs.size() > 0) {
			did = drs.get(0).getDynamicID();
		}
		fresh(userID, did);
	}

	@Override
	public void onMore() {
		long did = 0;
		if (drs.size() > 0) {
			// The last item holds the oldest id, so load fetches the posts that come before it.
			did = drs.get(drs.size() - 1).getDynamicID();
		}
		load(userID, did);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListView lv = (ListView) parent;
		DynamicResp resp = (DynamicResp) lv.getAdapter().getItem(position);
		long dynamicID = resp.getDynamicID();
		/* 跳转到动态详情页面 */
		Intent intent = new Intent(ActivityUserCircle.this , ActivityCircleDetail.class);
		intent.putExtra("dynamicID", dynamicID);
		intent.putExtra("field", "personal");
		startActivity(intent);
	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		// Clearing first means the fresh call with id 0 reloads from the newest post instead of
		// adding duplicates of the items already shown.
		drs.clear();
		adapter.notifyDataSetChanged();
		fresh(userID,0);
	}
}
