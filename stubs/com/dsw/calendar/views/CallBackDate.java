/*
 * Stand-in for com.dsw.calendar.views.CallBackDate of the calendar library, written from the
 * app's callers (AndroidUtils.DigCalendar/DigTime, PlaybackNewActivity, EventListActivity,
 * SettingDetailActivity, RePlayActivity).
 */
package com.dsw.calendar.views;

/**
 * The value picked in a dialog. CircleCalendarView passes the year, the month (1 to 12) and the
 * day of month as Integers; the app's time picker passes hour, minute and second.
 */
public interface CallBackDate {
	void resultOk(Object year, Object month, Object day);
}
