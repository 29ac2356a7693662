/*
 * Runs the app's main screen: a pull-down list of other users fetched page by page from the
 * server, a left slide menu for navigation and a right slide menu for filters. The filter state in
 * fsb is sent as the JSON body of every list request, and nearbyRank and page are carried from
 * each response into the next request. Choosing a scenic spot in the wheel fills both fsb and mb,
 * and mb then drives the been-there and want-to-go mark buttons through mark, unMark and
 * requestMark. Unread dots, nickname and avatar can be updated from other threads through the
 * static instance. A chat disconnect with error -1014 clears the token and forces the user back to
 * the login screen.
 */
package com.mivavel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.igexin.sdk.PushManager;
import com.mivavel.JYApplication;
import com.mivavel.R;
import com.mivavel.adapters.DistanceAdapter;
import com.mivavel.beans.FarReturnBean;
import com.mivavel.beans.FarSelectBean;
import com.mivavel.beans.FarUserInfo;
import com.mivavel.beans.MarkBean;
import com.mivavel.beans.PersonalInfoReturn;
import com.mivavel.beans.RelationScenic;
import com.mivavel.beans.RelationScenicReturn;
import com.mivavel.db.AreaBean;
import com.mivavel.db.UserInfoDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.widgets.CheckableButton;
import com.mivavel.widgets.CircleImageView;
import com.mivavel.widgets.JyScenicWheel;
import com.mivavel.widgets.PullDownView;
import com.mivavel.widgets.SlideMenu;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,CheckableButton.OnCheckedChangeListener,PullDownView.OnPullDownListener {
	private SlideMenu slideMenu;
	private CheckableButton male;
	private CheckableButton female;
	private CheckableButton all;
	private CheckableButton there;
	private CheckableButton want;
	private CheckableButton beento;
	private PullDownView pv;
	private ListView mlv;
	/**
	 * Shared by reference with the adapter built in initViews, so it is only ever changed in place
	 * (clear, addAll); assigning a new list would leave the adapter showing the old one.
	 */
	private List<FarUserInfo> users = new ArrayList<FarUserInfo>();
	/**
	 * Filter criteria serialized as the request body for initData, refresh and loadMore; reset
	 * swaps in a fresh instance, which is safe because nothing else holds a reference to it.
	 */
	private FarSelectBean fsb = new FarSelectBean();
	private CircleImageView avatar;
	private TextView nick;
	private Button btn_menu;
	private Button btn_circle;
	private Button btn_distance;
	private Button btn_contact;
	private Button btn_msg_center;
	private Button btn_reset;
	private Button btn_friend;
	private Button btn_setting;
	private Button btn_photos;
	private Button btn_province;
	private Button btn_city;
	private Button btn_scenic;
	private Button btn_confirm;
	private ImageView iv_contact_unread;
	private ImageView iv_msg_unread;
	private LinearLayout mark_layout;
	private Button mark_want;
	private Button mark_gone;
	private ImageView iv_gone;
	private ImageView iv_want;
	private EditText ed_label;
	/**
	 * Holds the selected scenic ID and its mark type: 0 none, 1 been there, 2 want to go, 3 both,
	 * as handled in onClick and requestMark.
	 */
	private MarkBean mb = new MarkBean();
	
	
	/**
	 * Number of the last page appended to the list; refresh sets it back to 1 and loadMore
	 * advances it.
	 */
	private int page = 1;
	/**
	 * Taken from every list response and written into fsb before refresh and loadMore, so the
	 * server receives the value it last returned.
	 */
	private int nearbyRank = 6;
	
	private DistanceAdapter adapter;
	private String avatarUrl;
	private String nickname;
	private AlertDialog.Builder conflictBuilder;
	private boolean isConflictDialogShow;
	
	
	/**
	 * Set in onCreate so code outside the activity can call refreshUI and updateNickAndAvatar; it
	 * is null until the first onCreate.
	 */
	private static MainActivity instance;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JYApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_main);
		instance = this;
		initViews();
		initData();
		//获取个人信息
		String uri = "http://203.0.113.10/mivavel/userInfo/personalInfo";
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				PersonalInfoReturn pib = JsonTool.jsonToObject(result, PersonalInfoReturn.class);
				// Only a parsed response with status code 5000 updates the header; any other
				// result leaves the default avatar and an empty nickname.
				if(pib != null && pib.getStatusCode() == 5000 ){
					avatarUrl = pib.getPersonalInfo().getUrlOfAvatarThumb();
					nickname = pib.getPersonalInfo().getNickname();
					Picasso.with(getApplicationContext()).load(avatarUrl).placeholder(R.mipmap.icon_default_boy).error(R.mipmap.icon_default_boy).into(avatar);
					nick.setText(nickname);
					EMChatManager.getInstance().updateCurrentUserNick(nickname);
					// Also stores the profile locally through UserInfoDAO and pushes the nickname
					// to the chat SDK, so both match what the header shows.
					new UserInfoDAO(getApplicationContext()).saveUserInfo(pib.getPersonalInfo());
				}
				
			}
		});
		PushManager.getInstance().initialize(getApplicationContext());
		PushManager.getInstance().bindAlias(getApplicationContext(), JYApplication.getInstance().getUserID());
		
		//注册一个监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(
				new MyOnConnectionListener());
	}

	/**
	 * Returns the most recently created MainActivity, or null before any has been created.
	 */
	public static MainActivity getInstance() {
		return instance;
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		getPush();
	}
	private void initViews() {
		slideMenu = (SlideMenu) this.findViewById(R.id.main_layout);
		pv = (PullDownView) this.findViewById(R.id.act_main_pv);
		male = (CheckableButton) this.findViewById(R.id.filter_check_male);
		female = (CheckableButton) this.findViewById(R.id.filter_check_female);
		all = (CheckableButton) this.findViewById(R.id.filter_check_all);
		there = (CheckableButton) this.findViewById(R.id.filter_check_there);
		want = (CheckableButton) this.findViewById(R.id.filter_check_want);
		beento = (CheckableButton) this.findViewById(R.id.filter_check_beento);
		
		avatar = (CircleImageView) this.findViewById(R.id.menu_avatar);
		nick = (TextView) this.findViewById(R.id.menu_nick);
		btn_menu = (Button) this.findViewById(R.id.act_main_menu);
		btn_circle = (Button) this.findViewById(R.id.menu_friend_circle);
		btn_distance = (Button) this.findViewById(R.id.menu_distance);
		btn_contact = (Button) this.findViewById(R.id.menu_contact);
		btn_msg_center = (Button) this.findViewById(R.id.menu_msg_center);
		
		mark_layout = (LinearLayout) this.findViewById(R.id.act_main_mark_label);

		mark_want = (Button) this.findViewById(R.id.act_main_mark_want_btn);
		mark_gone = (Button) this.findViewById(R.id.act_main_mark_gone_btn);
		
		iv_gone = (ImageView) this.findViewById(R.id.act_main_mark_icon_gone);
		iv_want = (ImageView) this.findViewById(R.id.act_main_mark_icon_want);
		
		iv_contact_unread = (ImageView) this.findViewById(R.id.menu_contact_unread);
		iv_msg_unread = (ImageView) this.findViewById(R.id.menu_msg_center_unread);
		
		btn_reset = (Button) this.findViewById(R.id.menu_right_reset);
		btn_friend = (Button) this.findViewById(R.id.menu_friend);
		btn_setting = (Button) this.findViewById(R.id.menu_setting);
		btn_photos = (Button) this.findViewById(R.id.menu_photo);
		btn_province = (Button) this.findViewById(R.id.menu_right_province);
		btn_city = (Button) this.findViewById(R.id.menu_right_city);
		btn_scenic = (Button) this.findViewById(R.id.menu_right_scenic);
		btn_confirm = (Button) this.findViewById(R.id.menu_right_confirm);
		ed_label = (EditText) this.findViewById(R.id.menu_right_label);
		
		// Wires the pull-down list to this activity (onRefresh, onMore, onItemClick). The six
		// filter buttons each get a click listener and a checked-change listener; together these
		// make each group of three behave like a radio group.
		pv.setPadding(24, 0, 24, 0);
		pv.setOnPullDownListener(this);
		mlv = pv.getListView();
		mlv.setDivider(new ColorDrawable(getResources().getColor(R.color.line)));
		mlv.setDividerHeight(2);
		mlv.setOnItemClickListener(this);
		adapter = new DistanceAdapter(this,users);
		mlv.setAdapter(adapter);
		pv.enableAutoFetchMore(true, 1);
		
		avatar.setOnClickListener(this);
		btn_circle.setOnClickListener(this);
		btn_distance.setOnClickListener(this);
		btn_contact.setOnClickListener(this);
		btn_msg_center.setOnClickListener(this);
		male.setOnClickListener(this);
		male.setOnCheckedChangeListener(this);
		female.setOnClickListener(this);
		female.setOnCheckedChangeListener(this);
		all.setOnClickListener(this);
		all.setOnCheckedChangeListener(this);
		there.setOnClickListener(this);
		there.setOnCheckedChangeListener(this);
		beento.setOnClickListener(this);
		beento.setOnCheckedChangeListener(this);
		want.setOnCheckedChangeListener(this);
		want.setOnClickListener(this);
		
		btn_reset.setOnClickListener(this);
		btn_friend.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		btn_photos.setOnClickListener(this);
		btn_province.setOnClickListener(this);
		btn_city.setOnClickListener(this);
		btn_scenic.setOnClickListener(this);
		
		btn_confirm.setOnClickListener(this);
		mark_want.setOnClickListener(this);
		mark_gone.setOnClickListener(this);
		
	}

	public void menu(View view) {
		openAndCloseLeftMenu();
	}

	/**
	 * Opens the right filter menu only from the main screen; from any other screen it calls
	 * closeMenuRight.
	 */
	public void filter(View view) {
		
		if (slideMenu.isMainScreenShowing()) {
			slideMenu.openMenuRight();
		} else {
			slideMenu.closeMenuRight();
		}
	
	}

	/**
	 * Opening the left menu puts back the normal menu drawable, which replaces the unread variant
	 * set by refreshUI.
	 */
	private void openAndCloseLeftMenu() {
		if (slideMenu.isMainScreenShowing()) {
			btn_menu.setBackgroundResource(R.drawable.main_menu);
			slideMenu.openMenu();
		} else {
			slideMenu.closeMenu();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//标签
		case R.id.act_main_mark_gone_btn:
			// The icon changes at once instead of waiting for the request, and requestMark later
			// sets it from the server's answer.
			if(mb.getTypeOfPlaceMark()==1||mb.getTypeOfPlaceMark()==3){
					mb.setTypeOfPlaceMark(1);
					unMark(mb);
					iv_gone.setBackgroundResource(R.mipmap.distance_icon_gone_normal);
			}else{
					mb.setTypeOfPlaceMark(1);
					mark(mb);
					iv_gone.setBackgroundResource(R.mipmap.distance_icon_gone_selected);
			}
			break;
		case R.id.act_main_mark_want_btn:
			// Same scheme as the been-there button, using type 2 and the want icons.
			if(mb.getTypeOfPlaceMark()==2||mb.getTypeOfPlaceMark()==3){
				mb.setTypeOfPlaceMark(2);
				unMark(mb);
				iv_want.setBackgroundResource(R.mipmap.distance_icon_want_normal);
				
			}else{
				mb.setTypeOfPlaceMark(2);
				mark(mb);
				iv_want.setBackgroundResource(R.mipmap.distance_icon_want_selected);
			}
			break;
		//头像
		case R.id.menu_avatar:
			//查看个人信息
			Intent myinfoIntent = new Intent(this, ActivityUserInfo.class);
			startActivity(myinfoIntent);
			break;
		//我的相册
		case R.id.menu_photo:
			Intent photoIntent = new Intent(this, ActivityMyPhoto.class);
			startActivity(photoIntent);
			overridePendingTransition(R.anim.dync_in_right, R.anim.default_anim);
			break;
		//我的好友
		case R.id.menu_friend:
			Intent friendIntent = new Intent(this, ActivityFriend.class);
			startActivity(friendIntent);
			overridePendingTransition(R.anim.dync_in_right, R.anim.default_anim);
			break;	
		//距离（主界面）
		case R.id.menu_distance:
			slideMenu.closeMenu();
			break;
		//朋友圈
		case R.id.menu_friend_circle:
			Intent circleIntent = new Intent(this, ActivityCircle.class);
			startActivity(circleIntent);
			overridePendingTransition(R.anim.dync_in_right, R.anim.default_anim);
			break;
		//通讯录
		case R.id.menu_contact:
			// Opening the contacts or message centre clears its unread dot and the unread look of
			// the menu button that refreshUI set.
			iv_contact_unread.setVisibility(View.GONE);
			btn_menu.setBackgroundResource(R.drawable.main_menu);
			Intent contactIntent = new Intent(this, ActivityContact.class);
			startActivity(contactIntent);
			overridePendingTransition(R.anim.dync_in_right, R.anim.default_anim);
			break;
		case R.id.menu_msg_center://消息中心
			iv_msg_unread.setVisibility(View.GONE);
			btn_menu.setBackgroundResource(R.drawable.main_menu);
			Intent centerIntent = new Intent(this,ActivityMsgCenter.class);
			startActivity(centerIntent);
			overridePendingTransition(R.anim.dync_in_right, R.anim.default_anim);
			break;
			
		//设置
		case R.id.menu_setting:
			Intent settingIntent = new Intent(this, ActivitySetting.class);
			startActivity(settingIntent);
			overridePendingTransition(R.anim.dync_in_right, R.anim.default_anim);
			break;
			
		/****************** 以下为Filter过滤部分  ************************/
		case R.id.filter_check_male:
			// Filter taps force the tapped option on, and onCheckedChanged then clears the other
			// two options in its group.
			male.setChecked(true);
			break;
		case R.id.filter_check_female:
			female.setChecked(true);
			break;
		case R.id.filter_check_all:
			all.setChecked(true);	
			break;
		case R.id.menu_right_province:
			showWheel();
			break;
		case R.id.menu_right_city:
			showWheel();
			break;
		case R.id.menu_right_scenic:
			showWheel();
			break;
		case R.id.filter_check_there:
			there.setChecked(true);	
			break;
		case R.id.filter_check_want:
			want.setChecked(true);	
			break;
		case R.id.filter_check_beento:
			beento.setChecked(true);	
			break;
			
		// Turns the checked options into filter values: gender male 1, female 2, all 0; place mark
		// there 0, been there 1, want 2. It then reloads the list from page 1 and closes the right
		// menu.
		case R.id.menu_right_confirm:
			if(male.isChecked()){
				fsb.setGender(1);
			}else if(female.isChecked()){
				fsb.setGender(2);
			}else if(all.isChecked()){
				fsb.setGender(0);
			}
			if(there.isChecked()){
				fsb.setTypeOfPlaceMark(0);
			}else if(beento.isChecked()){
				fsb.setTypeOfPlaceMark(1);
			}else if(want.isChecked()){
				fsb.setTypeOfPlaceMark(2);
			}
			if(!ed_label.getText().toString().equals("")||ed_label.getText()!=null){
				fsb.setUserLabel(ed_label.getText().toString());	
			}
			// The mark bar appears only when a scenic spot has been chosen, so mb already holds a
			// scenic ID for requestMark.
			if(fsb.getScenicID()!=0){
				mark_layout.setVisibility(View.VISIBLE);
				requestMark();
			}else{
				mark_layout.setVisibility(View.GONE);
			}
			onRefresh();
			slideMenu.closeMenuRight();
			break;
		case R.id.menu_right_reset:
			reset();
			break;
			
		}
	}

	/**
	 * Safe to call from any thread because the UI work is posted to the main thread. Any type
	 * switches the menu button to its unread drawable; CHAT also shows the contact dot and PUSH
	 * the message-centre dot.
	 */
	public void refreshUI(final  int type){
		runOnUiThread(new Runnable() {
			public void run() {
				btn_menu.setBackgroundResource(R.drawable.main_menu_unread);
				switch (type) {
				case CHAT:
					iv_contact_unread.setVisibility(View.VISIBLE);
					break;
				case PUSH:
					iv_msg_unread.setVisibility(View.VISIBLE);
					break;
				default :break;
				}
				
			}
		});
	}
	
	/**
	 * A null avatarPath leaves the current picture in place, while the nickname is always replaced
	 * and passed to the chat SDK.
	 */
	public void updateNickAndAvatar(final String nickname,final String avatarPath){
		
		runOnUiThread(new Runnable() {
			public void run() {
				if(avatarPath != null){
					Picasso.with(getApplicationContext()).load(avatarPath).placeholder(R.mipmap.icon_default_boy).into(avatar);
				}
				nick.setText(nickname);
				EMChatManager.getInstance().updateCurrentUserNick(nickname);
			}
		});
	}
	
	
	/**
	 * Posts the whole MarkBean as JSON and, whatever the result, calls requestMark so the icons
	 * and mb match the server.
	 */
	private void mark(MarkBean mb){
		String uri = "http://203.0.113.10/mivavel/far/markScenic";
		String data = "";
		try {
			 data = JsonTool.objectToJson(mb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().post(uri, data, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				requestMark();
				
			}
		});
		
	}
	
	/**
	 * Sends the scenic ID and the single type to remove in the path of a delete request, then
	 * calls requestMark like mark does.
	 */
	private void unMark(MarkBean mb){
		String uri = "http://203.0.113.10/mivavel/far/markScenic/scenicID/"+mb.getScenicID()+"/type/"+mb.getTypeOfPlaceMark();
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().delete(uri, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				requestMark();
				
			}
		});
		
	}
	
	
	/**
	 * The chosen IDs go into fsb for filtering and the scenic ID also into mb for marking; they
	 * take effect only when confirm is pressed.
	 */
	private void showWheel(){
		JyScenicWheel wheel = new JyScenicWheel(this);
		wheel.setListener(new JyScenicWheel.JyScenicWheelClick() {
			
			@Override
			public void click(AreaBean province, AreaBean city, AreaBean scenic) {
				fsb.setProvinceID(province.getId());
				fsb.setCityID(city.getId());
				fsb.setScenicID(scenic.getId());
				btn_province.setText(province.getName());
				btn_city.setText(city.getName());
				btn_scenic.setText(scenic.getName());
				mb.setScenicID(scenic.getId());
			}
		});
		wheel.show();
	}
	
	/**
	 * Reads the user's mark for the selected scenic spot. An empty list resets both icons and sets
	 * type 0; otherwise only the first entry is used, and its type (1, 2 or 3) picks which icons
	 * are selected and is copied into mb.
	 */
	private void requestMark(){
		String uri = "http://203.0.113.10/mivavel/far/scenicMark/scenic/"+mb.getScenicID();
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().get(uri, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				System.out.println("Mark : "+result);
				RelationScenicReturn rsr = JsonTool.jsonToObject(result, RelationScenicReturn.class);
				// A failed parse or missing list returns early and leaves the icons and mb
				// unchanged.
				if(rsr == null || rsr.getRelationScenics() == null){
					return;
				}
				if(rsr.getRelationScenics().size()==0){
					iv_gone.setBackgroundResource(R.mipmap.distance_icon_gone_normal);
					iv_want.setBackgroundResource(R.mipmap.distance_icon_want_normal);
					mb.setTypeOfPlaceMark(0);
				}else{
					RelationScenic rs = rsr.getRelationScenics().get(0);
					if(rs.getTypeOfPlaceMark()==1){
						iv_want.setBackgroundResource(R.mipmap.distance_icon_want_normal);
						iv_gone.setBackgroundResource(R.mipmap.distance_icon_gone_selected);
					}else if(rs.getTypeOfPlaceMark()==2){
						iv_gone.setBackgroundResource(R.mipmap.distance_icon_gone_normal);
						iv_want.setBackgroundResource(R.mipmap.distance_icon_want_selected);
					}else if(rs.getTypeOfPlaceMark()==3){
						iv_gone.setBackgroundResource(R.mipmap.distance_icon_gone_selected);
						iv_want.setBackgroundResource(R.mipmap.distance_icon_want_selected);
					}
					
					mb.setScenicID(rs.getScenicID());
					mb.setTypeOfPlaceMark(rs.getTypeOfPlaceMark());
					System.out.println(mb.toString());
				}
				
			}
		});
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the item from the list's own adapter at the clicked position instead of indexing
		// users, which still gives the right row if the list wraps the adapter.
		ListView lv = (ListView) parent;
		FarUserInfo info = (FarUserInfo) lv.getAdapter().getItem(position);
		int targetID = info.getTargetUserID();
		Intent homeIntent = new Intent(this, ActivityHomePage.class);
		homeIntent.putExtra("userID", targetID);
		startActivity(homeIntent);
	}

	private long exitTime = 0;

	/**
	 * Exits only on two calls less than 2000 ms apart. Example: a first back press at t sets
	 * exitTime to t and shows the hint; a second at t+1500 gives 1500, not more than 2000, so the
	 * app finishes and the process ends. A press at t+2500 shows the hint again instead.
	 */
	public void exit() {
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(getApplicationContext(), "再按一次退出程序",
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			finish();
			MobclickAgent.onKillProcess(this);
			System.exit(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes whichever side menu is open and consumes the key; only from the main
		// screen does it reach the double-press exit check.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!slideMenu.isMainScreenShowing()) {
				if (slideMenu.getCurrentScreen() == SlideMenu.SCREEN_MENU) {// left
					slideMenu.closeMenu();
				} else if (slideMenu.getCurrentScreen() == SlideMenu.SCREEN_MENU_RIGHT) {// right
					slideMenu.closeMenuRight();
				}
				return true;
			} else {
				exit();
				return false;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCheckedChanged(CheckableButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.filter_check_male:
			uncheckOthers(female, all);
			break;
		case R.id.filter_check_female:
			uncheckOthers(male, all);
			break;
		case R.id.filter_check_all:
			uncheckOthers(male, female);
			break;
		case R.id.filter_check_there:
			uncheckOthers(beento, want);
			break;
		case R.id.filter_check_want:
			uncheckOthers(beento, there);
			break;
		case R.id.filter_check_beento:
			uncheckOthers(there, want);
			break;
		default:
			break;
		}
	}

	/**
	 * Only turns a button off when it is on, so a button already off is never toggled on.
	 */
	private void uncheckOthers(CheckableButton btn1, CheckableButton btn2) {
		if (btn1.isChecked())
			btn1.toggle();
		if (btn2.isChecked())
			btn2.toggle();
	}
	
	/**
	 * Restores the filter defaults (all genders, there) and the wheel labels, and replaces fsb
	 * with a new instance. It does not reload the list; that happens on the next confirm or
	 * pull-to-refresh.
	 */
	private void reset(){
		all.setChecked(true);
		all.setChecked(true);
		there.setChecked(true);
		there.setChecked(true);
		btn_province.setText("省份");
		btn_city.setText("市");
		btn_scenic.setText("景点");
		ed_label.setText("");
		fsb = new FarSelectBean();
		System.gc();
	}
	
	/**
	 * First load on create. Like refresh it replaces users with page 1, sorted by the string form
	 * of moment in descending order, but it signals pv with notifyDidLoad. It also calls
	 * notifyDidLoad when the response cannot be used, so the loading state always ends.
	 */
	private void initData(){
		String data = "";
		try {
			 data = JsonTool.objectToJson(fsb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uri = "http://203.0.113.10/mivavel/far/page/"+1;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().post(uri, data, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				FarReturnBean frb = JsonTool.jsonToObject(result, FarReturnBean.class);
				if(frb == null || frb.getFarUserInfos() == null){
					pv.notifyDidLoad();
					return;
				}
				nearbyRank = frb.getNearbyRank();
				users.clear();
				users.addAll(frb.getFarUserInfos());
				Collections.sort(users, new Comparator<FarUserInfo>() {
					@Override
					public int compare(FarUserInfo lhs, FarUserInfo rhs) {
						return String.valueOf(rhs.getMoment()).compareTo(String.valueOf(lhs.getMoment()));
					}
				});
				
				adapter.notifyDataSetChanged();
				pv.notifyDidLoad();
			}
		});
		
		
	}
	
	/**
	 * Pull-to-refresh and confirm path: sends the current filters and last nearbyRank for page 1.
	 * page is reset to 1 only after a usable response, so a failed refresh keeps the current list
	 * and page.
	 */
	private void refresh() {
		fsb.setNearbyRank(nearbyRank);
		String data = "";
		try {
			 data = JsonTool.objectToJson(fsb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uri = "http://203.0.113.10/mivavel/far/page/"+1;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().post(uri, data, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				FarReturnBean frb = JsonTool.jsonToObject(result, FarReturnBean.class);
				if(frb == null || frb.getFarUserInfos() == null){
					pv.notifyDidRefresh();
					return;
				}
				page=1;
				nearbyRank = frb.getNearbyRank();
				users.clear();
				users.addAll(frb.getFarUserInfos());
				
				Collections.sort(users, new Comparator<FarUserInfo>() {

					@Override
					public int compare(FarUserInfo lhs, FarUserInfo rhs) {
						return String.valueOf(rhs.getMoment()).compareTo(String.valueOf(lhs.getMoment()));
					}
				});
				
				adapter.notifyDataSetChanged();
				pv.notifyDidRefresh();
			}
		});
		
		
	}
	
	/**
	 * page is advanced before the request so the URL asks for the next page. Example: after page
	 * 1, page becomes 2; if the response cannot be parsed, it goes back to 1 so the next attempt
	 * asks for page 2 again.
	 */
	private void loadMore() {
		
		fsb.setNearbyRank(nearbyRank);
		System.out.println(fsb.toString());
		page++;
		String data = "";
		try {
			 data = JsonTool.objectToJson(fsb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String uri = "http://203.0.113.10/mivavel/far/page/"+page;
		RequestHeader header = new RequestHeader("Authorization", JYApplication.getInstance().getToken());
		HttpConnection.getInstance().post(uri, data, header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				FarReturnBean frb = JsonTool.jsonToObject(result, FarReturnBean.class);
				if(frb == null){
					page--;
					pv.notifyDidMore();
					return;
				}
				nearbyRank = frb.getNearbyRank();
				// A null or empty page shows the last-page toast but still ends the loading state
				// below.
				if(frb.getFarUserInfos()==null||frb.getFarUserInfos().size()==0){
					Toast.makeText(getApplicationContext(), "已经是最后一页了", Toast.LENGTH_SHORT).show();
				}
				
				if(frb.getFarUserInfos()!=null){
					// Only the new page is sorted before being appended, so rows from earlier
					// pages keep their positions.
					Collections.sort(frb.getFarUserInfos(), new Comparator<FarUserInfo>() {

						@Override
						public int compare(FarUserInfo lhs, FarUserInfo rhs) {
							return String.valueOf(rhs.getMoment()).compareTo(String.valueOf(lhs.getMoment()));
						}
					});
					
					users.addAll(frb.getFarUserInfos());
				}
				adapter.notifyDataSetChanged();
				pv.notifyDidMore();
				
			}
		});
	}
	
	
	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onMore() {
		loadMore();
	}
	
	private void getPush(){
		String uri = "http://203.0.113.10/mivavel/push/online";
		RequestHeader header = new RequestHeader("Authorization",JYApplication.getInstance().getToken());
		HttpConnection.getInstance().post(uri, "", header, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(String result) {
				System.out.println("getPush success!!!");
			}
		});
	}
	
	/**
	 * Only disconnects are handled. They are moved to the UI thread because showing the dialog
	 * touches views.
	 */
	private class MyOnConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Any other error code is ignored here; -1014 clears the stored token before
					// the dialog is shown.
					if (error == -1014) {
						// 显示账号在其他设备登陆dialog
						JYApplication.getInstance().setToken("");
						showConflictDialog();
					}
				}
			});
		}
	}
	
	
	
	
	
/**
 * The builder is created once and reused, and it is cleared after confirm. The dialog cannot be
 * cancelled, so the only way out is confirm, which finishes this activity and opens the login
 * screen. Nothing is shown while the activity is finishing, and errors while building are only
 * logged.
 */
private void showConflictDialog() {
		isConflictDialogShow = true;
		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage("同一帐号已在其他设备登录");
				conflictBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,final int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								startActivity(new Intent(MainActivity.this,ActivityLogin.class));
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e("Main", "---------color conflictBuilder error" + e.getMessage());
			}

		}

	}
	/**
	 * Type values passed to refreshUI: CHAT shows the contact dot, PUSH the message-centre dot.
	 */
	public static final int CHAT = 0;
	public static final int PUSH = 1;
	/**
	 * Set once the conflict dialog has been shown.
	 */
	public boolean isConflict = false;

}
