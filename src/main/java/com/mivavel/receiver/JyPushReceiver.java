/*
 * Handles broadcasts from the push service. For the message-data action it decodes the byte
 * payload as JSON into a PushCustom and picks an acknowledgement endpoint from the message type.
 * If the user's matching reminder preference is on, it stores the message in the user or system
 * table through savePushData and hands it to NotificationBuilder. It then posts the
 * acknowledgement with the application's token. For the client-id action it only logs the id.
 */
package com.mivavel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mivavel.JYApplication;
import com.mivavel.activity.MainActivity;
import com.mivavel.beans.PushCustom;
import com.mivavel.db.PushSystemDAO;
import com.mivavel.db.PushUserDAO;
import com.mivavel.http.HttpConnection;
import com.mivavel.http.RequestHeader;
import com.mivavel.tools.JsonTool;
import com.mivavel.tools.PreferenceUtils;

/**
 * 接收推送消息
 */
public class JyPushReceiver extends BroadcastReceiver{
	/**
	 * Storage categories for savePushData: TYPE_USER writes through PushUserDAO and TYPE_SYSTEM
	 * through PushSystemDAO.
	 */
	private static final int TYPE_USER = 0;//点赞、评论、关注、我的动态回复、
	private static final int TYPE_SYSTEM = 1;//举报、系统消息
	
	/**
	 * Type codes compared against PushCustom.getType(). NotificationBuilder switches on these same
	 * public constants to pick its text, so changing a value affects both classes.
	 */
	public static final int CUSTOM = 0;//自定义类型
	public static final int LIKE = 1;//点赞
	public static final int COMMENT = 2;//评论
	public static final int COMMENT_REPLY = 3;//回复评论
	public static final int FOLLOW = 4;//关注
	public static final int FOLLOW_ALL = 5;//关注里添加动态
	public static final int DYNAMIC_ALL_COMMENT = 6;//动态里添加评论
	public static final int DYNAMIC_ALL_COMMENT_REPLY = 7;//动态里添加评论回复
	public static final int DYNAMIC_ALL_LIKE = 8;//动态里添加点赞
	
	/**
	 * Report-related codes. In onReceive these, like CUSTOM, are saved as system messages and
	 * gated by the system-reminder preference.
	 */
	public static final int REPORT_DYNAMIC = 9;//举报动态
	public static final int REPORT_WARN = 10;//警告言行
	public static final int REPORT_BLOCKADE = 11;//封禁
	public static final int REPORT_REMOVE = 12;//解禁
	public static final int REPORT_DYNAMIC_ALL = 13;//举报动态所有用户广播
	public static final int REPORT_WARN_ALL = 14;//警告言行所有用户广播
	public static final int REPORT_BLOCKADE_ALL = 15;//封禁所有用户广播
	
	/**
	 * Values of the "action" extra that select the branch in onReceive.
	 */
	private static final int GET_MSG_DATA = 10001;
	private static final int GET_CLIENTID = 10002;
	
	// 推送回执地址
	private static final String API_PUSH_FEEDBACK_URL = "http://203.0.113.10/mivavel/push/cb/pushID/";
	/**
	 * The pushID prefix above takes pc.getPushID() for per-user types. This prefix takes
	 * pc.getResourceID() for DYNAMIC_ALL_COMMENT and DYNAMIC_ALL_LIKE. The remaining URLs are used
	 * unchanged for the broadcast-style types.
	 */
	private static final String API_PUSH_FEEDBACK_URL_FOR_DYNAMIC = "http://203.0.113.10/mivavel/push/cb/dynamic/";
	private static final String API_PUSH_FEEDBACK_URL_FOR_FOLLOW = "http://203.0.113.10/mivavel/push/cb/follow";
	private static final String API_PUSH_FEEDBACK_URL_FOR_COMMENT = "http://203.0.113.10/mivavel/push/cb/commentReply";
	private static final String API_PUSH_FEEDBACK_URL_FOR_REPORT_DYNAMIC = "http://203.0.113.10/mivavel/push/cb/reportDynamic";
	private static final String API_PUSH_FEEDBACK_URL_FOR_REPORT_WARN = "http://203.0.113.10/mivavel/push/cb/reportWarn";
	private static final String API_PUSH_FEEDBACK_URL_FOR_REPORT_BLOCKADE = "http://203.0.113.10/mivavel/push/cb/reportBlockade";
	
	/**
	 * Reassigned at the start of each onReceive, before savePushData builds its DAOs from it.
	 */
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle bundle = intent.getExtras();
		// Selects the branch: GET_MSG_DATA (10001) processes a payload, GET_CLIENTID (10002) logs
		// the id, and any other value does nothing.
		int nAction = bundle.getInt("action");
		switch (nAction) {
		case GET_MSG_DATA:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			if (payload != null) {
				// The bytes are decoded with the platform default charset before JSON parsing.
				String data = new String(payload);
				Log.d("Push", "Got Payload:" + data);
				PushCustom pc = JsonTool.jsonToObject(data, PushCustom.class);
				// Stays empty if parsing gives null or the type matches no branch below, and that
				// empty string is what gets posted.
				String feedbackUrl = "";
				if(pc != null){
					int type = pc.getType();
					// Every branch sets the feedback URL before checking the preference, so the
					// acknowledgement is sent even when the reminder is off and nothing is saved
					// or shown. Example: type 2 (COMMENT) uses the pushID URL and is saved to the
					// user table only if getCommentRemind() is true.
					if(type == CUSTOM){//自定义
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == LIKE){//点赞
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getLikeRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == COMMENT){//评论
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getCommentRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == COMMENT_REPLY){//回复评论
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getCommentRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == FOLLOW){//关注
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getFansRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == FOLLOW_ALL){//关注里添加动态
						// Fixed endpoint with no ID appended. It is gated by the same fans
						// preference as FOLLOW.
						feedbackUrl = API_PUSH_FEEDBACK_URL_FOR_FOLLOW;
						if(PreferenceUtils.getInstance(context).getFansRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == DYNAMIC_ALL_COMMENT){//动态里添加评论
						// Per-resource endpoint: the resource ID, not the push ID, identifies what
						// is being acknowledged.
						feedbackUrl = API_PUSH_FEEDBACK_URL_FOR_DYNAMIC + pc.getResourceID();
						if(PreferenceUtils.getInstance(context).getCommentRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == DYNAMIC_ALL_COMMENT_REPLY){//动态里添加评论回复
						feedbackUrl = API_PUSH_FEEDBACK_URL_FOR_COMMENT;
						if(PreferenceUtils.getInstance(context).getCommentRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == DYNAMIC_ALL_LIKE){//动态里添加点赞
						feedbackUrl = API_PUSH_FEEDBACK_URL_FOR_DYNAMIC + pc.getResourceID();
						if(PreferenceUtils.getInstance(context).getLikeRemind()){
							savePushData(TYPE_USER, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == REPORT_DYNAMIC){//举报动态
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == REPORT_WARN){//警告言行
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == REPORT_BLOCKADE){//封禁
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == REPORT_REMOVE){//解禁
						feedbackUrl = API_PUSH_FEEDBACK_URL + pc.getPushID();
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == REPORT_DYNAMIC_ALL){//举报动态所有用户广播
						// Broadcast report types use fixed endpoints and no ID.
						feedbackUrl = API_PUSH_FEEDBACK_URL_FOR_REPORT_DYNAMIC;
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == REPORT_WARN_ALL){//警告言行所有用户广播
						feedbackUrl = API_PUSH_FEEDBACK_URL_FOR_REPORT_WARN;
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}else if(type == REPORT_BLOCKADE_ALL){//封禁所有用户广播
						feedbackUrl = API_PUSH_FEEDBACK_URL_FOR_REPORT_BLOCKADE;
						if(PreferenceUtils.getInstance(context).getSystemRemind()){
							savePushData(TYPE_SYSTEM, pc);
							NotificationBuilder.getInstance(context).onReceiveMsg(pc);
						}
					}
				}
				// The acknowledgement is authorized with the token currently held by
				// JYApplication.
				RequestHeader header = new RequestHeader("Authorization",JYApplication.getInstance().getToken());
				 // Posts an empty body. The callback ignores the result string and only prints a
				 // line.
				 HttpConnection.getInstance().post(feedbackUrl, "", header, new HttpConnection.CallbackListener() {
					
					@Override
					public void callBack(String result) {
						System.out.println("push feedback successfully !!! ");
					}
				});
			}
			break;
		case GET_CLIENTID:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			// The client id is only logged here, not stored.
			Log.e("push clientId", cid);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Saves the message in the table chosen by type, then asks MainActivity to refresh its push
	 * view. The refresh is skipped when no MainActivity instance exists. A type that is neither
	 * category saves nothing but still triggers the refresh.
	 */
	private void savePushData(int type, PushCustom pc){
		if(type ==TYPE_USER){
			new PushUserDAO(context).save(pc);
		}else if(type == TYPE_SYSTEM){
			new PushSystemDAO(context).save(pc);
		}
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().refreshUI(MainActivity.PUSH);
		}
	}

}
