/*
 * Stand-in for com.hdl.ruler.bean.OnBarMoveListener of the time-ruler library, written from the
 * app's caller (PlaybackNewActivity implements every method below).
 */
package com.hdl.ruler.bean;

/**
 * Movement of the ruler under its centre bar (the cursor). See RulerView for when each is called.
 */
public interface OnBarMoveListener {
	/** A drag tried to move the cursor past the last moment of the shown day; it stays there. */
	void onMoveExceedEndTime();

	/** A drag tried to move the cursor before the start of the shown day; it stays there. */
	void onMoveExceedStartTime();

	/** A pinch reached the narrowest span the ruler shows (most detail). */
	void onMinScale();

	/** A pinch reached the widest span the ruler shows (the whole day). */
	void onMaxScale();

	/**
	 * The finger drags the ruler. isLeftDrag is true when the finger moves left, which moves the
	 * cursor to a later time; currentTime is the new cursor time.
	 */
	void onDragBar(boolean isLeftDrag, long currentTime);

	/** The cursor time changed during a drag (called after onDragBar). */
	void onBarMoving(long currentTime);

	/** The finger was lifted; currentTime is the final cursor time. */
	void onBarMoveFinish(long currentTime);

	/** The finger was lifted (called after onBarMoveFinish). */
	void actionUp();
}
