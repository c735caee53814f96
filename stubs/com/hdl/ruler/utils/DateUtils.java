/*
 * Stand-in for com.hdl.ruler.utils.DateUtils of the time-ruler library, written from the app's
 * caller (PlaybackNewActivity).
 */
package com.hdl.ruler.utils;

import java.util.Calendar;

public class DateUtils {

	/**
	 * Returns 00:00:00.000 local time of the day that holds millis.
	 */
	public static long getTodayStart(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
