/*
 * Checks the CalendarUtil singleton: years start at "1970", there are 12 months, and day lists
 * follow the month and leap years. Months use Calendar's 0-based constants.
 */
package com.mivavel.tools;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class CalendarUtilTest {

	@Test
	public void calendarDaysFollowTheMonth() {
		CalendarUtil cu = CalendarUtil.getSingleton();
		assertEquals("1970", cu.getYears().get(0));
		assertEquals(12, cu.getMonths().size());
		// 2024 is a leap year, so February has 29 days; 2023's has 28.
		assertEquals(29, cu.getDays(2024, Calendar.FEBRUARY).size());
		assertEquals(28, cu.getDays(2023, Calendar.FEBRUARY).size());
		assertEquals("31", cu.getDays(2023, Calendar.DECEMBER).get(30));
	}
}
