/*
 * Shows a feed of dynamics in two tabs, followed and nearby, through the single list drs that
 * backs the adapter. Switching tabs, refreshing and paging all rebuild drs from the local database
 * caches, not from server responses directly. Server callbacks first save fetched items into the
 * follow or nearby DAO, then reread a five-item slice through initFollow or initNear. Those
 * methods replace or append to drs and post a handler message that updates the adapter and ends
 * the pull-down indicator. The field where picks the tab that refresh and load-more act on, and
 * start holds the database offset used after a server page of older items arrives.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.CircleAdapter;
import com.mivavel.beans.DynamicResp;
import com.mivavel.beans.DynamicReturn;
import com.mivavel.db.CircleFollowDAO;
import com.mivavel.db.CircleNearDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.BoldTextView;
import com.mivavel.widgets.PullDownView;

import java.util.ArrayList;
import java.util.List;

public class ActivityCircle extends BaseActivity implements AdapterView.OnItemClickListener,
		PullDownView.OnPullDownListener, View.OnClickListener {

	/**
	 * 首次加载
	 */
	private static final int WHAT_LOAD = 0;
	/**
	 * Posted after a pull-down refresh has replaced the list, so the handler ends the refresh
	 * indicator rather than the load or load-more one.
	 */
	private static final int WHAT_REFRESH = 1;
	/**
	 * 加载更多
	 */
	private static final int WHAT_MORE = 2;
	/**
	 * 加载完成
	 */
	private static final int WHAT_LOAD_COMPLETED = 3;
	
	/**
	 * Values of where; onRefresh, refresh and onMore branch on them.
	 */
	private static final int FOLLOW = 0;
	private static final int NEARBY = 1;
	
	// 圈的类型
	private int where = FOLLOW;
	
	/**
	 * Passed to initFollow and initNear: LOAD and MORE append to drs, REFRESH and DEFAULT clear it
	 * first, and only DEFAULT updates the adapter directly instead of posting a handler message.
	 */
	private static final int LOADTYPE_LOAD = 10;
	private static final int LOADTYPE_REFRESH = 11;
	private static final int LOADTYPE_MORE = 12;
	private static final int LOADTYPE_DEFAULT = 13;
	
	/**
	 * True only during a touch scroll or fling, so onScroll reacts to user scrolling and ignores
	 * calls made while the list is idle.
	 */
	private boolean isScrolling;
	
	/**
	 * Assigned the most recently created instance in onCreate.
	 */
	public static ActivityCircle instance;
	
	private PullDownView pv;
	private ListView lv;
	private CircleAdapter adapter;
	
	private CircleFollowDAO cfDao;
	private CircleNearDAO cnDao;

	/**
	 * Database offset for the slice read after a server load-more. It is reset to 5 whenever the
	 * list is rebuilt from offset 0, because each rebuild shows the first five cached items.
	 */
	private int start = 5;
	// 附近等级
	private int nearbyLevel = 5;
	
	private BoldTextView title_follow;
	private BoldTextView title_near;

	/**
	 * First visible index when the camera button was last shown or hidden, compared against new
	 * scroll positions to tell the scroll direction.
	 */
	private int lastVisibleItemPosition = 0;

	/**
	 * Passed to the adapter at creation and changed only in place with clear and addAll, followed
	 * by an adapter notification.
	 */
	private List<DynamicResp> drs = new ArrayList<DynamicResp>();
	/**
	 * Scratch buffers that each getDynamicsFromDB call empties and refills; they hold only the
	 * latest slice, not the whole feed.
	 */
	private List<DynamicResp> followDrs = new ArrayList<DynamicResp>();
	private List<DynamicResp> nearByDrs = new ArrayList<DynamicResp>();

	private Button btn_camera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_circle);
		
		instance = this;
		// Both DAOs must exist before dataInit, which reads the caches immediately.
		cfDao = new CircleFollowDAO(this);
		cnDao = new CircleNearDAO(this);
		// 初始化界面
		initView();
		//刷新数据
		dataInit();
	}

	private void initView() {
		pv = (PullDownView) findViewById(R.id.circle_list);
		pv.setOnPullDownListener(this);
		lv = pv.getListView();
		// 设置分割线颜色
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
		// 设置分割线高度
		lv.setDividerHeight(2);
		
		adapter = new CircleAdapter(this, drs);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(this);
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 处于Fling状态
					isScrolling = true;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
					isScrolling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚屏
					isScrolling = true;
					break;
				}

			}

			// FirstVisibleItem是当前第一个可见的item的position值
			// VisibleItemCount是当前一共可见的item的总数；
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isScrolling) {
					// Example: going from first item 3 to 4 hides the button, and coming back to 2
					// shows it. An unchanged index returns early, so lastVisibleItemPosition moves
					// only when the direction is known.
					if (firstVisibleItem > lastVisibleItemPosition) {
						btn_camera.setVisibility(View.GONE);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						btn_camera.setVisibility(View.VISIBLE);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
		});
		// 开启自动加载功能
		pv.enableAutoFetchMore(true, 1);
		
		// onScroll touches this button only while isScrolling is true, which takes a user scroll,
		// so assigning it after the listener is registered is enough.
		btn_camera = (Button) findViewById(R.id.act_circle_camera);
		btn_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(ActivityCircle.this, CameraActivity.class);
				startActivity(cameraIntent);
			}
		});
		title_follow = (BoldTextView) findViewById(R.id.circle_title_follow);
		title_near = (BoldTextView) findViewById(R.id.circle_title_near);
		
		title_follow.setOnClickListener(this);
		title_near.setOnClickListener(this);
	}

	/**
	 * Created during field initialisation, so it is bound to the main thread. HttpConnection
	 * callbacks reach the adapter and the pull view through these messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_LOAD:
				adapter.notifyDataSetChanged();
				pv.notifyDidLoad();
				break;
			case WHAT_REFRESH:
				adapter.notifyDataSetChanged();
				pv.notifyDidRefresh();
				break;
			case WHAT_MORE:
				adapter.notifyDataSetChanged();
				pv.notifyDidMore();
				break;
			}
		}

	};

	/**
	 * 本地有缓存时直接显示，否则从服务器刷新
	 */
	private void dataInit() {
		drs.clear();
		// The cache counts as present only when both tabs have rows. Example: three cached follow
		// items and zero nearby items send both requests to the server.
		if (getDynamicsFromDB(0, 5)) {
			drs.addAll(followDrs);
			handler.sendEmptyMessage(WHAT_LOAD);
		} else {
			// drs was just cleared, so the LOAD append yields the first follow page; freshNear
			// only caches its page unless the nearby tab is open.
			freshFollow(0, LOADTYPE_LOAD);
			freshNear(nearbyLevel, 0);
		}
	}

	/**
	 * Always queries both DAOs with the same offset and count, even when the caller uses only one
	 * of the two buffers.
	 */
	private boolean getDynamicsFromDB(int start, int count) {
		followDrs.clear();
		nearByDrs.clear();
		boolean hasFollow = false, hasNear = false;
		
		List<DynamicResp> followsFromDB = cfDao.getDynamics(start, count);
		List<DynamicResp> nearsFromDB = cnDao.getDynamics(start, count);
		
		if(followsFromDB.size() > 0) {
			followDrs.addAll(followsFromDB);
			hasFollow = true;
		}
		if(nearsFromDB.size() > 0) {
			nearByDrs.addAll(nearsFromDB);
			hasNear = true;
		}
		return hasFollow && hasNear;
	}

	/**
	 * type decides how the follow slice at offset start is merged into drs; see the LOADTYPE
	 * constants.
	 */
	private void initFollow(int start, int count, int type) {
		getDynamicsFromDB(start, count);
		switch (type) {
		case LOADTYPE_LOAD:
			drs.addAll(followDrs);
			handler.sendEmptyMessage(WHAT_LOAD);
			break;
		case LOADTYPE_REFRESH:
			drs.clear();
			drs.addAll(followDrs);
			handler.sendEmptyMessage(WHAT_REFRESH);
			break;
		case LOADTYPE_MORE:
			drs.addAll(followDrs);
			handler.sendEmptyMessage(WHAT_MORE);
			break;
		case LOADTYPE_DEFAULT:
			drs.clear();
			drs.addAll(followDrs);
			// DEFAULT is used from tab clicks on the UI thread, so the adapter is updated directly
			// without the handler.
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors initFollow for the nearby cache, reading the slice into nearByDrs before merging.
	 */
	private void initNear(int start, int count, int type) {
		getDynamicsFromDB(start, count);
		switch (type) {
		case LOADTYPE_LOAD:
			drs.addAll(nearByDrs);
			handler.sendEmptyMessage(WHAT_LOAD);
			break;
		case LOADTYPE_REFRESH:
			drs.clear();
			drs.addAll(nearByDrs);
			handler.sendEmptyMessage(WHAT_REFRESH);
			break;
		case LOADTYPE_MORE:
			drs.addAll(nearByDrs);
			handler.sendEmptyMessage(WHAT_MORE);
			break;
		case LOADTYPE_DEFAULT:
			drs.clear();
			drs.addAll(nearByDrs);
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	// 刷新关注的动态
	private void freshFollow(long dynamicID, final int type) {
		// Every caller here passes 0 as the ID. The response is saved to the follow cache, and the
		// list is rebuilt from offset 0 using the caller's type.
		String uri = "http://203.0.113.10/app/dynamic/follow/up/dynamic/" + dynamicID;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				Log.e("circle follow", result);
				DynamicReturn dReturn = JsonTool.jsonToObject(result, DynamicReturn.class);
				// When parsing fails, nothing is saved and no handler message is sent.
				if(dReturn != null) {
					cfDao.saveDynamic(dReturn.getDynamics());
					initFollow(0, 5, type);
				}
			}
		});
	}

	// 刷新附近的动态
	private void freshNear(int nearbyRank, long dynamicID) {
		String uri = "http://203.0.113.10/app/dynamic/nearby/" + nearbyRank + "/up/dynamic/" + dynamicID;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				Log.e("circle near", result);
				DynamicReturn dReturn = JsonTool.jsonToObject(result, DynamicReturn.class);
				if(dReturn != null) {
					// Keeps the server's rank so that later refresh and load-more requests reuse
					// it in their URLs.
					nearbyLevel = dReturn.getNearbyRank();
					cnDao.saveDynamic(dReturn.getDynamics());
					// 只在附近页显示：首次加载时关注页的列表不被覆盖
					if (where == NEARBY) {
						initNear(0, 5, LOADTYPE_REFRESH);
					}
				}
			}
		});
	}

	// 关注 加载更多
	private void loadFollow(long dynamicID) {
		// dynamicID is the ID of the last row shown, supplied by onMore.
		String uri = "http://203.0.113.10/app/dynamic/follow/down/dynamic/" + dynamicID;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				DynamicReturn dynamicReturn = JsonTool.jsonToObject(result, DynamicReturn.class);
				if(dynamicReturn != null) {
					// An empty page means nothing older exists: toast, end the load-more
					// indicator, save nothing.
					if(dynamicReturn.getDynamics().size() == 0) {
						Toast.makeText(ActivityCircle.this, "已到最后一页", Toast.LENGTH_SHORT).show();
						pv.notifyDidMore();
					} else {
						cfDao.saveDynamic(dynamicReturn.getDynamics());
						// onMore set start to drs.size() before this request. Example: with 10
						// rows shown, the new items are saved and cache rows 10 to 14 are
						// appended.
						initFollow(start, 5, LOADTYPE_MORE);
					}
				}
			}
		});
	}

	// 附近 加载更多
	private void loadNear(int nearbyRank, long dynamicID) {
		String uri = "http://203.0.113.10/app/dynamic/nearby/" + nearbyRank + "/down/dynamic/" + dynamicID;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {

			@Override
			public void callBack(String result) {
				DynamicReturn dynamicReturn = JsonTool.jsonToObject(result, DynamicReturn.class);
				if(dynamicReturn != null) {
					if(dynamicReturn.getDynamics().size() == 0) {
						Toast.makeText(ActivityCircle.this, "已到最后一页", Toast.LENGTH_SHORT).show();
						pv.notifyDidMore();
					} else {
						// Same flow as loadFollow, but the nearby rank is also updated from the
						// response.
						nearbyLevel = dynamicReturn.getNearbyRank();
						cnDao.saveDynamic(dynamicReturn.getDynamics());
						initNear(start, 5, LOADTYPE_MORE);
					}
				}
			}
		});
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView lv = (ListView) parent;
		// The ID comes from the adapter's item at the clicked position and is passed to the detail
		// screen as the dynamicID extra.
		long dynamicID = ((DynamicResp) lv.getAdapter().getItem(position)).getDynamicID();
		Intent intent = new Intent(this, ActivityCircleDetail.class);
		intent.putExtra("dynamicID", dynamicID);
		startActivity(intent);
	}

	@Override
	public void finish() {
		super.finish();
		// Applied after every finish, including the one from back().
		overridePendingTransition(R.anim.default_anim, R.anim.dync_out_left);
	}

	// 从外部触发刷新当前圈子
	public void refresh() {
		// Public twin of onRefresh; start is reset at once, before the server responds.
		if (where == FOLLOW) {
			freshFollow(0, LOADTYPE_REFRESH);
			start = 5;
		} else if (where == NEARBY) {
			freshNear(nearbyLevel, 0);
			start = 5;
		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		if (where == FOLLOW) {
			freshFollow(0, LOADTYPE_REFRESH);
			start = 5;
		} else if (where == NEARBY) {
			freshNear(nearbyLevel, 0);
			start = 5;
		}
	}

	// 加载更多
	@Override
	public void onMore() {
		// Cache first: rows beyond drs.size() are shown from the database, and the server is asked
		// for older items only when the cache is exhausted. Example: 10 rows shown and no cached
		// row at offset 10 sets start to 10 and requests after row 9's ID.
		if (where == FOLLOW) {
			// 缓存里还有就先显示缓存，没有了再向服务器要更早的
			if (drs.isEmpty() || cfDao.getDynamics(drs.size(), 5).size() > 0) {
				// The isEmpty check also keeps the else branch from calling get(-1) on an empty
				// list.
				initFollow(drs.size(), 5, LOADTYPE_MORE);
			} else {
				start = drs.size();
				long dId = drs.get(drs.size() - 1).getDynamicID();
				loadFollow(dId);
			}
		} else if (where == NEARBY) {
			// 缓存里还有就先显示缓存，没有了再向服务器要更早的
			if (drs.isEmpty() || cnDao.getDynamics(drs.size(), 5).size() > 0) {
				initNear(drs.size(), 5, LOADTYPE_MORE);
			} else {
				start = drs.size();
				long dId = drs.get(drs.size() - 1).getDynamicID();
				loadNear(nearbyLevel, dId);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Switches the tab, highlights its title and rebuilds drs from that tab's cache only, with
		// no server request.
		switch (v.getId()) {
		case R.id.circle_title_follow:
			where = FOLLOW;
			title_follow.setTextColor(getResources().getColor(R.color.white_txt));
			title_near.setTextColor(getResources().getColor(R.color.circle_dark_white_txt));
			initFollow(0, 5, LOADTYPE_DEFAULT);
			start = 5;
			break;
		case R.id.circle_title_near:
			where = NEARBY;
			title_follow.setTextColor(getResources().getColor(R.color.circle_dark_white_txt));
			title_near.setTextColor(getResources().getColor(R.color.white_txt));
			initNear(0, 5, LOADTYPE_DEFAULT);
			start = 5;
			break;
		default:
			break;
		}
	}

}
