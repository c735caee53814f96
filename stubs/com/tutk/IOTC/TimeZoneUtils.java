/*
 * Stand-in for the camera SDK's date/time text helpers com.tutk.IOTC.TimeZoneUtils, written from the
 * app's callers only. Zone ids are Java ids such as "GMT+08:00".
 */
package com.tutk.IOTC;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeZoneUtils {

	/** Date patterns by format code: 0 YYYYMMDD, 1 MMDDYYYY, 2 DDMMYYYY, 3 the plain "yyyy-MM-dd". */
	static final String[] DATE = { "yyyy/MM/dd", "MM/dd/yyyy", "dd/MM/yyyy", "yyyy-MM-dd" };

	static SimpleDateFormat format(String pattern, String tzId) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		f.setTimeZone(TimeZone.getTimeZone(tzId));
		return f;
	}

	/** Reads time with srcPattern in zone srcTzId and writes the same instant with dstPattern in dstTzId. */
	public static String utc2Local(String time, String srcPattern, String srcTzId, String dstPattern, String dstTzId) {
		try {
			return format(dstPattern, dstTzId).format(format(srcPattern, srcTzId).parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	/** Rewrites a date from format code srcFmt to dstFmt; text that does not parse comes back as it is. */
	public static String dateFormatConvert(String date, int srcFmt, int dstFmt, String tzId) {
		try {
			return format(DATE[dstFmt], tzId).format(format(DATE[srcFmt], tzId).parse(date));
		} catch (ParseException | ArrayIndexOutOfBoundsException e) {
			return date;
		}
	}

	/** The time of day of a "yyyy-MM-dd time" text, in 24-hour or 12-hour form. */
	public static String timeFormatConvert(String dateTime, boolean srcIs24, boolean dstIs24, String tzId) {
		return utc2Local(dateTime, srcIs24 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd hh:mm:ss a", tzId,
				dstIs24 ? "HH:mm:ss" : "hh:mm:ss a", tzId);
	}

	/** The phone's current offset from UTC, as "GMT+08:00". */
	public static String getCurrentTimeZone() {
		int m = TimeZone.getDefault().getOffset(new Date().getTime()) / 60000;
		return String.format(Locale.ENGLISH, "GMT%s%02d:%02d", m < 0 ? "-" : "+", Math.abs(m) / 60, Math.abs(m) % 60);
	}
}
