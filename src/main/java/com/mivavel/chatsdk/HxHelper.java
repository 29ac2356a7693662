/*
 * Lazily creates one shared helper and one Model. The Model holds no state of its own: it reads
 * and writes the new-message notification flag through PreferenceUtils' alarm-open setting on the
 * application instance.
 */
package com.mivavel.chatsdk;

import com.mivavel.JYApplication;
import com.mivavel.tools.PreferenceUtils;

/**
 * 环信聊天的帮助类，持有聊天相关的设置
 */
public class HxHelper {

    private static HxHelper instance;
    private Model model;

    private HxHelper() {
    }

    public static synchronized HxHelper getInstance() {
        if (instance == null) {
            instance = new HxHelper();
        }
        return instance;
    }

    /**
     * Synchronized like getInstance, so concurrent first callers still share one Model.
     */
    public synchronized Model getModel() {
        if (model == null) {
            model = new Model();
        }
        return model;
    }

    /**
     * 聊天设置，存在 PreferenceUtils 里（新消息通知与"通知提醒"开关是同一个设置）
     */
    public static class Model {

        /**
         * 设置收到新聊天消息时是否通知
         */
        public void setSettingMsgNotification(boolean enabled) {
            // Writes the same flag that getAlarmOpen reads, so the two settings cannot differ.
            PreferenceUtils.getInstance(JYApplication.getInstance()).setAlarmOpen(enabled);
        }

        /**
         * 收到新聊天消息时是否通知，默认通知
         */
        public boolean getSettingMsgNotification() {
            return PreferenceUtils.getInstance(JYApplication.getInstance()).getAlarmOpen();
        }
    }
}
