/*
 * Gives the bounds of today in the device's default time zone, as epoch milliseconds. getTodayEnd
 * computes from a fresh getTodayStart, so one call returns the end of the same day that start
 * belongs to.
 */
package com.talvetro.push.util;

import java.util.Calendar;

public class TimeUtil {

	/**
	 * Local midnight at the start of today, in milliseconds.
	 */
	public static long getTodayStart() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The last millisecond of today, local time.
	 */
	public static long getTodayEnd() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(getTodayStart());
		// Adding a calendar day instead of 86,400,000 ms keeps the bound right on 23- or 25-hour
		// daylight-saving days. The -1 makes the range inclusive, so on a normal day the end is
		// start + 86,399,999.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis() - 1;
	}
}
