/*
 * Stand-in for com.hdl.ruler.utils.CUtils of the time-ruler library, written from the app's
 * caller (PlaybackNewActivity). It needs no Context: the sizes come from the system display.
 */
package com.hdl.ruler.utils;

import android.content.res.Resources;

public class CUtils {

	/** Width of the display in pixels, in the current orientation. */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/** Height of the display in pixels, in the current orientation. */
	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** Converts density-independent pixels to pixels, rounded to the nearest pixel. */
	public static int dip2px(float dpValue) {
		float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
