/*
 * Shows the signed-in user's album as a grid of pictures, each tied to a post's dynamic ID, and
 * pages it from the server by that ID. initData fetches the first page with ID 0. Pulling the
 * header calls the "up" endpoint from the first picture and prepends the results; pulling the
 * footer calls the "down" endpoint from the last picture and appends them. count holds the
 * server's total image count and decides when the footer stops. Tapping a picture opens its post,
 * and a long press offers to delete the post locally, on the server and from two cached circle
 * tables.
 */
package com.mivavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.MyPhotoAdapter;
import com.mivavel.beans.Picture;
import com.mivavel.beans.PictureReturn;
import com.mivavel.db.CircleFollowDAO;
import com.mivavel.db.CircleNearDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.JyPopWindow;
import com.mivavel.widgets.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ActivityMyPhoto extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private PullToRefreshView pv;
	private GridView gridView;
	private MyPhotoAdapter adapter;
	private List<Picture> pictures=new ArrayList<Picture>();
	/**
	 * Read once when the activity object is constructed, so this instance never sees a later
	 * change of user.
	 */
	private String userID=JYApplication.getInstance().getUserID();
	/**
	 * Total image count reported by the server. onFooterRefresh stops loading once pictures.size()
	 * equals it, and deleteDynamic lowers it for each removed picture to keep the two in step.
	 */
	private int count;
	/**
	 * Static handle set in onCreate and returned by getInstance; it points at the most recently
	 * created instance.
	 */
	private static ActivityMyPhoto instance;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private static final int WHAT_REFRESH = 1;
	private static final int WHAT_LOAD = 2;

	/**
	 * Ends the pull animations. WHAT_REFRESH closes the header with the current time in MM-dd
	 * HH:mm format, and WHAT_LOAD closes the footer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_REFRESH:
				pv.onHeaderRefreshComplete("更新于："
						+ getTime());
				break;
			case WHAT_LOAD:
				pv.onFooterRefreshComplete();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_my_photo);
		initView();
		initData();
	}

	public static ActivityMyPhoto getInstance() {
		return instance;
	}

	private void initView() {
		pv = (PullToRefreshView) findViewById(R.id.act_my_photo_pull);
		gridView = (GridView) findViewById(R.id.act_my_photo_grid);

		adapter = new MyPhotoAdapter(this,pictures);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		pv.setOnHeaderRefreshListener(this);
		pv.setOnFooterRefreshListener(this);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.default_anim, R.anim.dync_out_left);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//取得被点击的动态 id 
		GridView gv=(GridView)parent;
		Picture p=(Picture)gv.getAdapter().getItem(position);
		long dID=p.getDynamicID();
		Intent intent = new Intent(this, ActivityCircleDetail.class);
		intent.putExtra("dynamicID",dID);
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		GridView gv=(GridView)parent;
		Picture p=(Picture)gv.getAdapter().getItem(position);
		// Made final so the popup listener can still use it after this method returns.
		final long dID=p.getDynamicID();
		new JyPopWindow(this)
				.setTitle(getResources().getString(R.string.delete_dynamic))
				.setPositiveText(
						getResources().getString(R.string.confirm))
				.setNegativeText(
						getResources().getString(R.string.cancel))
						.setPopClickListener(new JyPopWindow.PopClickListener() {
							
							@Override
							public void popClick(int buttonId) {
								switch (buttonId) {
								case JyPopWindow.BUTTON_POSITIVE:
									deleteDynamic(dID);
									break;

								default:
									break;
								}
							}
						}).show();
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}

	private void deleteDynamic(final long dynamicID) {
		// Removes every picture belonging to the post, since one post can hold several, and lowers
		// count once per picture. For example, a post with 3 pictures in a fully loaded 20-picture
		// album leaves size 17 and count 17.
		Iterator<Picture> iterator=pictures.iterator();
		while (iterator.hasNext()) {
			Picture p=iterator.next();
			if(p.getDynamicID()==dynamicID){
				iterator.remove();
				count--;
			}
		}
		String uri="http://203.0.113.64/mivavel/dynamic/"+dynamicID;
		RequestHeader header=new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		// The two local tables are cleared only in the response callback, whatever the result
		// string says. The grid is already updated before the request finishes.
		HttpConnection.getInstance().delete(uri, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				new CircleFollowDAO(ActivityMyPhoto.this).delete(dynamicID);
				new CircleNearDAO(ActivityMyPhoto.this).delete(dynamicID);
			}
		});
		adapter.notifyDataSetChanged();
	}
	
	private void initData(){
		refresh(0, false);
	}
	
	/**
	 * dID is 0 for the first load and the first picture's post ID on a pull. Results are inserted
	 * at the front of the list. The header completion is sent only when isRefresh is true, so the
	 * initial load leaves the header alone.
	 */
	private void refresh(long dID,final boolean isRefresh){
		String uri="http://203.0.113.64/mivavel/userInfo/album/user/"+userID+"/up/dynamic/"+dID;
		RequestHeader header=new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				System.out.println("result:"+result);
				PictureReturn pr=JsonTool.jsonToObject(result, PictureReturn.class);
				// An empty or unparsable response leaves both the list and count unchanged.
				if(pr!=null&&pr.getAlbum().size()>0){
					pictures.addAll(0,pr.getAlbum());
					count=pr.getCountOfImage();
					adapter.notifyDataSetChanged();
				}
				if(isRefresh){
					handler.sendEmptyMessage(WHAT_REFRESH);
				}
			}
		});
	}
	
	/**
	 * Fetches the page after dID and appends it. The footer completion is sent every time, even
	 * when the response is empty.
	 */
	private void load(long dID){
		String uri="http://203.0.113.64/mivavel/userInfo/album/user/"+userID+"/down/dynamic/"+dID;
		RequestHeader header=new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				PictureReturn pr=JsonTool.jsonToObject(result, PictureReturn.class);
				if(pr!=null&&pr.getAlbum().size()>0){
					pictures.addAll(pr.getAlbum());
					count=pr.getCountOfImage();
					adapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessage(WHAT_LOAD);
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// There are three cases. An empty list just closes the footer, and a size equal to count
		// shows a no-more toast and closes it. Otherwise it loads after the last picture's post
		// ID.
		if(pictures.size()>0){
			if(pictures.size()==count){
				Toast.makeText(getApplicationContext(), "没有更多照片了", Toast.LENGTH_SHORT).show();
				pv.onFooterRefreshComplete();
				return;
			}else{
				long dId=pictures.get(pictures.size()-1).getDynamicID();
				load(dId);
			}
		}else{
			pv.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// With no pictures there is no anchor ID, so it shows a toast and closes the header
		// instead of sending a request.
		if(pictures.size()>0){
			long dId=pictures.get(0).getDynamicID();
			refresh(dId,true);
		}else{
			Toast.makeText(getApplication(), "还没有照片哦", Toast.LENGTH_SHORT).show();
			pv.onHeaderRefreshComplete();
		}
	}
	
	/**
	 * 获取当前时间
	 */
	private String getTime() {
		// Uses the single static SimpleDateFormat; the handler calls it for the header's update
		// time.
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

}
