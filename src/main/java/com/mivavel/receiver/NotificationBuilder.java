/*
 * Shows status-bar notifications for push messages and optionally vibrates and plays the default
 * notification sound. One lazily created instance holds the system services, the cached Ringtone
 * and lastNotifyTime, so the one-second throttle and ringtone reuse persist across messages.
 * onReceiveMsg posts the notification and then calls vibrateAndPlayTone, which checks the alarm
 * preference, the throttle and the ringer mode in that order.
 */
package com.mivavel.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.util.EasyUtils;
import com.mivavel.activity.ActivityMsgCenter;
import com.mivavel.beans.PushCustom;
import com.mivavel.tools.PreferenceUtils;

/**
 * 推送Builder Util
 */
public class NotificationBuilder {
	/**
	 * Index order is relied on by sendNotification: 0 comment, 1 reply, 2 like, 3 follow, 4
	 * report, 5 custom.
	 */
	private String[] msgs;
    /**
     * Background notifications all use this id, so each new one replaces the previous. It is also
     * the PendingIntent request code.
     */
    private static int notifyID = 100; // 通知栏消息id
    private static int foregroundNotifyID = 101;
    // 收到push消息后，播放声音
    Ringtone ringtone = null;
	private static NotificationBuilder nBuilder;
	
    private NotificationManager notificationManager;
    private AudioManager audioManager;
    private Vibrator vibrator;
    
    /**
     * Set before the silent-mode check, so a call made in silent mode still starts the one-second
     * quiet window.
     */
    protected long lastNotifyTime;
    
	private Context context;

	private  NotificationBuilder(Context context){
		this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        msgs = new String[]{"你有了新评论哦", "你有了新回复哦", "有人赞了你哦", "有人关注了你哦",
                "有人举报了你哦,请注意言行哦", "酱游君有话对你说哦"};
	}
	
	/**
	 * Keeps the context from the first call; later contexts are ignored.
	 */
	public static NotificationBuilder getInstance(Context context){
		if(nBuilder == null){
			nBuilder = new NotificationBuilder(context);
		}
		return nBuilder;
	}

    /**
     * The sound and vibration step runs after posting, whether or not the notification succeeded.
     */
    public void onReceiveMsg(PushCustom pc) {
        // 判断是不是在前台运行
        if (!EasyUtils.isAppRunningForeground(context)) {
            // 如果在后台
            sendNotification(pc, false);
        } else {
        	sendNotification(pc, true);
        }
        vibrateAndPlayTone();
    }

	private void sendNotification(PushCustom pc, boolean isAppForeground) {
		try {
			// A type outside the switch keeps this single-space text.
			String contentText = " ";
			int type = pc.getType();
			switch(type){
			case JyPushReceiver.CUSTOM://自定义
				contentText = msgs[5];
				break;
			case JyPushReceiver.COMMENT://动态评论
			case JyPushReceiver.DYNAMIC_ALL_COMMENT://所有用户
				contentText = msgs[0];
				break;
			case JyPushReceiver.COMMENT_REPLY://动态评论回复
			case JyPushReceiver.DYNAMIC_ALL_COMMENT_REPLY://所有用户
				contentText = msgs[1];
				break;
			case JyPushReceiver.LIKE://点赞
			case JyPushReceiver.DYNAMIC_ALL_LIKE://所有用户
				contentText = msgs[2];
				break;
			case JyPushReceiver.FOLLOW://关注
			case JyPushReceiver.FOLLOW_ALL://所有用户
				contentText = msgs[3];
				break;
			case JyPushReceiver.REPORT_BLOCKADE://封禁
			case JyPushReceiver.REPORT_BLOCKADE_ALL://所有用户
			case JyPushReceiver.REPORT_DYNAMIC://举报动态
			case JyPushReceiver.REPORT_DYNAMIC_ALL://所有用户
			case JyPushReceiver.REPORT_REMOVE://解禁
			case JyPushReceiver.REPORT_WARN://警告言行
			case JyPushReceiver.REPORT_WARN_ALL://所有用户
				contentText = msgs[4];
				break;
			}
			PackageManager packageManager = context.getPackageManager();
			// The application's label becomes the notification title.
			String appName = (String) packageManager.getApplicationLabel(context.getApplicationInfo());
			// 创建 NotificationCompat.Builder实例
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
			    context)
			    .setSmallIcon(context.getApplicationInfo().icon)
			    .setWhen(System.currentTimeMillis())
			    .setAutoCancel(true);
			
			Intent intent = new Intent(context,
					ActivityMsgCenter.class);
			// FLAG_UPDATE_CURRENT with a fixed request code makes every notification share one
			// PendingIntent that opens ActivityMsgCenter.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			builder.setTicker("你有新消息了哦")
					.setContentTitle(appName).setContentText(contentText)
					.setContentIntent(pendingIntent);
			Notification notification = builder.getNotification();
			// In the foreground the notification is posted and cancelled at once, so it does not
			// stay in the tray. In the background it remains until tapped, because auto-cancel is
			// set.
			if (isAppForeground) {
				notificationManager.notify(foregroundNotifyID, notification);
				notificationManager.cancel(foregroundNotifyID);
			} else {
				notificationManager.notify(notifyID, notification);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 手机震动和声音提示
     */
    public void vibrateAndPlayTone() {
    	if(!PreferenceUtils.getInstance(context).getAlarmOpen()){
    		return;
    	}
        // Throttle example: if a call at time t proceeds, a call at t+400 ms returns here, and one
        // at t+1200 ms proceeds.
        if (System.currentTimeMillis() - lastNotifyTime < 1000) {
            // 短时间内不再响动
            return;
        }
        try {
            lastNotifyTime = System.currentTimeMillis();
            // 判断是否处于静音模式
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                return;
            }
            // Timings in ms: wait 0, vibrate 180, pause 80, vibrate 120. The -1 index means the
            // pattern plays once.
            long[] pattern = new long[] { 0, 180, 80, 120 };
            vibrator.vibrate(pattern, -1);

            // The ringtone is created once and reused. If none can be obtained, the method returns
            // after vibrating, and it tries again on the next call.
            if (ringtone == null) {
                Uri notificationUri = RingtoneManager
                        .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                ringtone = RingtoneManager.getRingtone(context, notificationUri);
                if (ringtone == null) {
                    return;
                }
            }

            // Skipped while the tone is still playing, so overlapping messages do not restart it.
            if (!ringtone.isPlaying()) {
            	String vendor = Build.MANUFACTURER;

                ringtone.play();
            	// On devices whose manufacturer contains "samsung", a background thread stops the
            	// tone after 3 seconds. Any exception in that thread is swallowed.
            	if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                    // 三星手机上3秒后停止提示音
                    Thread ctlThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (ringtone.isPlaying()) {
                                    ringtone.stop();
                                }
                            } catch (Exception e) {
                            }
                        }
                    };
                    ctlThread.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
