/*
 * Shows the user's conversation list page by page from the server, with pull-down reloading the
 * first page and pull-up appending the next. Every request goes through getData. Its callback
 * filters out conversations with oneself via selectData, clears or appends to infos according to
 * the request type, and posts that type to the handler so any pull indicator closes. Tapping a row
 * opens a chat whose OK result reloads the list, and a long press offers to delete the
 * conversation, then reloads.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.ContactAdapter;
import com.mivavel.beans.DialogueListReturn;
import com.mivavel.beans.DialogueUserInfo;
import com.mivavel.beans.Status;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.CustomProgressDialog;
import com.mivavel.widgets.JyPopWindow;
import com.mivavel.widgets.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ActivityContact extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private static final String TAG = "Contact";

	// 刷新
	private static final int REFRESH_TYPE_REFRESH = 0;
	/**
	 * These types double as handler message codes; only REFRESH and MORE have handler cases,
	 * because only those follow a pull gesture.
	 */
	private static final int REFRESH_TYPE_LOAD = 1;
	private static final int REFRESH_TYPE_MORE = 2;
	private static final int REFRESH_TYPE_DEFAULT = 3;

	private ListView lv;
	private ContactAdapter adapter;
	private PullToRefreshView pv;

	/**
	 * Last page loaded successfully. It advances only when a MORE response is handled.
	 */
	private int page = 1;

	private List<DialogueUserInfo> infos = new ArrayList<DialogueUserInfo>();
	private CustomProgressDialog progressDialog = null;
	/**
	 * Month-day and hour-minute in the default locale, used for the header's last-updated label.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_contact);

		initView();
		getData(REFRESH_TYPE_LOAD, page);
	}

	private void initView() {
		pv = (PullToRefreshView) findViewById(R.id.act_contact_pv);
		lv = (ListView) findViewById(R.id.act_contact_list);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
		lv.setDivider(null);
		adapter = new ContactAdapter(this, infos);
		lv.setAdapter(adapter);
		
		pv.setOnHeaderRefreshListener(this);
        pv.setOnFooterRefreshListener(this);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_TYPE_REFRESH:
				pv.onHeaderRefreshComplete("更新于："+ getTime());
				break;
			case REFRESH_TYPE_MORE:
				pv.onFooterRefreshComplete();
				break;
			}
		}

	};

	public void back(View view) {
		finish();
	}

	// 获取会话列表
	private void getData(final int type, int page) {
		// page is 1-based here; refresh and header pulls always pass 1.
		String uri = "http://203.0.113.10/app/userRelation/dialogue/page/" + page;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());

		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				// A "fail" result skips parsing but still reaches the handler message below.
				if(!result.equals("fail")) {
					System.out.println("contact : " + result);
				
					DialogueListReturn dlr = JsonTool.jsonToObject(result,
							DialogueListReturn.class);
					
					if (dlr != null && dlr.getDialogueUserInfos() != null) {
						switch (type) {
						case REFRESH_TYPE_LOAD:
							infos.clear();
							selectData(dlr.getDialogueUserInfos());
							adapter.notifyDataSetChanged();
							break;
						case REFRESH_TYPE_REFRESH:
							infos.clear();
							selectData(dlr.getDialogueUserInfos());
							adapter.notifyDataSetChanged();
							break;
						case REFRESH_TYPE_MORE:
							selectData(dlr.getDialogueUserInfos());
							adapter.notifyDataSetChanged();
							// The page counter is committed only on success. Example: page 1 and a
							// footer pull request page 2, which becomes page on arrival; if the
							// request fails, page stays 1 and the next pull asks for 2 again.
							ActivityContact.this.page = page;
							break;
						case REFRESH_TYPE_DEFAULT:
							infos.clear();
							selectData(dlr.getDialogueUserInfos());
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					}
				}
				// Sent whatever the outcome, so the pull indicators stop even on failure or an
				// unparsable response.
				handler.sendEmptyMessage(type);
			}
		});
	}

	// 过滤掉与自己的会话后加入列表
	private void selectData(List<DialogueUserInfo> datas) {
		// Removes rows whose target user equals their own user, modifying the caller's list in
		// place, then appends what remains.
		Iterator<DialogueUserInfo> iter = datas.iterator();
		while (iter.hasNext()) {
			DialogueUserInfo info = iter.next();
			int targetUserID = info.getTargetUserID();
			int id = info.getUserID();
			if (targetUserID == id) {
				iter.remove();
			}
		}
		infos.addAll(datas);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.default_anim, R.anim.dync_out_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list that the adapter was built with.
		infos.clear();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView lv = (ListView) parent;
		String username = ((DialogueUserInfo) lv.getAdapter().getItem(position)).getNickname();
		int targetId = ((DialogueUserInfo) lv.getAdapter().getItem(position)).getTargetUserID();
		String avatarThumb = ((DialogueUserInfo) lv.getAdapter().getItem(position)).getUrlOfAvatarThumb();
		
		Intent chatIntent = new Intent(this, ActivityChat.class);
		chatIntent.putExtra("userName", username);
		chatIntent.putExtra("userID", targetId);
		chatIntent.putExtra("receiveAvatar", avatarThumb);
		chatIntent.putExtra("isFromContact", true);
		// Request code 0 is what onActivityResult checks before reloading.
		startActivityForResult(chatIntent, 0);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ListView lv = (ListView) parent;
		final int targetId = ((DialogueUserInfo) lv.getAdapter().getItem(position)).getTargetUserID();

		JyPopWindow pw = new JyPopWindow(this);
		pw.setTitle("删除此条会话？").setPositiveText("确定").setNegativeText("取消");
		pw.setPopClickListener(new JyPopWindow.PopClickListener() {

			@Override
			public void popClick(int buttonId) {
				switch (buttonId) {
				case JyPopWindow.BUTTON_POSITIVE:
					startProgressDialog();
					String uri = "http://203.0.113.10/app/userRelation/dialogue/users/" + targetId;
					RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());

					HttpConnection.getInstance().delete(uri, header, new HttpConnection.CallbackListener() {

						@Override
						public void callBack(String result) {
							// The list is reloaded after every delete response, successful or not.
							stopProgressDialog();
							refresh();
							Status status = JsonTool.jsonToObject(result, Status.class);
							// Only status code 5000 counts as a successful delete; a null parse
							// counts as failure.
							Toast.makeText(ActivityContact.this, status != null && status.getStatusCode() == 5000 ? "删除会话成功" : "删除会话失败", Toast.LENGTH_SHORT).show();
						}
					});
					break;
				default:
					break;
				}
			}
		}).show();

		// Returning true consumes the long press, so onItemClick does not also fire.
		return true;
	}

	// 删除会话或聊天返回后刷新
	public void refresh() {
		// Resets to the first page and uses DEFAULT, which clears infos but posts a message with
		// no handler case.
		page = 1;
		getData(REFRESH_TYPE_DEFAULT, page);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 0) {
			refresh();
		}
	}

	private void startProgressDialog() {
		// Created lazily; stopProgressDialog nulls it, so each delete shows a new dialog.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("登录中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getData(REFRESH_TYPE_REFRESH, page);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Requests the next page without changing page; the callback commits it.
		getData(REFRESH_TYPE_MORE, page + 1);
	}

	/**
	 * Formats the current time with dateFormat for the refresh label.
	 */
	private String getTime() {
		return dateFormat.format(new Date(System.currentTimeMillis()));
    }

}
