/*
 * Stand-in for com.hdl.ruler.bean.TimeSlot of the time-ruler library, written from the app's
 * callers (PlaybackNewActivity): one recording laid on the ruler.
 */
package com.hdl.ruler.bean;

/**
 * A span of recorded time. startTime and endTime are absolute epoch milliseconds. currentTime is
 * the point inside the span chosen for playback; it starts at startTime. buf carries the caller's
 * own bytes for the recording (the event time as the camera sent it).
 */
public class TimeSlot {
	public long startTime;
	public long endTime;
	public long currentTime;
	public byte[] buf;

	/** Start of the local day the slot belongs to; the ruler draws the slot only inside that day. */
	public final long dayStartTimeMillis;

	public TimeSlot(long dayStartTimeMillis, long startTimeMillis, long endTimeMillis) {
		this.dayStartTimeMillis = dayStartTimeMillis;
		this.startTime = startTimeMillis;
		this.endTime = endTimeMillis;
		this.currentTime = startTimeMillis;
	}

	public long getStartTimeMillis() {
		return startTime;
	}

	public long getEndTimeMillis() {
		return endTime;
	}
}
