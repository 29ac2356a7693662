/*
 * Stores push and reminder switches as six boolean flags in one private SharedPreferences file,
 * behind a single shared instance. Each setter writes its key with commit, so the value is on disk
 * when the call returns. Each getter reads with a default of true, so a flag that was never set
 * reads as on. The preferences and editor are static and built once from the first Context given
 * to getInstance; later contexts are ignored.
 */
package com.mivavel.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 为随时关闭应用程序接收推送，设置SharedPreference保留状态
 * 
 */
public class PreferenceUtils {
    /**
     * Name of the preferences file; changing it leaves values saved under the old name unread.
     */
    public static final String PREFERENCE_NAME = "savePushState";

    /**
     * Keys inside the file; renaming one resets that flag to its true default for existing
     * installs.
     */
    private String IS_ALARM_OPEN = "is_alarm_opened";
    private String IS_RECEIVE_PUSH = "is_receive_push";

    /**
     * Per-type reminder keys, read and written the same way as the two above.
     */
    private String IS_COMMENT_REMIND = "is_comment_remind";
    private String IS_LIKE_REMIND = "is_like_remind";
    private String IS_SYSTEM_REMIND = "is_system_remind";
    private String IS_FANS_REMIND = "is_fans_remind";


    private static SharedPreferences mSharedPreference;
    /**
     * One editor is reused by every setter; each setter commits at once, so every commit carries
     * only the key put just before it.
     */
    private static SharedPreferences.Editor editor;
    
    private static PreferenceUtils instance;

    private PreferenceUtils(Context ctx) {
        mSharedPreference = ctx.getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        editor = mSharedPreference.edit();
    }
    
    public static PreferenceUtils getInstance(Context ctx){
    	if(instance == null){
    		instance = new PreferenceUtils(ctx);
    	}
    	return instance;
    }

    /**
     * 设置是否打开通知提醒
     * @param toOpen
     */
    public void setAlarmOpen(boolean toOpen){
        // commit blocks the calling thread until the disk write finishes.
        editor.putBoolean(IS_ALARM_OPEN, toOpen);
        editor.commit();
    }

    /**
     * 检测是否打开通知
     * @return 默认打开
     */
    public boolean getAlarmOpen(){
        // Returns true when the key is absent, e.g. on first launch.
        return mSharedPreference.getBoolean(IS_ALARM_OPEN, true);
    }

    /**
     * 设置是否接收通知
     * @param toReceive
     */
    public void setReceivePush(boolean toReceive){
        editor.putBoolean(IS_RECEIVE_PUSH, toReceive);
        editor.commit();
    }

    /**
     * 检测是否接收通知
     * @return 默认接收通知
     */
    public boolean getReceivePush(){
        return mSharedPreference.getBoolean(IS_RECEIVE_PUSH, true);
    }

    /**
     * 设置是否接收评论通知
     *
     * @param toReceive
     */
    public void setCommentRemind(boolean toReceive) {
        editor.putBoolean(IS_COMMENT_REMIND, toReceive);
        editor.commit();
    }

    /**
     * 检测是否接收动态评论提醒
     *
     * @return 默认接收
     */
    public boolean getCommentRemind() {
        return mSharedPreference.getBoolean(IS_COMMENT_REMIND, true);
    }

    /**
     * 设置是否接收赞通知
     *
     * @param toReceive
     */
    public void setLikeRemind(boolean toReceive) {
        editor.putBoolean(IS_LIKE_REMIND, toReceive);
        editor.commit();
    }

    /**
     * 检测是否接收动态赞提醒
     *
     * @return 默认接收
     */
    public boolean getLikeRemind() {
        return mSharedPreference.getBoolean(IS_LIKE_REMIND, true);
    }

    /**
     * 设置是否接收系统通知
     *
     * @param toReceive
     */
    public void setSystemRemind(boolean toReceive) {
        editor.putBoolean(IS_SYSTEM_REMIND, toReceive);
        editor.commit();
    }

    /**
     * 检测是否接收系统提醒
     *
     * @return 默认接收
     */
    public boolean getSystemRemind() {
        return mSharedPreference.getBoolean(IS_SYSTEM_REMIND, true);
    }

    /**
     * 设置是否接收粉丝通知
     *
     * @param toReceive
     */
    public void setFansRemind(boolean toReceive) {
        editor.putBoolean(IS_FANS_REMIND, toReceive);
        editor.commit();
    }

    /**
     * 检测是否接收粉丝提醒
     *
     * @return 默认接收
     */
    public boolean getFansRemind() {
        return mSharedPreference.getBoolean(IS_FANS_REMIND, true);
    }
}
