package com.mivavel.tools;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 日期滚轮的数据：年、月、日都是不补零的数字字符串
 */
public class CalendarUtil {
	/**
	 * The year list starts here; JyDateWheel selects a year by its index from 1970.
	 */
	public static final int FIRST_YEAR = 1970;

	private static CalendarUtil singleton;

	private CalendarUtil() {

	}

	public static synchronized CalendarUtil getSingleton() {
		if (singleton == null) {
			singleton = new CalendarUtil();
		}
		return singleton;
	}

	/**
	 * "1970" up to the current year.
	 */
	public ArrayList<String> getYears() {
		ArrayList<String> years = new ArrayList<String>();
		int now = Calendar.getInstance().get(Calendar.YEAR);
		for (int y = FIRST_YEAR; y <= now; y++) {
			years.add(String.valueOf(y));
		}
		return years;
	}

	/**
	 * "1" to "12".
	 */
	public ArrayList<String> getMonths() {
		ArrayList<String> months = new ArrayList<String>();
		for (int m = 1; m <= 12; m++) {
			months.add(String.valueOf(m));
		}
		return months;
	}

	/**
	 * "1" to the last day of that month; month is zero-based like Calendar.MONTH.
	 */
	public ArrayList<String> getDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		int last = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		ArrayList<String> days = new ArrayList<String>();
		for (int d = 1; d <= last; d++) {
			days.add(String.valueOf(d));
		}
		return days;
	}
}
