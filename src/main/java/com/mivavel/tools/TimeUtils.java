/*
 * Formats how long ago a millisecond timestamp was, measured against the current clock.
 */
package com.mivavel.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
	
	/**
	 * 根据传入的时间值返回时间描述
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime(long time) {

		// Each unit is the remainder after the larger units, e.g. a gap of 3,725,000 ms gives 0
		// days, 1 hour, 2 min and 5 s, so "1小时前".
		String mTime;
		// 得到当前系统时间毫秒值
		long now = System.currentTimeMillis();
		// 计算两个时间差
		long timeCut = now - time;
		// 计算天数，一天=86400000毫秒
		long day = timeCut / 86400000;
		// 计算小时数
		long hour = timeCut / 3600000 - 24 * day;
		// 计算分钟数
		long min = timeCut / 60000 - 24 * day * 60 - 60 * hour;
		// 计算秒钟数
		long s = timeCut / 1000 - 24 * day * 60 * 60 - 60 * hour * 60 - 60
				* min;

		// 时间
		if (day == 0) {
			if (hour == 0) {
				// 若没满1分钟，输出秒前
				if (min == 0) {
					mTime = s + "秒前";
				} else {
					mTime = min + "分前";
				}
			} else {
				mTime = hour + "小时前";
			}

		} else if(day==1){
			mTime = day + "天前";
		}else{
			// Gaps of two days or more show the calendar date in the default time zone.
			Date date = new Date(time);
			SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
			mTime=df.format(date);
		}
		return mTime;
	}
}
