/*
 * Stand-in for com.hdl.ruler.bean.OnSelectedTimeListener of the time-ruler library, written from
 * the app's caller (PlaybackNewActivity implements every method below).
 */
package com.hdl.ruler.bean;

/**
 * The span of time on show (from the left edge to the right edge of the ruler).
 */
public interface OnSelectedTimeListener {
	/** The left edge of the shown span reached the start of the day. */
	void onMinTime();

	/** The right edge of the shown span reached the end of the day. */
	void onMaxTime();

	/** The shown span changed (drag or pinch); both are epoch milliseconds. */
	void onDragging(long startTime, long endTime);
}
